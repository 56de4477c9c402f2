/*
 * Reads the current version name from the application context on every call and caches nothing.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.utils.AppVersionUtils;

public final class AppVersionProvider {

    public final String getVersionName() {
        return AppVersionUtils.getCurrentAppVersion(TermiusApplication.getTermiusAppContext());
    }
}
