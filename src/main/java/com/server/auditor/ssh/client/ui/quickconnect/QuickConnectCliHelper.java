package com.server.auditor.ssh.client.ui.quickconnect;

import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * Quick connect from a command line such as "ssh user@host -p 2222" or "user@host:2222". A line
 * without the "ssh" word names no protocol: its connection asks for one (SSH, Telnet or Mosh).
 */
public final class QuickConnectCliHelper {
    private static final String PORT = "\\d{1,5}";

    private QuickConnectCliHelper() {
    }

    /** The command line stays hidden until quick connect is asked for. */
    public static void setup(View root, ViewGroup layout) {
        if (layout != null) layout.setVisibility(View.GONE);
    }

    /** The connection the command line names, or null if it names no host or a port that isn't a number. */
    public static Connection parse(String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String target = null;
        Integer port = null;
        boolean ssh = false;
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals("-p")) {
                if (i + 1 >= words.length || !words[++i].matches(PORT)) return null;
                port = Integer.valueOf(words[i]);
            } else if (words[i].equals("ssh")) {
                ssh = true;
            } else if (!words[i].isEmpty()) {
                target = words[i];
            }
        }
        if (target == null) return null;
        String user = null;
        int at = target.lastIndexOf('@');
        if (at >= 0) {
            user = target.substring(0, at);
            target = target.substring(at + 1);
        }
        int colon = target.indexOf(':');
        if (colon >= 0) {
            if (!target.substring(colon + 1).matches(PORT)) return null;
            port = Integer.valueOf(target.substring(colon + 1));
            target = target.substring(0, colon);
        }
        Connection connection = new Connection(target, ssh ? ConnectionType.ssh : ConnectionType.none);
        if (port != null) connection.getSafeSshProperties().setPort(port);
        if (user != null) connection.getSafeSshProperties().setIdentity(new Identity(user, null));
        // The chosen type may be Telnet, which reads its own port and user.
        if (!ssh && port != null) connection.getSafeTelnetProperties().setPort(port);
        if (!ssh && user != null) connection.getSafeTelnetProperties().setIdentity(new Identity(user, null));
        return connection;
    }
}
