/*
 * Carries a login reply's API key and bulk account data, and can travel inside a Bundle or Intent.
 * writeToParcel turns the whole object into one JSON string, and CREATOR reads that string back
 * with Gson, so writing and reading must stay one writeString against one readString. Anything
 * Gson cannot round-trip is lost on the way through a Parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

/** A successful login: the API key and the account's bulk data. Parcelled as its JSON form. */
public class AuthResponseModel implements Parcelable {
    @SerializedName("api_key")
    private final ApiKey apiKey;
    @SerializedName("bulk_account")
    private final BulkAccountResponse bulkAccountResponse;

    public AuthResponseModel(ApiKey apiKey, BulkAccountResponse bulkAccountResponse) {
        this.apiKey = apiKey;
        this.bulkAccountResponse = bulkAccountResponse;
    }

    public ApiKey getApiKey() {
        return apiKey;
    }

    public BulkAccountResponse getBulkAccountResponse() {
        return bulkAccountResponse;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A fresh Gson writes every field under its serialized key, including ones no constructor
        // sets, such as the account's hasSSO and the bulk data's now.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AuthResponseModel> CREATOR = new Creator<AuthResponseModel>() {
        @Override
        public AuthResponseModel createFromParcel(Parcel source) {
            // A null string from the Parcel yields null, because Gson.fromJson returns null for
            // null input.
            return new Gson().fromJson(source.readString(), AuthResponseModel.class);
        }

        @Override
        public AuthResponseModel[] newArray(int size) {
            return new AuthResponseModel[size];
        }
    };
}
