/*
 * Loads a byte value from the key-value storage, decodes it as UTF-8 and reports the text to a
 * callback.
 */
package com.server.auditor.ssh.client.onboarding2.interactors;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import kotlin.jvm.internal.Intrinsics;

public final class StoredStringLoader {
    private final KeyValueStorage keyValueStorage;
    private final StoredStringLoader.StoredStringCallback callback;

    public StoredStringLoader(KeyValueStorage keyValueStorage, StoredStringLoader.StoredStringCallback callback) {
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueStorage = keyValueStorage;
        this.callback = callback;
    }

    public final void loadStoredString() {
        // An empty byte array is the default, so a missing entry decodes to "" rather than null;
        // the key is passed exactly as written.
        byte[] value = this.keyValueStorage.getData("7465616D5F696E666F5F6F776E6572", new byte[0]);
        // The String constructor replaces bytes that are not valid UTF-8 with the replacement
        // character instead of throwing.
        String storedString = new String(value, kotlin.text.Charsets.UTF_8);
        this.callback.onStringLoaded(storedString);
    }

    public interface StoredStringCallback {
        void onStringLoaded(String string);
    }
}
