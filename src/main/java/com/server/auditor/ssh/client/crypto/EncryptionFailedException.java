/*
 * An unchecked exception with no message or cause of its own.
 */
package com.server.auditor.ssh.client.crypto;

public class EncryptionFailedException extends RuntimeException {
}
