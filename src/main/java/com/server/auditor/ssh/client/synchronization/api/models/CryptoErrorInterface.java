package com.server.auditor.ssh.client.synchronization.api.models;

/** A stored item whose decryption failure is reported with its id. */
public interface CryptoErrorInterface {
    int getId();
}
