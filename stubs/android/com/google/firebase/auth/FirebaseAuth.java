/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * a Google credential signs in the account that its ID token names (the token's "email" claim), and
 * the user gets an ID token of its own that names that e-mail and the provider; a credential without
 * one is refused. No other provider can sign anyone in here: that ends in a FirebaseNetworkException,
 * which the app reports as "no connection". Only the members the app calls.
 */
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    private FirebaseUser currentUser;

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /** Signs in the account named by the credential's Google ID token. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = FirebaseUser.claim(credential.idToken, "email");
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed."));
        }
        FirebaseUser user = new FirebaseUser(email, FirebaseUser.idToken(email, "google.com"));
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return unavailable();
    }

    public void signOut() {
        currentUser = null;
    }

    private static Task<AuthResult> unavailable() {
        return Tasks.forException(new FirebaseNetworkException("The sign-in service is not available."));
    }
}
