/*
 * Stand-in for a YubiKey (a device, not had here): its OATH applet over ISO 7816 APDUs, holding
 * TOTP accounts, each a name and a secret. It answers SELECT with its version and name (no
 * access code set, so it is unlocked) and CALCULATE ALL with each account's truncated
 * HMAC-SHA1 of the challenge it is sent, as RFC 6238 computes a code for a time step.
 */
package yubikeydevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YubiKeyStandIn {
    private static final byte[] OATH_AID = {(byte) 0xa0, 0x00, 0x00, 0x05, 0x27, 0x21, 0x01};
    private static final int DIGITS = 6;

    private final Map<String, byte[]> accounts = new LinkedHashMap<>();
    private boolean selected;

    public void addAccount(String name, byte[] secret) {
        accounts.put(name, secret);
    }

    public byte[] transceive(byte[] apdu) {
        int instruction = apdu[1] & 0xff;
        if (instruction == 0xa4 && (apdu[2] & 0xff) == 0x04) {
            selected = Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + apdu[4]), OATH_AID);
            if (!selected) return status(0x6a82);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            tlv(reply, 0x79, new byte[]{4, 3, 0});
            tlv(reply, 0x71, "standin1".getBytes(StandardCharsets.US_ASCII));
            return ok(reply);
        }
        if (instruction == 0xa4 && selected && apdu[5] == 0x74) {
            byte[] challenge = Arrays.copyOfRange(apdu, 7, 7 + apdu[6]);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (Map.Entry<String, byte[]> account : accounts.entrySet()) {
                tlv(reply, 0x71, account.getKey().getBytes(StandardCharsets.UTF_8));
                tlv(reply, 0x76, truncate(hmac(account.getValue(), challenge)));
            }
            return ok(reply);
        }
        return status(0x6d00);
    }

    /** RFC 4226 dynamic truncation: digit count, then four bytes. */
    private static byte[] truncate(byte[] hash) {
        int offset = hash[hash.length - 1] & 0x0f;
        byte[] value = new byte[5];
        value[0] = DIGITS;
        System.arraycopy(hash, offset, value, 1, 4);
        value[1] &= 0x7f;
        return value;
    }

    private static byte[] hmac(byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] ok(ByteArrayOutputStream reply) {
        reply.write(0x90);
        reply.write(0x00);
        return reply.toByteArray();
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
