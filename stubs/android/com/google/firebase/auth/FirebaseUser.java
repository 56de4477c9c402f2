/*
 * Stand-in for the Firebase library (not served to this build). The sign-in service is not rebuilt:
 * a Google credential signs in the account that its ID token names (the token's "email" claim); a
 * provider such as Apple opens ProviderSignInActivity in place of the provider's web page, and the
 * ID token its redirect carries names the account (none: cancelled). The user gets an ID token of its
 * own naming that e-mail and the provider. Only the members the app calls.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {
    private final String email;
    private final String idToken;

    FirebaseUser(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /** An unsigned ID token (header.claims.) naming the e-mail and the provider it signed in with. */
    static String idToken(String email, String provider) {
        try {
            JSONObject claims = new JSONObject().put("email", email)
                    .put("firebase", new JSONObject().put("sign_in_provider", provider));
            return encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A string claim of an ID token, or null when the token carries none. */
    static String claim(String idToken, String name) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) return null;
        try {
            String claims = new String(Base64.decode(parts[1], FLAGS), StandardCharsets.UTF_8);
            return new JSONObject(claims).optString(name, null);
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }
}
