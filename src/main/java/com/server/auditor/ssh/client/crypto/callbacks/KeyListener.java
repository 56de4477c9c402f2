/*
 * Receives a secret key once one has been generated.
 */
package com.server.auditor.ssh.client.crypto.callbacks;

import javax.crypto.SecretKey;

public interface KeyListener {
    void onKeyGenerated(SecretKey key);
}
