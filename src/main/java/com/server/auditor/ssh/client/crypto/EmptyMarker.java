/*
 * Final class with no members beyond its implicit constructor.
 */
package com.server.auditor.ssh.client.crypto;

public final class EmptyMarker {
}
