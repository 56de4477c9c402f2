/*
 * Reads and removes encrypted strings kept in default shared preferences under the given name plus
 * an encryption suffix.
 */
package com.server.auditor.ssh.client.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class EncryptedPreferences extends AppCrypto {
	private Context context;
	private SharedPreferences preferences;

	public EncryptedPreferences(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * A non-empty default is decrypted like a stored value, so it must itself be ciphertext.
	 */
	public String getEncryptedString(String name, String defaultString) {
		String encryptedString = this.preferences.getString(name + "encryption", defaultString);
		return !TextUtils.isEmpty(encryptedString) ? decryptWithContext(encryptedString, this.context) : encryptedString;
	}

	/**
	 * commit writes synchronously and reports whether it succeeded.
	 */
	public boolean removeEncrypted(String name) {
		return this.preferences.edit().remove(name + "encryption").commit();
	}
}
