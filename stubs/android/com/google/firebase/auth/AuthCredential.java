/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * no provider can sign anyone in here, so every sign-in ends in a FirebaseNetworkException, which
 * the app reports as "no connection". Only the members the app calls.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
