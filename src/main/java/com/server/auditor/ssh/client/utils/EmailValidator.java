package com.server.auditor.ssh.client.utils;

import android.util.Patterns;

/**
 * Tells whether a text has the form of an e-mail address.
 */
public final class EmailValidator {
    private EmailValidator() {
    }

    public static boolean isValid(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
