/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * a Google credential signs in the account that its ID token names (the token's "email" claim); a
 * provider such as Apple opens ProviderSignInActivity in place of the provider's web page, and the
 * ID token its redirect carries names the account (none: cancelled). The user gets an ID token of its
 * own naming that e-mail and the provider. Only the members the app calls.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
