/*
 * Static error hook for port forwarding. reportError has an empty body, so calls to it have no
 * effect.
 */
package com.valmenex.termius.libtermius;

public final class PortForwardingUtils {
    public static void reportError(
            SshClient.IPortForwardingOptions options,
            int type,
            int code,
            String message
    ) {
    }
}
