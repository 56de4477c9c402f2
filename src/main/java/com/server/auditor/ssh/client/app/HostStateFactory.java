/*
 * Builds the DownloadTeamMemberAvatarApiRepository cached in fileHolder and returned by
 * getSnippetHolder, from the shared ApiClient and the one-thread background dispatcher; the holder
 * is a synchronized lazy, so concurrent first calls still build one instance.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.DownloadTeamMemberAvatarApiRepository;

import kotlin.jvm.functions.Function0;

final class HostStateFactory extends kotlin.jvm.internal.Lambda<DownloadTeamMemberAvatarApiRepository> implements Function0<DownloadTeamMemberAvatarApiRepository> {
    public static final HostStateFactory INSTANCE;

    static {
        HostStateFactory hostStateFactory = new HostStateFactory();
        INSTANCE = hostStateFactory;
    }

    HostStateFactory() {
        super(0);
    }

    @Override
    public final DownloadTeamMemberAvatarApiRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new DownloadTeamMemberAvatarApiRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
