/*
 * Tests serial connections from the terminals screen under Robolectric. attachDevice builds a
 * UsbDevice by reflection and registers it with the shadow UsbManager, with or without a port
 * interface. One test fills in the serial parameters form, checks that the values are saved and
 * that text written to the session comes back on its first line; the other starts a session on a
 * device with no interface and checks it is torn down. start opens the terminals screen from the
 * drawer, and stop disconnects every session so the SessionManager singleton starts empty for the
 * next test.
 */
package com.server.auditor.ssh.client.terminals;

import static com.valmenex.termius.libtermius.wrappers.TerminalSessionHelperTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding2.SerialParametersInteractor;
import com.server.auditor.ssh.client.shared.events.ConnectionStatus;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import termcore.lib.terminal.session.TerminalSession;

@RunWith(RobolectricTestRunner.class)
public class SerialConnectParametersTest {
    private static final String DEVICE = "/dev/bus/usb/001/002";
    private SshNavigationDrawerActivity activity;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void attachDevice(boolean withSerialPort) throws Exception {
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 50);
        // With withSerialPort the single configuration holds one interface; otherwise it holds
        // none, which is the device whose port does not open.
        configuration.setInterfaces(withSerialPort ? new UsbInterface[]{new UsbInterface(0, 0, "port", 255, 0, 0)} : new UsbInterface[0]);
        // IUsbSerialReader is loaded by name and implemented with a dynamic proxy that returns
        // null from every method, so the device reports no serial number.
        Class reader = Class.forName("android.hardware.usb.IUsbSerialReader");
        Object noSerialNumber = Proxy.newProxyInstance(reader.getClassLoader(), new Class[]{reader}, (p, m, a) -> null);
        // UsbDevice's constructor is called by reflection, with parameter types listed in declared
        // order; DEVICE is also the path the serial connection later names.
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, DEVICE), ClassParameter.from(int.class, 0x0403),
                ClassParameter.from(int.class, 0x6001), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "FTDI"), ClassParameter.from(String.class, "USB serial"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(reader, noSerialNumber),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the device as connected, so the app's device lookup through UsbManager finds
        // it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    @Before
    public void start() {
        AppSettings.getInstance().setOnboardingCompleted(true);
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.terminals_item, 0);
        // Runs the drawer's fragment transaction now, so TerminalsFragment is in content_frame
        // when the tests look it up.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @After
    public void stop() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    private static String line(int id) {
        // Fully qualified because the imported TerminalSession is another type; returns an empty
        // string while no session exists, so await keeps polling instead of throwing.
        vt.terminal.core.session.TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
        return session == null ? "" : session.getEmulator().getLine(0);
    }

    @Test
    public void savedParametersOpenASerialSessionThatEchoes() throws Exception {
        attachDevice(true);
        TerminalsFragment terminals = (TerminalsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Invokes the serial_connect action directly through the fragment's handler with a
        // RoboMenuItem, without building an options menu.
        terminals.onOptionsItemSelected(new RoboMenuItem(R.id.serial_connect));
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        // With a device attached, the connect button is enabled and the baud rate field starts at
        // 9600.
        assertTrue(activity.findViewById(R.id.connect_via_serial).isEnabled());
        assertEquals("9600", ((AutoCompleteTextView) activity.findViewById(R.id.baud_rate_input_field)).getText().toString());
        ((AutoCompleteTextView) activity.findViewById(R.id.baud_rate_input_field)).setText("115200");
        // Picks two stop bits; after connecting, both changed values must be saved in the
        // insensitive repository, 115200 and 2.
        activity.findViewById(R.id.two_stop_data_bits).performClick();
        activity.findViewById(R.id.connect_via_serial).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        InsensitiveKeyValueRepository settings = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        assertEquals(115200, settings.getInt(SerialParametersInteractor.BAUD_RATE, 0));
        assertEquals(2, settings.getInt(SerialParametersInteractor.STOP_BITS, 0));
        // The new session is the first active terminal connection; its long id is narrowed to int
        // for SessionManager lookups.
        ActiveConnection serial = SessionManager.getInstance().getActiveTerminalConnection().get(0);
        assertEquals(ConnectionType.serial, serial.getType());
        int id = (int) serial.getId();
        // The port must be open before writing, or the text would have nowhere to go.
        await("the port is open", () -> serial.getConnectionStatus() == ConnectionStatus.success);
        ((TerminalSession) SessionManager.getInstance().getTerminalSession(id)).write("ping");
        // The written text must come back on row 0, read through line so a missing session simply
        // reads as empty.
        await("the port echoes", () -> line(id).equals("ping"));
    }

    @Test
    public void aDeviceWhosePortDoesNotOpenFailsTheSession() throws Exception {
        attachDevice(false);
        Connection connection = new Connection(DEVICE, ConnectionType.serial);
        // Builds the serial connection directly for DEVICE at 9600 baud, skipping the form.
        connection.setSerialProperties(new SerialProperties(DEVICE, 9600, 8, 1, 0, 0));
        int id = new TerminalsNavigator(activity).startSession(connection);

        // Waits until no active connection exists for the id, then checks the id has also left the
        // terminal session ids.
        await("the session is gone", () -> SessionManager.getInstance().getActiveConnection(id) == null);
        assertFalse(SessionManager.getInstance().getTerminalSessionIds().contains(id));
    }
}
