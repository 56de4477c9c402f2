package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.SerializedName;

/** A login refused for its two-factor code: Authy's messages, or the authenticator app's. */
public class AuthyTokenErrorModel {
    @SerializedName("authy_token")
    private String[] authyErrors;
    @SerializedName("otp_token")
    private String[] otpErrors;

    public void setAuthyErrors(String[] authyErrors) {
        this.authyErrors = authyErrors;
    }

    /** True when Authy refused the code; the authenticator app's refusals carry no message of it. */
    public boolean isAuthyCode() {
        return authyErrors != null && authyErrors.length > 0;
    }

    public String getAuthyError() {
        return isAuthyCode() ? authyErrors[0] : null;
    }

    /** Whether the server's reply names a two-factor code at all. */
    public boolean isTwoFactorError() {
        return isAuthyCode() || (otpErrors != null && otpErrors.length > 0);
    }
}
