/*
 * Builds the navigation action that carries a non-null token string from the copy-code screen to
 * the TOTP enable screen. The static factory is the only way to create the args object, because
 * its constructor is private. The constructor stores the token in a private map, and getArguments
 * copies it into a Bundle under the key "token" for the navigation library. Equality and hashing
 * combine the token with the fixed action id.
 */
package com.server.auditor.ssh.client.navigation.totp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class TwoFactorCopyCodeDirections {
    @NonNull
    public static ActionTwoFactorCopyCodeToTwoFactorEnableTOTPArgs actionTwoFactorCopyCodeToTwoFactorEnableTOTP(@NonNull String token) {
        return new ActionTwoFactorCopyCodeToTwoFactorEnableTOTPArgs(token);
    }

    public static class ActionTwoFactorCopyCodeToTwoFactorEnableTOTPArgs implements NavDirections {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionTwoFactorCopyCodeToTwoFactorEnableTOTPArgs(@NonNull String token) {
            // The @NonNull annotation does not stop a null reaching this constructor at runtime,
            // so it is rejected here before it can be stored.
            if (token == null) {
                throw new IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("token", token);
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The constructor always puts "token", so this guard only matters if the map is ever
            // left without it; the value then comes out of the Bundle as a String.
            if (this.arguments.containsKey("token")) {
                __result.putString("token", (String) this.arguments.get("token"));
            }

            return __result;
        }

        @NonNull
        public String getToken() {
            return (String) this.arguments.get("token");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && ActionTwoFactorCopyCodeToTwoFactorEnableTOTPArgs.class == object.getClass()) {
                ActionTwoFactorCopyCodeToTwoFactorEnableTOTPArgs that = (ActionTwoFactorCopyCodeToTwoFactorEnableTOTPArgs) object;
                if (this.arguments.containsKey("token") != that.arguments.containsKey("token")) {
                    return false;
                } else {
                    // This makes the comparison null-safe: two null tokens count as equal, and a
                    // null token against a non-null one does not.
                    if (this.getToken() != null) {
                        if (!this.getToken().equals(that.getToken())) {
                            return false;
                        }
                    } else if (that.getToken() != null) {
                        return false;
                    }

                    return this.getActionId() == that.getActionId();
                }
            } else {
                return false;
            }
        }

        public int hashCode() {
            int result = 1;
            // The standard 31-multiplier hash is used, so the result is 31 × (31 × 1 + tokenHash)
            // + actionId, and a null token adds 0.
            result = 31 * result + (this.getToken() != null ? this.getToken().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_twoFactorCopyCode_to_twoFactorEnableTOTP;
        }

        public String toString() {
            return "ActionTwoFactorCopyCodeToTwoFactorEnableTOTP(actionId=" + this.getActionId() + "){" + "token=" + this.getToken() + "}";
        }
    }
}
