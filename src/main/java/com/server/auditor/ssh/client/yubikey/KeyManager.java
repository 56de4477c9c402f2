/*
 * Stores one secret per device id in SharedPreferences, with both kept as Base64 text; getSecret
 * returns null when nothing is stored for the id.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.SharedPreferences;
import android.util.Base64;

/** Remembers the secret that unlocks each YubiKey's OATH applet, by the key's device id. */
public class KeyManager {
    private final SharedPreferences preferences;

    public KeyManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public byte[] getSecret(byte[] deviceId) {
        String secret = preferences.getString(key(deviceId), null);
        return secret == null ? null : Base64.decode(secret, Base64.NO_WRAP);
    }

    public void setSecret(byte[] deviceId, byte[] secret) {
        preferences.edit().putString(key(deviceId), Base64.encodeToString(secret, Base64.NO_WRAP)).apply();
    }

    private static String key(byte[] deviceId) {
        // NO_WRAP leaves out line breaks, so the same id always yields the same single-line
        // preference key.
        return Base64.encodeToString(deviceId, Base64.NO_WRAP);
    }
}
