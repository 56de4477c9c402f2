/*
 * Runs Firebase-backed social sign-in for an activity and reports each outcome through a
 * SignInCallback. The Apple path starts at startSignIn, which either resumes a pending provider
 * flow or launches a new one with the apple.com provider. exchangeAppleToken then reads the user's
 * ID token and email. The Google path uses the client from getGoogleSignInClient and continues in
 * handleSignInResult, which signs in to Firebase with the account in firebaseAuthWithGoogle before
 * fetchFirebaseToken reads the token and email. Failures go to handleAppleError or
 * handleGoogleError, which sort them into cancellation, in-progress, network and error callbacks
 * and report the rest to CrashReporter.
 */
package com.server.auditor.ssh.client.auth2;

import android.app.Activity;
import android.content.Intent;

import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.server.auditor.ssh.client.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.android.gms.tasks.Task;

public final class SocialSignInHelper {

    /**
     * Companion declares no members, so this static instance carries no state.
     */
    public static final Companion companion = new Companion(
            null
    );

    private final Activity activity;
    /**
     * This is the process-wide FirebaseAuth instance, so signOut and the pending result seen here
     * belong to the same session as any other FirebaseAuth.getInstance() caller.
     */
    private final FirebaseAuth auth;
    private final SignInCallback callback;

    /**
     * Built once in the constructor for apple.com with the email scope, and reused by every
     * startAppleSignIn call. The email scope matters because exchangeAppleToken fails when the
     * user's email is null.
     */
    private final OAuthProvider provider;

    public SocialSignInHelper(Activity activity, SignInCallback callback) {
        this.activity = activity;
        this.callback = callback;
        FirebaseAuth instance = FirebaseAuth.getInstance();
        this.auth = instance;
        List<String> scopes = CollectionsKt.listOf("email");
        OAuthProvider appleProvider = OAuthProvider.newBuilder("apple.com").setScopes(scopes).build();
        this.provider = appleProvider;
    }

    /**
     * Google path. Token and email go to onCredentialsReady only when both are non-null, otherwise
     * onSignInFailed is called. When currentTask.isSuccessful() is false this lambda reports nothing.
     */
    private final void fetchFirebaseToken(FirebaseUser firebaseUser) {
        SocialSignInHelper socialSignInHelper = this;
        // Passing false lets Firebase hand back its cached ID token while it is still valid,
        // instead of forcing a refresh.
        firebaseUser.getIdToken(false).addOnCompleteListener(currentTask -> {
            if (currentTask.isSuccessful()) {
                GetTokenResult tokenResult = (GetTokenResult) currentTask.getResult();
                if (tokenResult != null) {
                    String token = tokenResult.getToken();
                    String email = firebaseUser.getEmail();
                    if (token != null && email != null) {
                        socialSignInHelper.callback.onCredentialsReady(token, email);
                    } else {
                        socialSignInHelper.callback.onSignInFailed("Unable to get token or email");
                    }
                } else {
                    socialSignInHelper.callback.onSignInFailed("Unable to auth with firebase");
                }
            }
        }).addOnFailureListener(exception -> socialSignInHelper.handleGoogleError(exception));
    }

    /**
     * Maps an Apple-path failure to one callback, and a network error becomes onCancel with no
     * report. For a FirebaseAuthException the code is checked by hash and then confirmed with
     * equals, so a colliding hash cannot misroute it. For example, ERROR_USER_CANCELLED hits the
     * second hash, passes equals, calls onSignInCancelled and returns before any report.
     */
    private final void handleAppleError(Exception exception) {
        if (exception instanceof com.google.firebase.FirebaseNetworkException) {
            this.callback.onCancel();
        } else if (exception instanceof FirebaseAuthException) {
            String errorCode = ((FirebaseAuthException) exception).getErrorCode();
            int hashCode = errorCode.hashCode();
            if (hashCode != 488815393) {
                if (hashCode != 1149279476) {
                    if (hashCode == 1791301867 && errorCode.equals("ERROR_WEB_CONTEXT_CANCELED")) {
                        this.callback.onSignInCancelled();
                        return;
                    }
                } else if (errorCode.equals("ERROR_USER_CANCELLED")) {
                    this.callback.onSignInCancelled();
                    return;
                }
            } else if (errorCode.equals("ERROR_WEB_CONTEXT_ALREADY_PRESENTED")) {
                this.callback.onSignInInProgress("Sign-in is already in progress!");
                return;
            }
            // Control drops here for any auth error code other than the three matched above, so it
            // is reported and shown as an Apple sign-in error.
            CrashReporter.INSTANCE.reportException(exception);
            this.callback.onSignInError("Cannot use Apple Sign-In");
        } else {
            CrashReporter.INSTANCE.reportException(exception);
            this.callback.onSignInError("Unable to auth with firebase");
        }
    }

