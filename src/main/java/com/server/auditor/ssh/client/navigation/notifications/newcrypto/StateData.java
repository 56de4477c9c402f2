/*
 * Mutable record of what the user has entered in the flow: the password as bytes, a code, whether
 * the password was judged strong enough, and a resend cool-down value. The Gson annotations fix
 * each field's JSON key, and equals, hashCode and toString cover all four fields.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StateData {

    /**
     * Serialized under the key password. Gson writes a byte array as a JSON array of numbers.
     */
    @SerializedName("password")
    private byte[] encodedPassword;

    @SerializedName("code")
    private String code;

    @SerializedName("passwordIsStrengthEnough")
    private boolean passwordIsStrengthEnough;

    @SerializedName("resendCoolDownUntil")
    private long resendCoolDownUntil;

    public StateData(byte[] encodedPassword, String code, boolean passwordIsStrengthEnough,
                     long resendCoolDownUntil) {
        Intrinsics.checkNotNullParameter(encodedPassword, "encodedPassword");
        Intrinsics.checkNotNullParameter(code, "code");
        this.encodedPassword = encodedPassword;
        this.code = code;
        this.passwordIsStrengthEnough = passwordIsStrengthEnough;
        this.resendCoolDownUntil = resendCoolDownUntil;
    }

    /**
     * Fills defaulted arguments from the bitmask i. Bit 1 gives an empty byte array, bit 2 an
     * empty code, bit 4 false and bit 8 zero. With i = 2, for example, only code becomes an empty
     * string and the other arguments pass through unchanged.
     */
    public StateData(byte[] encodedPassword, String code, boolean passwordIsStrengthEnough,
                     long resendCoolDownUntil, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? new byte[0] : encodedPassword,
                (i & 2) != 0 ? "" : code,
                (i & 4) != 0 ? false : passwordIsStrengthEnough,
                (i & 8) != 0 ? 0 : resendCoolDownUntil);
    }

    /**
     * Mask 15 sets all four bits, so the null arguments are replaced by defaults before the
     * primary constructor's null checks run.
     */
    public StateData() {
        this(null, null, false, 0, 15,
                (DefaultConstructorMarker) null);
    }

    public final String getCode() {
        return this.code;
    }

    public final byte[] getEncodedPassword() {
        return this.encodedPassword;
    }

    public final boolean getPasswordIsStrengthEnough() {
        return this.passwordIsStrengthEnough;
    }

    /**
     * Both object setters reject null with the same check as the constructor, so code and
     * encodedPassword stay non-null.
     */
    public final void setCode(String code) {
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    public final void setEncodedPassword(byte[] encodedPassword) {
        Intrinsics.checkNotNullParameter(encodedPassword, "<set-?>");
        this.encodedPassword = encodedPassword;
    }

    public final void setPasswordIsStrengthEnough(boolean passwordIsStrengthEnough) {
        this.passwordIsStrengthEnough = passwordIsStrengthEnough;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StateData)) {
            return false;
        }
        StateData stateData = (StateData) obj;
        if (!Intrinsics.areEqual(this.encodedPassword, stateData.encodedPassword)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.code, stateData.code)) {
            return false;
        }
        if (this.passwordIsStrengthEnough != stateData.passwordIsStrengthEnough) {
            return false;
        }
        return this.resendCoolDownUntil == stateData.resendCoolDownUntil;
    }

    /**
     * Folds the fields together with the multiplier 31. The boolean contributes 1 or 0, and the
     * long is hashed with Long.hashCode.
     */
    @Override
    public int hashCode() {
        int hashCode = ((Arrays.hashCode(this.encodedPassword) * 31) + this.code.hashCode()) * 31;
        boolean strongEnough = this.passwordIsStrengthEnough;
        int i = strongEnough ? 1 : 0;
        if (i != 0) {
            i = 1;
        }
        return ((hashCode + i) * 31) + Long.hashCode(this.resendCoolDownUntil);
    }

    @Override
    public String toString() {
        return "StateData(encodedPassword=" + Arrays.toString(this.encodedPassword) + ", code=" + this.code + ", passwordIsStrengthEnough=" + this.passwordIsStrengthEnough + ", resendCoolDownUntil=" + this.resendCoolDownUntil + ")";
    }
}
