package com.server.auditor.ssh.client.app.logout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {

    @Test
    public void logoutClearsTheAccount() {
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("user@example.com", "key", "salt", "hmac"));
        settings.apply();
        assertTrue(settings.isLoggedIn());

        App.getInstance().getLogoutHelper().startExperimentalLogout();

        assertFalse(settings.isLoggedIn());
        assertNull(ApiKeyStore.INSTANCE.load(settings.getKeyValueStorage()));
    }
}