    /**
     * Status 12501 counts as a cancellation and 12502 as a sign-in already in progress, both
     * without a crash report. 12500 and any other status are reported and end in onSignInFailed.
     * Other exception types, except FirebaseNetworkException and FirebaseException, end in onSignInError.
     */
    private final void handleGoogleError(Exception exception) {
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            int statusCode = apiException.getStatusCode();
            if (statusCode == 12500) {
                CrashReporter.INSTANCE.reportException(exception);
                // For 12500 the message is the library's text for that status rather than a fixed
                // string.
                String errorMessage = GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode());
                SignInCallback signInCallback = this.callback;
                signInCallback.onSignInFailed(errorMessage);
            } else if (statusCode == 12501) {
                this.callback.onSignInCancelled();
            } else if (statusCode != 12502) {
                CrashReporter.INSTANCE.reportException(exception);
                this.callback.onSignInFailed("Cannot use Google Sign-In");
            } else {
                this.callback.onSignInInProgress("Sign-in is already in progress!");
            }
        } else if (exception instanceof com.google.firebase.FirebaseNetworkException) {
            this.callback.onCancel();
        } else if (exception instanceof com.google.firebase.FirebaseException) {
            CrashReporter.INSTANCE.reportException(exception);
            this.callback.onSignInFailed("Unable to auth with firebase");
        } else {
            CrashReporter.INSTANCE.reportException(exception);
            this.callback.onSignInError("Cannot use Google Sign-In");
        }
    }

    /**
     * Launches the provider's web sign-in from the activity. A result with a user goes on to
     * exchangeAppleToken, and a result without one ends in onSignInError.
     */
    private final void startAppleSignIn() {
        SocialSignInHelper socialSignInHelper = this;
        this.auth.startActivityForSignInWithProvider(this.activity, this.provider).addOnSuccessListener(result -> {
            FirebaseUser user = result.getUser();
            if (user != null) {
                socialSignInHelper.exchangeAppleToken(user);
            } else {
                socialSignInHelper.callback.onSignInError("Unable to auth with firebase");
            }
        }).addOnFailureListener(exception -> socialSignInHelper.handleAppleError(exception));
    }

    /**
     * Reads the token and email the same way fetchFirebaseToken does, but reports through the
     * Apple callbacks: onAppleCredentialsReady on success, and onSignInError (never
     * onSignInFailed) for a missing result, token or email. An unsuccessful task is answered only
     * by the failure listener, which passes it to handleAppleError.
     */
    private final void exchangeAppleToken(FirebaseUser firebaseUser) {
        SocialSignInHelper socialSignInHelper = this;
        firebaseUser.getIdToken(false).addOnCompleteListener(currentTask -> {
            if (currentTask.isSuccessful()) {
                GetTokenResult tokenResult = (GetTokenResult) currentTask.getResult();
                if (tokenResult != null) {
                    String token = tokenResult.getToken();
                    String email = firebaseUser.getEmail();
                    if (token != null && email != null) {
                        socialSignInHelper.callback.onAppleCredentialsReady(token, email);
                    } else {
                        socialSignInHelper.callback.onSignInError("Unable to get token or email");
                    }
                } else {
                    socialSignInHelper.callback.onSignInError("Unable to auth with firebase");
                }
            }
        }).addOnFailureListener(exception -> socialSignInHelper.handleAppleError(exception));
    }

    /**
     * Turns the Google account's ID token, with no access token, into a Firebase credential and
     * signs in with it. On success the now-current user is read from auth rather than from the
     * task result and handed to fetchFirebaseToken.
     */
    private final void firebaseAuthWithGoogle(GoogleSignInAccount googleSignInAccount) {
        AuthCredential credential = GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null);
        SocialSignInHelper socialSignInHelper = this;
        this.auth.signInWithCredential(credential).addOnCompleteListener(task -> {
            // A failed task is left to the failure listener below, which routes it to
            // handleGoogleError.
            if (task.isSuccessful()) {
                FirebaseUser user = socialSignInHelper.auth.getCurrentUser();
                if (user != null) {
                    socialSignInHelper.fetchFirebaseToken(user);
                } else {
                    socialSignInHelper.callback.onSignInFailed("Cannot use Google Sign-In");
                }
            }
        }).addOnFailureListener(exception -> socialSignInHelper.handleGoogleError(exception));
    }

    public final void startSignIn() {
        // Continue a sign-in that is still pending, otherwise start a new Apple sign-in
        Task pendingResult = this.auth.getPendingAuthResult();
        // A non-null pending result means a provider flow started earlier is still running;
        // attaching listeners to it lets that flow finish.
        if (pendingResult != null) {
            SocialSignInHelper socialSignInHelper = this;
            pendingResult.addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<AuthResult>) result -> {
                FirebaseUser user = result.getUser();
                if (user != null) {
                    socialSignInHelper.exchangeAppleToken(user);
                } else {
                    socialSignInHelper.callback.onSignInError("Unable to auth with firebase");
                }
            }).addOnFailureListener(exception -> socialSignInHelper.handleAppleError(exception));
            // Returning here keeps a second web flow from starting while the pending one
            // completes.
            return;
        }
        startAppleSignIn();
    }

    /**
     * Signs out of the shared FirebaseAuth only; nothing here touches the Google client's own
     * session.
     */
    public final void signOut() {
        this.auth.signOut();
    }

    /**
     * Takes the Intent returned by the Google sign-in screen. getResult(ApiException.class)
     * rethrows a failed sign-in as ApiException, and the catch hands it to handleGoogleError so
     * its status code picks the callback. Any other exception thrown here goes to the same handler
     * and, being neither an ApiException nor a Firebase exception, ends in onSignInError.
     */
    public final void handleSignInResult(Intent intent) {
        try {
            GoogleSignInAccount googleSignInAccount =
                    (GoogleSignInAccount) GoogleSignIn.getSignedInAccountFromIntent(
                            intent
                    ).getResult(ApiException.class);
            if (googleSignInAccount != null) {
                firebaseAuthWithGoogle(googleSignInAccount);
            } else {
                this.callback.onSignInFailed("Cannot use Google Sign-In");
            }
        } catch (Exception exception) {
            handleGoogleError(exception);
        }
    }

    /**
     * Builds a new client on each call that asks for email and for an ID token issued for
     * default_web_client_id. That ID token is what firebaseAuthWithGoogle turns into a Firebase
     * credential.
     */
    public final GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(this.activity.getString(R.string.default_web_client_id))
                .requestEmail().build();
        GoogleSignInClient client =
                GoogleSignIn.getClient(this.activity, googleSignInOptions);
        return client;
    }

    /**
     * onCredentialsReady and onAppleCredentialsReady carry the Firebase ID token and email from
     * the Google and Apple paths. onSignInFailed is raised only on Google paths, while
     * onSignInError is raised on both. onCancel follows a FirebaseNetworkException on either path.
     */
    public interface SignInCallback {
        void onAppleCredentialsReady(String token, String email);

        void onCancel();

        void onCredentialsReady(String token, String email);

        void onSignInCancelled();

        void onSignInError(String message);

        void onSignInFailed(String message);

        void onSignInInProgress(String message);
    }

    /**
     * Declares no members; the public constructor ignores its marker argument and delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
