/*
 * Static helper that returns null for any exec options.
 */
package com.valmenex.termius.libtermius;

public final class ExecUtils {
    public static String getExecCommand(SshClient.IExecOptions options) {
        return null;
    }
}
