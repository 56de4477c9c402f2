/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * a Google credential signs in the account that its ID token names (the token's "email" claim), and
 * the user gets an ID token of its own that names that e-mail and the provider; a credential without
 * one is refused. No other provider can sign anyone in here: that ends in a FirebaseNetworkException,
 * which the app reports as "no connection". Only the members the app calls.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
