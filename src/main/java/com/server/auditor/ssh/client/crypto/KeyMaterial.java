/*
 * Exposes key material as a KeyPair and as raw bytes.
 */
package com.server.auditor.ssh.client.crypto;

import com.valmenex.termius.libtermius.crypto.KeyPair;

public interface KeyMaterial {
	KeyPair getKeyPair();

	byte[] getKeyBytes();
}
