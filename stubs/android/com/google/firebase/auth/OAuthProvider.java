/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * a Google credential signs in the account that its ID token names (the token's "email" claim); a
 * provider such as Apple opens ProviderSignInActivity in place of the provider's web page, and the
 * ID token its redirect carries names the account (none: cancelled). The user gets an ID token of its
 * own naming that e-mail and the provider. Only the members the app calls.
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
