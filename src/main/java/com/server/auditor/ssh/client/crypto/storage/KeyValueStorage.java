package com.server.auditor.ssh.client.crypto.storage;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The store for account secrets (API key, salts, team data, tokens), kept apart from the plain
 * settings in its own private preferences file. Values are byte arrays, saved Base64-encoded.
 */
public class KeyValueStorage {
    private final SharedPreferences preferences;

    public KeyValueStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Returns the stored bytes, or defaultValue when the entry is missing. */
    public byte[] getData(String key, byte[] defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Base64.decode(value, Base64.NO_WRAP);
    }

    public void setData(String key, byte[] value) {
        preferences.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    public void delete(String key) {
        preferences.edit().remove(key).apply();
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
