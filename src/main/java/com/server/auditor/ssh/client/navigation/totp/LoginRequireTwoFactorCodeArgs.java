/*
 * Reads the two-factor code screen's arguments out of a Bundle once and keeps them unchanged for
 * the getters.
 */
package com.server.auditor.ssh.client.navigation.totp;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** The two-factor code screen's arguments: the e-mail, the encoded password and, after single sign-on, its token (key firebaseToken). */
public class LoginRequireTwoFactorCodeArgs implements NavArgs {
    private final String email;
    private final String encodedPasswordHex;
    private final String initialCode;

    private LoginRequireTwoFactorCodeArgs(String email, String encodedPasswordHex, String initialCode) {
        this.email = email;
        this.encodedPasswordHex = encodedPasswordHex;
        this.initialCode = initialCode;
    }

    /**
     * This is the only way to build an instance. Both email and encodedPasswordHex must be
     * present, or an IllegalArgumentException is thrown. initialCode stays null when the bundle
     * has no firebaseToken.
     */
    public static LoginRequireTwoFactorCodeArgs fromBundle(Bundle bundle) {
        String email = bundle.getString("email");
        String password = bundle.getString("encodedPasswordHex");
        if (email == null || password == null) {
            throw new IllegalArgumentException("Arguments \"email\" and \"encodedPasswordHex\" are required.");
        }
        return new LoginRequireTwoFactorCodeArgs(email, password, bundle.getString("firebaseToken"));
    }

    public String getEmail() {
        return email;
    }

    public String getEncodedPasswordHex() {
        return encodedPasswordHex;
    }

    public String getInitialCode() {
        return initialCode;
    }
}
