/*
 * Runs a connection prompt screen: the launching intent's action picks which dialog the view
 * manager shows, and each user answer goes back to the requester through the ResultReceiver from
 * the intent extras, as an integer code plus an optional Bundle. getParams builds the shared
 * ConnectionDialogInfo and dispatches to one show method, which installs a ButtonClickListener;
 * most positive answers then switch to the progress layout until the next intent arrives through
 * onNewIntent. YubiKey one-time codes arrive over NFC, either as an NDEF payload parsed directly
 * or as a tag handled by TagDispatcher, or over USB through OathDevice. Either way
 * useCodesFromYubiKey fills the field or offers a choice. The USB detach receiver is registered in
 * onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.yubikey.KeyManager;
import com.server.auditor.ssh.client.yubikey.NfcDisabledDialog;
import com.server.auditor.ssh.client.yubikey.NfcEnabledDialog;
import com.server.auditor.ssh.client.yubikey.NfcNotAvailableDialog;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;
import com.server.auditor.ssh.client.yubikey.YubiKeyDevice;
import com.server.auditor.ssh.client.yubikey.YubiKeyListener;
import com.server.auditor.ssh.client.yubikey.exceptions.AppletMissingException;
import com.server.auditor.ssh.client.yubikey.exceptions.AppletSelectException;
import com.server.auditor.ssh.client.yubikey.exceptions.PasswordMissingException;
import com.server.auditor.ssh.client.yubikey.exceptions.UnsupportedAppletException;
import com.server.auditor.ssh.client.yubikey.usb.OathDevice;
import com.server.auditor.ssh.client.yubikey.usb.UsbConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import nordpol.android.TagDispatcher;

/**
 * Acts as its own YubiKeyListener and NFC tag listener, so the codes read from hardware land back
 * in this activity.
 */
public class KeyboardInteractiveRequestActivity extends AppCompatActivity implements YubiKeyListener, nordpol.android.OnDiscoveredTagListener {

    /**
     * Name of the private SharedPreferences file that backs the KeyManager created in onCreate.
     */
    private static final String NEO_STORE = "NEO_STORE";

    /**
     * Static flag that other code can read: it is true from onCreate until onDestroy of the last
     * instance.
     */
    public static boolean sIsOpened;
    public static final int SHOW_PASS_REQUEST_CODE = 100;

    public static final String ACTION_PROMPT_HOST_CHAIN = "action_prompt_host_chain";
    public static final String ACTION_PROMPT_CONNECTION_TYPE = "action_prompt_connection_type";
    public static final String ACTION_PROMPT_KEYBOARD_INTERACTIVE = "action_prompt_keyboard_interactive";

    public static final String ACTION_PROMPT_USERNAME = "action_prompt_username";
    public static final String ACTION_PROMPT_YES_NO = "action_prompt_yes_no";
    public static final String ACTION_PROMPT_PASSWORD = "action_prompt_password";
    public static final String ACTION_PROMPT_PASSPHRASE = "action_prompt_passphrase";
    public static final String ACTION_SIMPLY_BRING_TO_FRONT = "action_simply_bring_to_front";
    public static final String ACTION_SUCCESS = "action_success";
    public static final String ACTION_FAILED = "action_failed";
    public static final String ACTION_SHOW_CONNECTION_LOGS = "show_connection_logs";

    /**
     * Static dialog info that getParams uses in place of the bundle's when the intent carries no
     * Connection.
     */
    public static ConnectionDialogInfo sDialogInfo;

    public static final String IS_TERMINAL_SESSION = "isTerminalSession";
    public static final String HOST_CHAIN_SESSION_ID = "hostChainSessionId";

    public static final String EXTRA_CONNECTION = "extra_host_id";
    public static final String CHAINING_HOST = "chaining_host";
    public static final String EXTRA_SESSION_ID = "extra_session_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RESULT_HANDLER = "handler";

    public static final String CANCELED_BY_USER_MESSAGE = "Canceled by user";

