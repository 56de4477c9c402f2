// Stand-in for the NFC smart-card library (nordpol, not served): an ISO-DEP tag as an IsoCard,
// through the platform's IsoDep.
package nordpol.android;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

public final class AndroidCard implements IsoCard {
    private final IsoDep isoDep;

    private AndroidCard(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public static AndroidCard get(Tag tag) throws IOException {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) throw new IOException("Not an ISO-DEP tag");
        isoDep.connect();
        return new AndroidCard(isoDep);
    }

    @Override
    public byte[] transceive(byte[] command) throws IOException {
        return isoDep.transceive(command);
    }

    @Override
    public void close() throws IOException {
        isoDep.close();
    }
}
