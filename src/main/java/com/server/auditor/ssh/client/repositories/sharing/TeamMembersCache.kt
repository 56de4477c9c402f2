package com.server.auditor.ssh.client.repositories.sharing

import com.server.auditor.ssh.client.crypto.FieldCrypter

/** Cache of the team's data, encrypted through the given crypter. */
class TeamMembersCache(val fieldCrypter: FieldCrypter)
