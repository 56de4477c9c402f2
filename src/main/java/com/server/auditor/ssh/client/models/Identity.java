/*
 * Carries a user name and password between screens and inside serialized connections. The name is
 * fixed at construction, while the password can be replaced.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** The user name and password a connection logs in with. */
public class Identity implements Parcelable, Serializable {
    private String username;
    private String password;

    public Identity(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as username then password, and createFromParcel reads them back in that order;
        // swapping either side would swap the two values.
        dest.writeString(username);
        dest.writeString(password);
    }

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        public Identity createFromParcel(Parcel in) {
            return new Identity(in.readString(), in.readString());
        }

        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };
}
