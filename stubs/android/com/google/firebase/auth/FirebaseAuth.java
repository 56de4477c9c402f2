/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * a Google credential signs in the account that its ID token names (the token's "email" claim); a
 * provider such as Apple opens ProviderSignInActivity in place of the provider's web page, and the
 * ID token its redirect carries names the account (none: cancelled). The user gets an ID token of its
 * own naming that e-mail and the provider. Only the members the app calls.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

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

    private TaskCompletionSource<AuthResult> providerSignIn;

    /** Opens the provider's sign-in page; the task ends when the page redirects back or is closed. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        providerSignIn = new TaskCompletionSource<>();
        activity.startActivity(new Intent(activity, ProviderSignInActivity.class)
                .putExtra(ProviderSignInActivity.EXTRA_PROVIDER, provider.providerId));
        return providerSignIn.getTask();
    }

    /** The provider's answer: its ID token names the account, or there is none as the page was closed. */
    void finishProviderSignIn(String providerId, String providerIdToken) {
        if (providerSignIn == null) return;
        String email = FirebaseUser.claim(providerIdToken, "email");
        if (email == null) {
            providerSignIn.setException(new FirebaseAuthException("ERROR_WEB_CONTEXT_CANCELED",
                    "The web operation was canceled by the user."));
        } else {
            FirebaseUser user = new FirebaseUser(email, FirebaseUser.idToken(email, providerId));
            currentUser = user;
            providerSignIn.setResult(() -> user);
        }
        providerSignIn = null;
    }

    public void signOut() {
        currentUser = null;
    }
}
