/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * no provider can sign anyone in here, so every sign-in ends in a FirebaseNetworkException, which
 * the app reports as "no connection". Only the members the app calls.
 */
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {
    final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;

        Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
