// Stand-in for Google's SafetyNet reCAPTCHA service (play-services-safetynet needs Google Play
// services on the device, which Robolectric has not; its task never completes there).
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
