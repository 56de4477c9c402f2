/*
 * Pairs an auth response with a team flag and makes the pair Parcelable. writeToParcel writes the
 * nested model first and the flag after it, and CREATOR reads them back in that same order, so the
 * two must stay in step.
 */
package com.server.auditor.ssh.client.contracts.auth

import android.os.Parcel
import android.os.Parcelable
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

data class Login2faAuthResponseModel(
    val authResponseModel: AuthResponseModel,
    val isLoggedInToTeamWithPersonalData: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        authResponseModel.writeToParcel(parcel, flags)
        // Stores the Boolean as 1 or 0; reading treats any nonzero int as true.
        parcel.writeInt(if (isLoggedInToTeamWithPersonalData) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Login2faAuthResponseModel> =
            object : Parcelable.Creator<Login2faAuthResponseModel> {
                // Lets AuthResponseModel.CREATOR consume its own fields before the flag int is
                // read.
                override fun createFromParcel(parcel: Parcel) = Login2faAuthResponseModel(
                    AuthResponseModel.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0
                )

                override fun newArray(size: Int) = arrayOfNulls<Login2faAuthResponseModel>(size)
            }
    }
}