    public static final String NFC_DISCOVERED = "android.nfc.action.TECH_DISCOVERED";
    public static final String NFC_PAYLOAD_SPLIT_SYMBOL = "/";
    public static final String NFC_SHARP_PREFIX = "#";

    private KeyboardInteractiveRequestViewManager mViewManager;
    private ConnectionDialogInfo mConnectionDialogInfo;

    /**
     * Recorded in onCreate; nothing in this class reads it.
     */
    private long mStartTimestamp;

    private boolean mIsNfcEnabled = false;
    private boolean mIsNfcAvailable = false;

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private YubiKeyListener mTotpListener;
    private KeyManager mKeyManager;
    private UsbDevice mConnectedUsbDevice;
    private TagDispatcher mTagDispatcher;

    private BroadcastReceiver mUsbDetachReciever;
    private UsbManager mUsbManager;

    /**
     * Makes onResume pass the launching intent to TagDispatcher once, so a tag that started the
     * activity is read on the first resume only.
     */
    private boolean mReadOnResume = true;

    /**
     * Closes the screen without an exit animation and then reports the outcome: 9 when the user
     * cancelled, 7 otherwise. finish() only schedules the teardown, so mConnectionDialogInfo is
     * still usable for the send that follows.
     */
    private void closeDialog(final boolean isCanceledByUser) {
        mViewManager.hideKeyboard(isCanceledByUser, mConnectionDialogInfo.isTerminalSession);
        finish();
        overridePendingTransition(0, 0);

        if (isCanceledByUser) {
            mConnectionDialogInfo.resultReceiver.send(9, null);
        } else {
            mConnectionDialogInfo.resultReceiver.send(7, null);
        }

    }

