/*
 * Talks to the OATH applet through an IsoCard in command-reply pairs, and each reply ends in two
 * status bytes where 0x9000 means success. The constructor selects the applet and reads three tags
 * from its reply: a version, a name that becomes the KeyManager key, and a challenge whose
 * presence marks the applet as locked. unlock answers that challenge with an HMAC-SHA1 of the
 * stored secret and then clears it. calculateCodes sends a time step and turns each returned code
 * into a map.
 */
package com.server.auditor.ssh.client.yubikey;

import com.server.auditor.ssh.client.yubikey.exceptions.AppletMissingException;
import com.server.auditor.ssh.client.yubikey.exceptions.AppletSelectException;
import com.server.auditor.ssh.client.yubikey.exceptions.PasswordMissingException;
import com.server.auditor.ssh.client.yubikey.exceptions.UnsupportedAppletException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nordpol.android.IsoCard;

/** A YubiKey's OATH applet: unlocks it with a stored secret and reads its TOTP codes. */
public class YubiKeyDevice {
    /**
     * Sent once, by the constructor; the reply bytes before the status are read as tags.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xa4, 0x04, 0x00, 0x07,
            (byte) 0xa0, 0x00, 0x00, 0x05, 0x27, 0x21, 0x01};
    private static final byte TAG_NAME = 0x71;
    private static final byte TAG_CHALLENGE = 0x74;
    private static final byte TAG_RESPONSE = 0x75;
    private static final byte TAG_TRUNCATED = 0x76;
    private static final byte TAG_VERSION = 0x79;

    private final KeyManager keyManager;
    private final IsoCard card;
    private final byte[] deviceId;
    /**
     * Non-null only while the applet waits for an answer; unlock sets it to null after a
     * successful reply.
     */
    private byte[] challenge;

    public YubiKeyDevice(KeyManager keyManager, IsoCard card) throws IOException {
        this.keyManager = keyManager;
        this.card = card;
        byte[] reply = card.transceive(SELECT);
        int status = status(reply);
        if (status == 0x6a82) throw new AppletMissingException("OATH applet missing");
        if (status != 0x9000) throw new AppletSelectException("OATH select failed: " + Integer.toHexString(status));
        Map<Byte, byte[]> tags = parse(reply, reply.length - 2);
        byte[] version = tags.get(TAG_VERSION);
        // Checks only the first version byte; a reply without a version tag also fails here.
        if (version == null || version[0] < 2) throw new UnsupportedAppletException("Unsupported OATH applet");
        deviceId = tags.get(TAG_NAME);
        challenge = tags.get(TAG_CHALLENGE);
    }

    public boolean isLocked() {
        return challenge != null;
    }

    /** Answers the applet's challenge with the stored secret. */
    public void unlock() throws IOException {
        byte[] secret = keyManager.getSecret(deviceId);
        if (secret == null) throw new PasswordMissingException(deviceId, true);
        byte[] ownChallenge = new byte[8];
        new SecureRandom().nextBytes(ownChallenge);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        tlv(data, TAG_RESPONSE, hmac(secret, challenge));
        tlv(data, TAG_CHALLENGE, ownChallenge);
        // A non-success status is reported the same way as a missing secret, with passwordRequired
        // set to true.
        if (status(send((byte) 0xa3, (byte) 0x00, data.toByteArray())) != 0x9000) {
            throw new PasswordMissingException(deviceId, true);
        }
        challenge = null;
    }

    /** The TOTP codes for the time step, each with its account name under "label". */
    public List<Map<String, String>> calculateCodes(long timeStep) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The time step as eight big-endian bytes; for example, 1 becomes seven zero bytes
        // followed by 0x01.
        tlv(data, TAG_CHALLENGE, ByteBuffer.allocate(8).putLong(timeStep).array());
        byte[] reply = send((byte) 0xa4, (byte) 0x01, data.toByteArray());
        if (status(reply) != 0x9000) throw new IOException("OATH calculate failed");
        List<Map<String, String>> codes = new ArrayList<>();
        // Carries the latest name tag over to the codes that follow it; a code that comes before
        // any name gets a null label.
        String label = null;
        for (int i = 0; i < reply.length - 2; ) {
            byte tag = reply[i];
            int length = reply[i + 1] & 0xff;
            byte[] value = Arrays.copyOfRange(reply, i + 2, i + 2 + length);
            i += 2 + length;
            if (tag == TAG_NAME) {
                label = new String(value, StandardCharsets.UTF_8);
            } else if (tag == TAG_TRUNCATED && length == 5) {
                int digits = value[0];
                // Bytes 1 to 4 are read as a big-endian int, the sign bit is masked off, and the
                // result is cut to the digit count. For 0x12345678 with 6 digits, 305419896 mod
                // 1000000 gives 419896, and 0x80000001 gives 1.
                long number = (ByteBuffer.wrap(value, 1, 4).getInt() & 0x7fffffffL) % (long) Math.pow(10, digits);
                Map<String, String> code = new HashMap<>();
                code.put("label", label);
                // Zero-padded to the digit count, so 42 with 6 digits prints as "000042".
                code.put("code", String.format("%0" + digits + "d", number));
                codes.add(code);
            }
        }
        return codes;
    }

    public void close() throws IOException {
        card.close();
    }

    /** Sends a command and gathers a reply that comes in parts (status 61xx). */
    private byte[] send(byte instruction, byte p2, byte[] data) throws IOException {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        // A five-byte header: class 0, the instruction, 0, p2, and the data length cast to one
        // byte.
        command.write(new byte[]{0x00, instruction, 0x00, p2, (byte) data.length}, 0, 5);
        command.write(data, 0, data.length);
        byte[] reply = card.transceive(command.toByteArray());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // While the first status byte is 0x61, the reply's data is kept without its status and the
        // fixed four-byte command fetches the next part.
        while ((reply[reply.length - 2] & 0xff) == 0x61) {
            all.write(reply, 0, reply.length - 2);
            reply = card.transceive(new byte[]{0x00, (byte) 0xa5, 0x00, 0x00});
        }
        // The last part is kept whole, so status() on the result reads the status of the final
        // reply.
        all.write(reply, 0, reply.length);
        return all.toByteArray();
    }

    private static int status(byte[] reply) {
        // The & 0xff masks stop sign extension, so bytes 0x90 and 0x00 give 0x9000 rather than a
        // negative number.
        return ((reply[reply.length - 2] & 0xff) << 8) | (reply[reply.length - 1] & 0xff);
    }

    private static Map<Byte, byte[]> parse(byte[] data, int end) {
        Map<Byte, byte[]> tags = new HashMap<>();
        // Each entry is one tag byte, one unsigned length byte and that many value bytes; a tag
        // seen twice keeps its last value.
        for (int i = 0; i + 1 < end; ) {
            int length = data[i + 1] & 0xff;
            tags.put(data[i], Arrays.copyOfRange(data, i + 2, i + 2 + length));
            i += 2 + length;
        }
        return tags;
    }

    private static void tlv(ByteArrayOutputStream out, byte tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] hmac(byte[] key, byte[] message) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            // Wraps a missing algorithm or a bad key as IOException, the checked type that unlock
            // already declares.
            throw new IOException(e);
        }
    }
}
