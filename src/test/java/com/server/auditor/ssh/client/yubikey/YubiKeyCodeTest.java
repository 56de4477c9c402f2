package com.server.auditor.ssh.client.yubikey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.valmenex.termius.libtermius.wrappers.InfoActivityController;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import yubikeydevice.YubiKeyStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYubiKeyIsoDep.class)
public class YubiKeyCodeTest {
    private static final byte[] SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
    /**
     * Technology codes placed in the mock tag's technology list.
     */
    private static final int NFC_A = 1;
    private static final int ISO_DEP = 3;

    /** The keyboard-interactive prompt of a connection asking for a one-time code. */
    private static ActivityController<KeyboardInteractiveRequestActivity> prompt() {
        new InfoActivityController(RuntimeEnvironment.getApplication()).show(
                KeyboardInteractiveRequestActivity.ACTION_PROMPT_KEYBOARD_INTERACTIVE,
                new Connection("127.0.0.1", ConnectionType.ssh), 1, "Verification code:", true,
                new ResultReceiver(null), null);
        // show only starts the activity. The started intent is picked up here so Robolectric can
        // build the prompt with it and run its lifecycle through setup.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, intent).setup();
    }

    /** A tag brought to the phone, with these technologies. */
    private static Intent tag(int tech) {
        // createMockTag is not public API, so it is called by reflection with id bytes 1 2 3 4,
        // one technology, an empty extras bundle for that technology and 0 as the last argument.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{tech}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
        return new Intent(KeyboardInteractiveRequestActivity.NFC_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** RFC 6238 for the time step the app reads: seconds plus 10, over 30. */
    private static String totp(long millis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        // The counter is whole seconds plus 10, divided by 30, written as 8 big-endian bytes. At
        // 65 000 ms that is (65 + 10) / 30 = 2.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong((millis / 1000 + 10) / 30).array());
        // The low four bits of the last byte pick an offset from 0 to 15, so the four bytes read
        // stay inside the 20-byte HMAC-SHA1 output.
        int offset = hash[hash.length - 1] & 0x0f;
        // Clearing the sign bit keeps the number non-negative before the last six decimal digits
        // are taken.
        int number = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1_000_000;
        // Pads to six digits, so 4321 becomes 004321.
        return String.format("%06d", number);
    }

    @Test
    public void aYubiKeyBroughtToThePromptFillsInItsCode() throws Exception {
        // The static device must be set before the tag arrives, because the shadow reads it on
        // each transceive.
        ShadowYubiKeyIsoDep.device = new YubiKeyStandIn();
        ShadowYubiKeyIsoDep.device.addAccount("alice@example.com", SECRET);
        ActivityController<KeyboardInteractiveRequestActivity> controller = prompt();

        // This code is computed before the tag is delivered, and the second one after, so together
        // they bracket the moment the app read the clock.
        String before = totp(System.currentTimeMillis());
        controller.newIntent(tag(ISO_DEP));
        shadowOf(Looper.getMainLooper()).idle();

        // The app reads the real clock; a new 30-second step may begin meanwhile.
        String code = ((EditText) controller.get().findViewById(R.id.password_edit_text)).getText().toString();
        // The filled-in code is the failure message, so a failure shows what the app entered.
        assertTrue(code, List.of(before, totp(System.currentTimeMillis())).contains(code));
    }

    @Test
    public void aTagThatIsNoSmartCardFillsInNothing() throws Exception {
        ActivityController<KeyboardInteractiveRequestActivity> controller = prompt();

        controller.newIntent(tag(NFC_A));
        shadowOf(Looper.getMainLooper()).idle();

        // Without ISO-DEP the field stays empty and the only feedback is the tag error toast.
        assertEquals("", ((EditText) controller.get().findViewById(R.id.password_edit_text)).getText().toString());
        assertEquals(controller.get().getString(R.string.tag_error), ShadowToast.getTextOfLatestToast());
    }
}