    /**
     * Only SHOW_PASS_REQUEST_CODE is handled: RESULT_OK reveals the typed characters and
     * RESULT_CANCELED keeps them masked. Any other code, or any other result, leaves the field as
     * it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHOW_PASS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mViewManager.showRealLetters();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                mViewManager.stayPointsInsteadLetters();
            }
        }
    }

    /**
     * Turns an intent into mConnectionDialogInfo and shows the matching dialog. A null intent or a
     * null extras Bundle is reported and ignored, so the current dialog stays on screen.
     */
    private void getParams(Intent intent) {
        timber.log.Timber.d("--- getParams: " + intent);
        if (intent == null) {
            Exception exception = new NullPointerException("Intent can't be null.");
            CrashReporter.INSTANCE.reportException(exception);
            return;
        }

        // These actions carry no prompt, so an instance started by one of them finishes at once.
        if (ACTION_SIMPLY_BRING_TO_FRONT.equals(intent.getAction()) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) ||
                android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            finish();
        } else {
            final Bundle extras = intent.getExtras();

            if (extras == null) {
                NullPointerException exception = new NullPointerException("Bundle can't be null. Action = " + getIntent().getAction());
                CrashReporter.INSTANCE.reportException(exception);
                return;
            }

            final String action = intent.getAction();
            final String message = extras.getString(EXTRA_MESSAGE, "");
            final boolean isTerminalSession = extras.getBoolean(IS_TERMINAL_SESSION, false);
            // A chained session is marked by any HOST_CHAIN_SESSION_ID other than the -1 default;
            // for example, passing 0 still makes the dialog nested.
            final boolean isNested = extras.getInt(HOST_CHAIN_SESSION_ID, -1) != -1;

            final Connection connection = extras.getParcelable(EXTRA_CONNECTION);
            final int sessionId = extras.getInt(EXTRA_SESSION_ID, -1);
            final ResultReceiver resultReceiver = extras.getParcelable(EXTRA_RESULT_HANDLER);
            final HostAppModel hostAppModel = extras.getParcelable(CHAINING_HOST);

            mConnectionDialogInfo = new ConnectionDialogInfo(connection, sessionId, hostAppModel, action, message, isTerminalSession, isNested, resultReceiver);

            // A Bundle without a Connection is reported and the static sDialogInfo takes over,
            // which means this dialog reports to that info's resultReceiver and not to the one
            // just read.
            if (connection == null) {
                Exception exception = new NullPointerException("Bundle is corrupted; \nBundle = " + extras + "\n DialogInfo = " + mConnectionDialogInfo);
                CrashReporter.INSTANCE.reportException(exception);
                mConnectionDialogInfo = sDialogInfo;
            }

            mViewManager.setDialogInfo(mConnectionDialogInfo);

            // A success for a non-nested session shows the connected state for 1000 ms and then
            // closes with code 7. A nested success matches no branch here, so the current dialog
            // stays visible.
            if (ACTION_SUCCESS.equals(mConnectionDialogInfo.action) && !mConnectionDialogInfo.isNested) {
                mViewManager.showConnected();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog(false);
                    }
                }, 1000);
            } else if (ACTION_PROMPT_CONNECTION_TYPE.equals(mConnectionDialogInfo.action)) {
                showConnectionType();
            } else if (ACTION_PROMPT_HOST_CHAIN.equals(mConnectionDialogInfo.action)) {
                showProgressLayout();
            } else if (ACTION_PROMPT_USERNAME.equals(mConnectionDialogInfo.action)) {
                showPromptUsername();
            } else if (ACTION_PROMPT_PASSWORD.equals(mConnectionDialogInfo.action)) {
                showPromptPassword();
            } else if (ACTION_PROMPT_PASSPHRASE.equals(mConnectionDialogInfo.action)) {
                showPromptPassphrase();
            } else if (ACTION_PROMPT_KEYBOARD_INTERACTIVE.equals(mConnectionDialogInfo.action)) {
                showKeyboardInteractive();
            } else if (ACTION_PROMPT_YES_NO.equals(mConnectionDialogInfo.action)) {
                showPromptYesNo();
            } else if (ACTION_FAILED.equals(mConnectionDialogInfo.action)) {
                onFailed();
            } else if (ACTION_SHOW_CONNECTION_LOGS.equals(mConnectionDialogInfo.action)) {
                showErrorLogs();
            } else if (ACTION_SUCCESS.equals(mConnectionDialogInfo.action) && !mConnectionDialogInfo.isNested) {
                closeDialog(false);
            }
        }
    }

    private void initViewManager() {
        mViewManager = new KeyboardInteractiveRequestViewManager(this, getLayoutInflater());
    }

    /**
     * A failure with no message, or one cancelled by the user, closes quietly with code 7. Any
     * other message opens the error log view, where the user must act.
     */
    private void onFailed() {
        if (mConnectionDialogInfo.message == null ||
            mConnectionDialogInfo.message.isEmpty() ||
            mConnectionDialogInfo.message.equals(CANCELED_BY_USER_MESSAGE)) {

            closeDialog(false);
        } else {
            showErrorLogs();
        }
    }

    /**
     * Each choice sends code 10 with the enum name under "connection_type" and then shows
     * progress. Mosh is sent as ssh plus a "use_mosh" flag. A view id that matches no case keeps
     * the ssh default.
     */
    private void showConnectionType() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Detaches the cancel listener first, so dismissing the dialog after a choice does
                // not count as a user cancel.
                mViewManager.dismissCancelListener();
                ConnectionType connectionType = ConnectionType.ssh;

                switch (view.getId()) {
                    case R.id.ssh_layout:
                        connectionType = ConnectionType.ssh;
                        break;
                    case R.id.mosh_layout:
                        connectionType = ConnectionType.ssh;
                        bundle.putBoolean("use_mosh", true);
                        break;
                    case R.id.telnet_layout:
                        connectionType = ConnectionType.telnet;
                        break;
                }

                bundle.putString("connection_type", connectionType.name());
                mConnectionDialogInfo.resultReceiver.send(10, bundle);
                showProgressLayout();
            }
        };

        mViewManager.showConnectionType(onClickListener);
    }

    /**
     * Positive closes with code 7. Negative sends code 6 with the failed session id and keeps the
     * screen open in progress mode, waiting for the requester's next intent.
     */
    private void showErrorLogs() {
        ButtonClickListener<Void> buttonClickListener = new ButtonClickListener<Void>() {
            @Override
            public void onPositiveClick(Void data) {
                closeDialog(false);
            }

            @Override
            public void onNegativeClick() {
                Bundle bundle = new Bundle();
                bundle.putInt("failed_session_id", mConnectionDialogInfo.sessionId);
                mConnectionDialogInfo.resultReceiver.send(6, bundle);
                showProgressLayout();
            }
        };

        mViewManager.showErrorLogs(buttonClickListener);
    }

    /**
     * The typed answer goes out as code 8 under "password", followed by code 1 with no data. The
     * requester therefore sees the answer before the follow-up signal.
     */
    private void showKeyboardInteractive() {
        ButtonClickListener<String> buttonClickListener = new ButtonClickListener<String>() {
            @Override
            public void onPositiveClick(String data) {
                Bundle bundle = new Bundle();
                bundle.putString("password", data);
                mConnectionDialogInfo.resultReceiver.send(8, bundle);
                mConnectionDialogInfo.resultReceiver.send(1, null);
                showProgressLayout();
            }

            @Override
            public void onNegativeClick() {
                closeDialog(true);
            }
        };

        mViewManager.showKeyboardInteractive(buttonClickListener);
    }

    /**
     * Progress offers cancel only: the positive button does nothing and the negative one closes
     * with code 9.
     */
    private void showProgressLayout() {
        ButtonClickListener<Void> buttonClickListener = new ButtonClickListener<Void>() {
            @Override
            public void onPositiveClick(Void data) {
            }

            @Override
            public void onNegativeClick() {
                closeDialog(true);
            }
        };

        mViewManager.showProgress(buttonClickListener);
    }

    /**
     * Sends the passphrase as code 4 and waits in progress mode. Cancel closes with code 9.
     */
    private void showPromptPassphrase() {
        ButtonClickListener<String> buttonClickListener = new ButtonClickListener<String>() {
            @Override
            public void onPositiveClick(String data) {
                Bundle bundle = new Bundle();
                bundle.putString("passphrase", data);
                mConnectionDialogInfo.resultReceiver.send(4, bundle);
                showProgressLayout();
            }

            @Override
            public void onNegativeClick() {
                closeDialog(true);
            }
        };

        mViewManager.showPromptPassphrase(buttonClickListener);
    }

    /**
     * Same two-step reply as keyboard-interactive, but the password travels under code 3 before
     * code 1.
     */
    private void showPromptPassword() {
        ButtonClickListener<String> buttonClickListener = new ButtonClickListener<String>() {
            @Override
            public void onPositiveClick(String data) {
                Bundle bundle = new Bundle();
                bundle.putString("password", data);
                mConnectionDialogInfo.resultReceiver.send(3, bundle);
                mConnectionDialogInfo.resultReceiver.send(1, null);
                showProgressLayout();
            }

            @Override
            public void onNegativeClick() {
                closeDialog(true);
            }
        };

        mViewManager.showPromptPassword(buttonClickListener);
    }

    /**
     * The chosen identity is sent as a Parcelable under "identity" with code 5.
     */
    private void showPromptUsername() {
        ButtonClickListener<Parcelable> buttonClickListener = new ButtonClickListener<Parcelable>() {
            @Override
            public void onPositiveClick(Parcelable data) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("identity", data);
                mConnectionDialogInfo.resultReceiver.send(5, bundle);
                showProgressLayout();
            }

            @Override
            public void onNegativeClick() {
                closeDialog(true);
            }
        };

        mViewManager.showPromptUsername(buttonClickListener);
    }

    /**
     * Yes sends code 1 and waits. No sends code 2, and closeDialog then also sends 9, so the
     * receiver gets both codes in that order.
     */
    private void showPromptYesNo() {
        ButtonClickListener<Void> buttonClickListener = new ButtonClickListener<Void>() {
            @Override
            public void onPositiveClick(Void data) {
                mConnectionDialogInfo.resultReceiver.send(1, null);
                showProgressLayout();
            }

            @Override
            public void onNegativeClick() {
                mConnectionDialogInfo.resultReceiver.send(2, null);
                closeDialog(true);
            }
        };

        mViewManager.showPromptYesNo(buttonClickListener);
    }

    /**
     * Each map is expected to hold "code" and, when there are several entries, "label". With no
     * entries nothing happens. With exactly one, its code fills the field directly. With two or
     * more, the user picks from a list where each label is shown as the issuer.
     */
    private void useCodesFromYubiKey(final List<Map<String, String>> codes) {

        final int codesCount = codes.size();
        final ArrayList<YubiKeyCode> yubikeysList = new ArrayList<>();

        if (codesCount == 0) {
            timber.log.Timber.d("YubiKey is not contains auth data");
            return;
        }

        if (codesCount == 1) {
            Map<String, String> codeData = codes.get(0);
            String code = codeData.get("code");
            mViewManager.applyCodeFromYubiKey(code);
            return;
        }

        for (int i = 0; i < codes.size(); i++) {
            Map<String, String> codeData = codes.get(i);
            String code = codeData.get("code");
            String issuer = codeData.get("label");
            YubiKeyCode yubiKeyCode = new YubiKeyCode(code, issuer);
            yubikeysList.add(yubiKeyCode);
        }

        mViewManager.showYubiKeysRecyclerView(yubikeysList);
    }

    /**
     * Unlocks the device if needed and passes it to mTotpListener, which computes and applies the
     * codes. Any failure is only printed, so the UI stays unchanged.
     */
    private void useOath(OathDevice oathDevice) {
        try {
            if (oathDevice.isLocked()) {
                oathDevice.unlock();
            }
            mTotpListener.onYubiKeyNeo(oathDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the USB device through UsbConnector and wraps it in an OathDevice backed by the shared
     * KeyManager. The caller must already hold USB permission for the device.
     */
    private void useUsbDevice(UsbDevice usbDevice) {
        try {
            UsbConnector.Companion connector = UsbConnector.Companion;
            OathDevice oathDevice = new OathDevice(mKeyManager, connector.open(mUsbManager, usbDevice));
            useOath(oathDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getParams runs before mKeyManager and mTagDispatcher exist, so no prompt path it starts may
     * rely on them straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.sIsOpened = true;
        super.onCreate(savedInstanceState);
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        initViewManager();
        getParams(getIntent());

        mStartTimestamp = System.currentTimeMillis();

        mTotpListener = this;
        SharedPreferences preferences = getSharedPreferences(NEO_STORE, Activity.MODE_PRIVATE);
        mKeyManager = new KeyManager(preferences);

        mTagDispatcher = TagDispatcher.get(this, this, false, false, true, false, true);

        // Forgets the remembered USB device once any device is detached. tryGetCodesAgain will
        // then search the device list again.
        mUsbDetachReciever = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED) && mConnectedUsbDevice != null) {
                    mConnectedUsbDevice = null;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbDetachReciever, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag before teardown and unregisters the receiver added in onCreate.
        this.sIsOpened = false;
        super.onDestroy();
        unregisterReceiver(mUsbDetachReciever);
    }

    /**
     * Intents delivered to the running instance: NFC tech discoveries and USB attachments feed the
     * YubiKey flow, a bring-to-front does nothing, and anything else is treated as a new prompt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (NFC_DISCOVERED.equals(intent.getAction())) {
            // In PAM YubiKey mode the code is read straight from the first NDEF message rather
            // than through the OATH applet.
            if (mViewManager.isPAMYubikey()) {
                Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (rawMessages == null || rawMessages.length == 0) {
                    return;
                }
                NdefMessage message = (NdefMessage) rawMessages[0];
                byte[] b = message.toByteArray();
                // Each byte is widened to a char one-to-one, so only ASCII payload bytes keep
                // their meaning.
                char[] chars = new char[b.length];
                for (int i = 0; i < b.length; i++) {
                    chars[i] = (char) b[i];
                }
                String string = String.copyValueOf(chars);
                // The code is the last "/"-separated segment with one leading "#" removed. For
                // example, a payload ending in "x/#123456" yields "123456".
                String[] array = string.split(NFC_PAYLOAD_SPLIT_SYMBOL);
                String code = array[array.length - 1];
                if (code.startsWith(NFC_SHARP_PREFIX)) {
                    code = code.replaceFirst(NFC_SHARP_PREFIX, "");
                }

                mViewManager.applyCodeFromYubiKey(code);
            } else {
                mTagDispatcher.interceptIntent(intent);
            }
        } else if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            // The device is remembered even without permission, so tryGetCodesAgain can use it
            // after the user grants access.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            mConnectedUsbDevice = usbDevice;
            if (usbDevice != null) {
                // With permission already held, codes are read immediately unless in PAM mode.
                // Otherwise the system asks the user, and the answer is broadcast to the
                // ACTION_USB_PERMISSION intent restricted to this package.
                if (mUsbManager.hasPermission(usbDevice)) {
                    if (!mViewManager.isPAMYubikey()) {
                        useUsbDevice(mConnectedUsbDevice);
                    }
                } else {
                    Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
                    permissionIntent.setPackage(getPackageName());
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, permissionIntent, PendingIntent.FLAG_MUTABLE);
                    mUsbManager.requestPermission(mConnectedUsbDevice, mPermissionIntent);
                }
            }
        } else if (!ACTION_SIMPLY_BRING_TO_FRONT.equals(intent.getAction())) {
            getParams(intent);
        }
    }

    /**
     * Drops exclusive NFC while in the background. When screen security is on, FLAG_SECURE is set
     * while paused so the system's snapshot of the window is blocked, and onResume clears the flag
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mTagDispatcher.disableExclusiveNfc();
        if (AppSettings.getInstance().isScreenSecured()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        if (mReadOnResume) {
            mTagDispatcher.interceptIntent(getIntent());
            mReadOnResume = false;
        }

        // Records the NFC state for showEnableNFCDialog: AVAILABLE_DISABLED means present but off,
        // NOT_AVAILABLE means absent, and every other result counts as both available and enabled.
        switch (mTagDispatcher.enableExclusiveNfc()) {
            case AVAILABLE_DISABLED:
                mIsNfcEnabled = false;
                mIsNfcAvailable = true;
                break;
            case NOT_AVAILABLE:
                timber.log.Timber.d(getString(R.string.no_nfc));
                mIsNfcEnabled = false;
                mIsNfcAvailable = false;
                break;
            default:
                mIsNfcEnabled = true;
                mIsNfcAvailable = true;
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    /**
     * Callback pair given to the view manager for each dialog. T is the type of the positive
     * answer, which is Void when the button carries no data.
     */
    public interface ButtonClickListener<T> {
        void onPositiveClick(T data);

        void onNegativeClick();
    }

    /**
     * Asks the key for codes of a time window shifted 10 seconds forward and counted in 30-second
     * steps. For example, at 85 s the window is (85+10)/30 = 3, whereas 85/30 = 2, so a read in
     * the last 10 seconds of a window gets the next window's code.
     */
    @Override
    public void onYubiKeyNeo(YubiKeyDevice device) throws IOException {
        long currentTime = System.currentTimeMillis() / 1000 + 10;
        useCodesFromYubiKey(device.calculateCodes(currentTime / 30));
    }

    /**
     * Same window calculation as the NFC overload, used for USB devices.
     */
    @Override
    public void onYubiKeyNeo(OathDevice device) throws IOException {
        long currentTime = System.currentTimeMillis() / 1000 + 10;
        useCodesFromYubiKey(device.calculateCodes(currentTime / 30));
    }

    /**
     * Intentionally empty here, so a locked key with no stored password yields no code and no
     * message.
     */
    @Override
    public void onPasswordMissing(KeyManager keyManager, byte[] keyId, boolean isPasswordRequired) {

    }

    /**
     * Removes any fragment tagged "dialog" in the same transaction before showing the new one, so
     * at most one NFC dialog carries that tag. The dialog type follows the flags set in onResume.
     */
    public void showEnableNFCDialog() {
        DialogFragment nfcDialog;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment currentDialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (currentDialog != null) {
            ft.remove(currentDialog);
        }
        //pick the dialog matching the NFC state
        if (mIsNfcAvailable) {
            if (mIsNfcEnabled) {
                nfcDialog = new NfcEnabledDialog();
            } else {
                nfcDialog = new NfcDisabledDialog();
            }
        } else
            nfcDialog = new NfcNotAvailableDialog();

        nfcDialog.show(ft, "dialog");
    }

    /**
     * The tag is handled on the main looper because it updates views and shows toasts. The device
     * is always closed in finally, and each applet or IO failure is turned into a short toast plus
     * a log entry.
     */
    @Override
    public void tagDiscovered(final Tag tag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mTotpListener != null) {
                    YubiKeyDevice device = null;
                    try {
                        device = new YubiKeyDevice(mKeyManager, nordpol.android.AndroidCard.get(tag));
                        if (device.isLocked()) device.unlock();
                        mTotpListener.onYubiKeyNeo(device);
                    } catch (PasswordMissingException e) {
                        mTotpListener.onPasswordMissing(mKeyManager, e.getKeyId(), e.isPasswordRequired());
                    } catch (IOException e) {
                        Toast.makeText(KeyboardInteractiveRequestActivity.this, R.string.tag_error, Toast.LENGTH_SHORT).show();
                        Log.e("yubioath", "IOException in handler", e);
                    } catch (AppletMissingException e) {
                        Toast.makeText(KeyboardInteractiveRequestActivity.this, R.string.applet_missing, Toast.LENGTH_SHORT).show();
                        Log.e("yubioath", "AppletMissingException in handler", e);
                    } catch (UnsupportedAppletException e) {
                        Toast.makeText(KeyboardInteractiveRequestActivity.this, R.string.unsupported_applet_version, Toast.LENGTH_SHORT).show();
                        Log.e("yubioath", "UnsupportedAppletException in handler", e);
                    } catch (AppletSelectException e) {
                        Toast.makeText(KeyboardInteractiveRequestActivity.this, R.string.tag_error, Toast.LENGTH_SHORT).show();
                        Log.e("yubioath", "AppletSelectException in handler", e);
                    } finally {
                        if (device != null) {
                            try {
                                device.close();
                            } catch (IOException e) {
                                Toast.makeText(KeyboardInteractiveRequestActivity.this, R.string.tag_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Without a remembered device, picks the first attached USB device that already has
     * permission. In PAM mode the device is only recorded and no codes are read. With a remembered
     * device, it is read again directly.
     */
    public void tryGetCodesAgain() {
        if (mConnectedUsbDevice == null) {
            Collection<UsbDevice> values = mUsbManager.getDeviceList().values();
            List<UsbDevice> deviceList = new ArrayList<>(values);
            for (UsbDevice usbDevice : deviceList) {
                if (mUsbManager.hasPermission(usbDevice)) {
                    if (!mViewManager.isPAMYubikey()) {
                        useUsbDevice(usbDevice);
                    }
                    mConnectedUsbDevice = usbDevice;
                    break;
                }
            }
        } else {
            if (!mViewManager.isPAMYubikey()) {
                useUsbDevice(mConnectedUsbDevice);
            }
        }
    }
}
