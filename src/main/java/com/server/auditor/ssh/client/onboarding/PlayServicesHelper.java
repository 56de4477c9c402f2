/*
 * Checks with the application context whether Google Play services can be used on the device, and
 * reports each check through exactly one of the two callback methods.
 */
package com.server.auditor.ssh.client.onboarding;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.server.auditor.ssh.client.app.TermiusApplication;

public final class PlayServicesHelper {

    public interface PlayServicesCallback {
        void onPlayServicesAvailable();
        void onPlayServicesUnavailable();
    }

    private final PlayServicesCallback callback;

    public PlayServicesHelper(PlayServicesCallback callback) {
        this.callback = callback;
    }

    public final void checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Context applicationContext = TermiusApplication.getTermiusAppContext();
        int statuscode = googleApiAvailability.isGooglePlayServicesAvailable(applicationContext);
        // Zero is ConnectionResult.SUCCESS. Any other status code goes to the unavailable branch,
        // whether or not the user could resolve it.
        if (statuscode == 0) {
            callback.onPlayServicesAvailable();
        } else {
            callback.onPlayServicesUnavailable();
        }
    }
}
