/*
 * Wraps one SharedPreferences instance and forwards every read, the editor and listener
 * registration straight to it. Callers therefore get the platform's own behaviour: a missing key
 * returns the given default, and writes happen only through the Editor from edit().
 */
package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

/**
 * The plain (not encrypted) settings store: one SharedPreferences file, read and written as is.
 */
public class InsensitiveKeyValueRepository {
    private final SharedPreferences preferences;

    public InsensitiveKeyValueRepository(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Each call returns a new Editor from the platform. Its changes reach the stored file and the
     * registered listeners only after apply() or commit().
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * SharedPreferences keeps only a weak reference to registered listeners, so the caller must
     * hold its own reference or the listener can stop being called.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
