/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * a Google credential signs in the account that its ID token names (the token's "email" claim); a
 * provider such as Apple opens ProviderSignInActivity in place of the provider's web page, and the
 * ID token its redirect carries names the account (none: cancelled). The user gets an ID token of its
 * own naming that e-mail and the provider. Only the members the app calls.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * In place of the provider's sign-in web page: it is started by startActivityForSignInWithProvider
 * and ends with the redirect it is given (data https://…/__/auth/handler?id_token=…). Without one
 * the page counts as closed by the user.
 */
public class ProviderSignInActivity extends Activity {
    static final String EXTRA_PROVIDER = "providerId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri redirect = getIntent().getData();
        FirebaseAuth.getInstance().finishProviderSignIn(getIntent().getStringExtra(EXTRA_PROVIDER),
                redirect == null ? null : redirect.getQueryParameter("id_token"));
        finish();
    }
}
