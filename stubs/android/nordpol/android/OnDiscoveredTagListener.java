// Stand-in for the NFC smart-card library (nordpol, not served): hears of a tag brought near.
package nordpol.android;

import android.nfc.Tag;

public interface OnDiscoveredTagListener {
    void tagDiscovered(Tag tag);
}
