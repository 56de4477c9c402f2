/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * no provider can sign anyone in here, so every sign-in ends in a FirebaseNetworkException, which
 * the app reports as "no connection". Only the members the app calls.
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

    /** No one is ever signed in through the stand-in. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return unavailable();
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return unavailable();
    }

    public void signOut() {
    }

    private static Task<AuthResult> unavailable() {
        return Tasks.forException(new FirebaseNetworkException("The sign-in service is not available."));
    }
}
