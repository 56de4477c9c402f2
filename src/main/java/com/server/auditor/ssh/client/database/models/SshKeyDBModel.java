/*
 * Holds a key pair's private and public text, both fixed at construction, and a passphrase that
 * can be replaced later.
 */
package com.server.auditor.ssh.client.database.models;

import java.io.Serializable;

/** A stored SSH key pair, the private key optionally protected by a passphrase. */
public class SshKeyDBModel extends SyncableModel implements Serializable {
    /**
     * Java serialization carries only these three fields: SyncableModel is not Serializable, so a
     * deserialized copy gets idInDatabase 0 and status STATUS_SYNCED from its initialisers.
     */
    private final String privateKey;
    private final String publicKey;
    private String passphrase;

    public SshKeyDBModel(String privateKey, String publicKey, String passphrase) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.passphrase = passphrase;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
}
