/*
 * Holds the enums that go along with analytics events. Where AnalyticsTracker uses one, the
 * constant's name goes into the event text, so CloudProvider.AWS gives "Cloud Import AWS".
 */
package com.server.auditor.ssh.client.utils.analytics;

public final class AnalyticsEvents {
    private AnalyticsEvents() {
    }

    public enum CloudProvider {
        AWS, DIGITAL_OCEAN
    }

    public enum EntityType {
        PRIVATE_KEY, IDENTITY, SNIPPET, SSHCONFIG, TELNET_CONFIG, GROUP, HOST, PORT_FORWARDING_RULE,
        PORT_KNOCKING_RULE, TAG, KNOWN_HOST, PROXY
    }

    /** The screen a premium-feature promo or the plans screen was opened from. */
    public enum LearnMoreSource {
        LEARN_MORE, SNIPPETS_SCREEN, AGENT_FORWARDING_SCREEN, HOST_CHAINING_SCREEN, PROXIES_SCREEN,
        SYNCHRONIZATION_SCREEN, FINGERPRINT_UNLOCK_SCREEN, FINGERPRINT_GESTURES_SCREEN,
        ENVIRONMENT_VARIABLES_SCREEN, AWS_DO_SCREEN, TRY_PREMIUM_SCREEN, PATTERN_LOCK_SCREEN
    }

    public enum MenuSource {
        TERMINALS
    }

    /**
     * trackEvent records this constant's name() as the entire event name.
     */
    public enum AnalyticsEventType {
        WHOS_IN_TERMIUS
    }

    /**
     * getLoginMethod returns one of these from an int auth type, with EMAIL as the fallback.
     */
    public enum LoginMethod {
        EMAIL, GOOGLE, APPLE
    }

    public enum CryptoOperation {
        DECRYPTION
    }

    /** Why a cloud import ended without hosts. */
    public enum AnalyticsEvent {
        /**
         * reportDigitalOceanImportFailure appends the constant, giving for example "DigitalOcean
         * Import Failed USER_CANCELED".
         */
        INCORRECT_CREDENTIALS, USER_CANCELED
    }
}
