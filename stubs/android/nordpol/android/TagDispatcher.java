// Stand-in for the NFC smart-card library (nordpol, not served): reports the NFC state and hands
// a tag carried by an intent to the listener.
package nordpol.android;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

public final class TagDispatcher {
    public enum NfcStatus {
        AVAILABLE_ENABLED, AVAILABLE_DISABLED, NOT_AVAILABLE
    }

    private final Activity activity;
    private final OnDiscoveredTagListener listener;

    private TagDispatcher(Activity activity, OnDiscoveredTagListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static TagDispatcher get(Activity activity, OnDiscoveredTagListener listener,
                                    boolean handleUnavailableNfc, boolean disableSounds,
                                    boolean dispatchOnUiThread, boolean broadcomWorkaround,
                                    boolean noReaderMode) {
        return new TagDispatcher(activity, listener);
    }

    /**
     * Only reports the adapter's state, unlike nordpol, which also turns on reader mode or
     * foreground dispatch; here tags arrive only through interceptIntent.
     */
    public NfcStatus enableExclusiveNfc() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) return NfcStatus.NOT_AVAILABLE;
        return adapter.isEnabled() ? NfcStatus.AVAILABLE_ENABLED : NfcStatus.AVAILABLE_DISABLED;
    }

    public void disableExclusiveNfc() {
    }

    public boolean interceptIntent(Intent intent) {
        Tag tag = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) return false;
        listener.tagDiscovered(tag);
        return true;
    }
}
