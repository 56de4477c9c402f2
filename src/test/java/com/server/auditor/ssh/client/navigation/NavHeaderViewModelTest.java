/*
 * Checks that the navigation header's notification level follows the in-app notification cache for
 * a signed-in user. The test stores an API key, saves first an empty notification list and then a
 * single notification through ServiceLocator's holder, and each time reads the header state's
 * current value through bellLevel. An empty list gives "none" and one kept notification gives
 * "medium".
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCache;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NavHeaderViewModelTest {
    /**
     * Reads the current value of the header state directly, with no observer and no looper idling.
     */
    private String bellLevel() {
        return ServiceLocator.INSTANCE.getNavigationHolder().getHeaderState().getValue().getNotificationLevel();
    }

    @Test
    public void bellShowsKeptNotificationsOfASignedInUser() {
        AppSettings settings = AppSettings.getInstance();
        // The key is stored first so the header treats the user as signed in when the cache
        // changes.
        ApiKeyStore.INSTANCE.store(settings.getKeyValueStorage(), new ApiKey("ann@example.com", "abc123", "c2FsdA==", "aG1hYw=="));
        settings.apply();

        ServiceLocator.INSTANCE.getHostHolder().saveCache(new InAppNotificationsCache.CachedData(null, Collections.emptyList()));
        assertEquals("none", bellLevel());

        // One kept notification raises the level from "none" to "medium".
        ServiceLocator.INSTANCE.getHostHolder().saveCache(new InAppNotificationsCache.CachedData(null,
                Collections.singletonList(new InAppNotificationsCache.Notification(7))));
        assertEquals("medium", bellLevel());
    }
}
