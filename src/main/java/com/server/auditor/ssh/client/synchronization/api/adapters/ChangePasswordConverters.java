package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * One converter per entity type that is encrypted again when the password changes; DatabaseHost
 * takes them in this order.
 */
public final class ChangePasswordConverters {

    private ChangePasswordConverters() {
    }

    public static final class SshKeyConverter {
    }

    public static final class IdentityConverter {
    }

    public static final class HostConverter {
    }

    public static final class RuleConverter {
    }

    public static final class GroupConverter {
    }

    public static final class TagConverter {
    }

    public static final class SnippetConverter {
    }

    public static final class PortKnockingConverter {
    }

    public static final class KnownHostConverter {
    }

    public static final class ProxyConverter {
    }
}
