/*
 * Navigation arguments holding one required AuthResponseModel, stored under the key
 * "authResponseModel". The constructor is private, so fromBundle is the only way to build an
 * instance. fromBundle throws unless the key is present with a non-null value. equals and hashCode
 * depend only on that one model.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import java.io.Serializable;
import java.util.HashMap;

public class AuthResponseArgs implements NavArgs {
    /**
     * A raw map with a single entry, read back by getAuthResponseModel through a cast.
     */
    private final HashMap values = new HashMap();

    private AuthResponseArgs() {
    }

    public static AuthResponseArgs fromBundle(Bundle bundle) {
        AuthResponseArgs authResponseArgs = new AuthResponseArgs();
        // Sets the class loader so the Bundle can unmarshal the app's model class.
        bundle.setClassLoader(AuthResponseArgs.class.getClassLoader());
        if (bundle.containsKey("authResponseModel")) {
            // This depends only on the model class, so it either always passes or always throws
            // UnsupportedOperationException.
            if (!Parcelable.class.isAssignableFrom(AuthResponseModel.class) && !Serializable.class.isAssignableFrom(AuthResponseModel.class)) {
                throw new UnsupportedOperationException(AuthResponseModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // A value of another type under this key fails the cast with ClassCastException.
            AuthResponseModel authResponseModel = (AuthResponseModel) bundle.get("authResponseModel");
            if (authResponseModel == null) {
                throw new IllegalArgumentException("Argument \"authResponseModel\" is marked as non-null but was passed a null value.");
            }
            authResponseArgs.values.put("authResponseModel", authResponseModel);
            return authResponseArgs;
        }
        // Reached only when the key is absent. There is no default value, so the argument is
        // mandatory.
        throw new IllegalArgumentException("Required argument \"authResponseModel\" is missing and does not have an android:defaultValue");
    }

    public AuthResponseModel getAuthResponseModel() {
        return (AuthResponseModel) this.values.get("authResponseModel");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class must match, so a subclass instance never compares equal.
        if (obj == null || AuthResponseArgs.class != obj.getClass()) {
            return false;
        }
        AuthResponseArgs authResponseArgs = (AuthResponseArgs) obj;
        if (this.values.containsKey("authResponseModel") != authResponseArgs.values.containsKey("authResponseModel")) {
            return false;
        }
        return getAuthResponseModel() == null ? authResponseArgs.getAuthResponseModel() == null : getAuthResponseModel().equals(authResponseArgs.getAuthResponseModel());
    }

    public int hashCode() {
        // A null model hashes to 31. Otherwise the result is 31 plus the model's hash.
        return 31 + (getAuthResponseModel() != null ? getAuthResponseModel().hashCode() : 0);
    }

    public String toString() {
        return "TeamSetupRequestArgs{authResponseModel=" + getAuthResponseModel() + "}";
    }
}
