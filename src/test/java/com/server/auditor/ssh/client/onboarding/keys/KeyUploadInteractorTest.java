/*
 * Checks KeyUploadInteractor.saveApiKey against the app's real key-value storage, recording each
 * callback in results. A well-formed key must give one "ready", a logged-in user with the given
 * username, and a secret key from KeyProvider. A key whose third field is malformed must give one
 * "error", leave nothing in ApiKeyStore and produce no secret key.
 */
package com.server.auditor.ssh.client.onboarding.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.KeyProvider;
import com.server.auditor.ssh.client.crypto.apikey.ApiKeyStore;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyUploadInteractorTest {
    /**
     * Callbacks append here in call order, so comparing with a one-element list also proves that
     * no second callback fired.
     */
    private final List<String> results = new ArrayList<>();

    private KeyUploadInteractor interactor() {
        return new KeyUploadInteractor(AppSettings.getInstance().getKeyValueStorage(), new KeyUploadInteractor.RegistrationCallback() {
            @Override
            public void onKeyStorageReady() {
                results.add("ready");
            }

            @Override
            public void onError(String message) {
                results.add("error");
            }
        });
    }

    @Test
    public void savedKeySignsInAndMakesTheKeys() {
        interactor().saveApiKey(new ApiKey(null, "abc123", "c2FsdHNhbHQ=", "aG1hY3NhbHQ="), "ann@example.com",
                "pass".getBytes(StandardCharsets.UTF_8), null);

        assertEquals(List.of("ready"), results);
        AppSettings settings = AppSettings.getInstance();
        assertTrue(settings.isLoggedIn());
        assertEquals("ann@example.com", settings.getApiKey().getUsername());
        assertNotNull(new KeyProvider().getCryptoKeys().getSecretKey());
    }

    @Test
    public void failedRegistrationRemovesTheStoredKey() {
        // Only the third constructor argument differs from the success test, so the error path
        // comes from that field alone.
        interactor().saveApiKey(new ApiKey(null, "abc123", "not base64!", "aG1hY3NhbHQ="), "ann@example.com",
                "pass".getBytes(StandardCharsets.UTF_8), null);

        assertEquals(List.of("error"), results);
        assertNull(ApiKeyStore.INSTANCE.load(AppSettings.getInstance().getKeyValueStorage()));
        // Written as assertFalse on a not-null test, this has the same effect as asserting that
        // the secret key is null.
        assertFalse(new KeyProvider().getCryptoKeys().getSecretKey() != null);
    }
}
