// Stand-in for the NFC smart-card library (nordpol, not served): a card that exchanges APDUs.
package nordpol.android;

import java.io.IOException;

public interface IsoCard {
    byte[] transceive(byte[] command) throws IOException;

    void close() throws IOException;
}
