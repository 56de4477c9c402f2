package com.server.auditor.ssh.client.os;

import java.util.Locale;

/** Maps the operating system a session reports to the model the app shows. */
public final class OsModelMapper {
    public enum OsModelType {
        android, linux, macos, windows, unknown
    }

    private OsModelMapper() {
    }

    public static OsModelType toOsModelType(String osType) {
        if (osType == null) return OsModelType.unknown;
        String name = osType.toLowerCase(Locale.ROOT);
        for (OsModelType type : OsModelType.values()) {
            if (name.contains(type.name())) return type;
        }
        return name.contains("darwin") ? OsModelType.macos : OsModelType.unknown;
    }
}
