package com.server.auditor.ssh.client.utils.analytics;

public final class AnalyticsEvents {
    private AnalyticsEvents() {
    }

    public enum EntityType {
        PRIVATE_KEY, IDENTITY, SNIPPET, SSHCONFIG, TELNET_CONFIG, GROUP, HOST, PORT_FORWARDING_RULE,
        PORT_KNOCKING_RULE, TAG, KNOWN_HOST, PROXY
    }

    public enum CryptoOperation {
        DECRYPTION
    }

    /** Why a cloud import ended without hosts. */
    public enum AnalyticsEvent {
        INCORRECT_CREDENTIALS, USER_CANCELED
    }
}
