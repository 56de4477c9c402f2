/*
 * Supplies the SSH library with a connection's host, port, credentials, known hosts and keepalive
 * settings, reading credentials afresh from the connection's SSH properties on each call. It also
 * turns the library's callbacks into prompts and outcomes. Authentication errors,
 * keyboard-interactive requests and host-key requests each store what is pending and open a prompt
 * through prompt(), which marks the session in the shared OPEN_PROMPTS set. The reply comes back
 * on the main thread to onPromptResult, which answers the pending request or passes new
 * credentials or a connection type to the listener. A successful connect goes to the registered
 * ConnectionCallback, and failures go to onFailed, which shows them unless the user ended the
 * attempt.
 */
package com.valmenex.termius.libtermius.wrappers.options;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.termius.libtermius.KeyboardInteractiveRequest;
import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.KnownhostAlias;
import com.valmenex.termius.libtermius.KnownhostsRequest;
import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.SignRequest;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.SshSessionInfo;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;
import com.valmenex.termius.libtermius.wrappers.HostChain;
import com.valmenex.termius.libtermius.wrappers.InfoActivityController;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import termcore.lib.terminal.session.TerminalSession;

/**
 * What an SSH connection hands the SSH library, and the other way round: the library's questions
 * (password, passphrase, keyboard-interactive, host key) go to the connection prompts, and their
 * answers come back through a ResultReceiver with the prompts' codes.
 */
public class SshOptions implements SshClient.ISshOptions {
    /**
     * Receives what the user chose in a prompt; this class calls onCancel, onSetPassphrase,
     * onSetIdentity and onConnectionTypeSelected, the last one with shouldSave false.
     */
    public interface LibTermiusResultListener {
        void onCancel();

        void onSetPassphrase(String passphrase);

        void onSetIdentity(Identity identity);

        void onConnectionTypeSelected(ConnectionType connectionType, boolean shouldSave);

        void onChainConnected(Integer connectionOpenedDBId, int localPort);

        void onRetry(Integer connId);
    }

    /** How the shell transport hears that the SSH connection is up or failed. */
    public interface ConnectionCallback {
        void onConnected();

        void onFailed(String message);
    }

    /** The library's error type for a refused password, key or host key. */
    private static final int ERROR_AUTH = 2;

    /**
     * Result codes the prompt sends back through the receiver; each must match the prompt's own,
     * and any other code is ignored.
     */
    private static final int CODE_YES = 1;
    private static final int CODE_NO = 2;
    private static final int CODE_PASSWORD = 3;
    private static final int CODE_PASSPHRASE = 4;
    private static final int CODE_IDENTITY = 5;
    private static final int CODE_SHOW_LOGS = 6;
    private static final int CODE_CLOSED = 7;
    private static final int CODE_KEYBOARD_INTERACTIVE = 8;
    private static final int CODE_CANCELED = 9;
    private static final int CODE_CONNECTION_TYPE = 10;

    /**
     * The sessions whose prompt is open: the attempt that an answer there starts (a new identity,
     * passphrase or connection type) shows its end in that prompt too.
     */
    private static final Set<Integer> OPEN_PROMPTS = Collections.synchronizedSet(new HashSet<>());

    /**
     * Host, port and credentials are read from it on every getter call, so a change there is seen
     * on the next call.
     */
    private final Connection connection;
    private final LibTermiusResultListener listener;
    private final InfoActivityController infoController;
    /**
     * Key of this session in OPEN_PROMPTS, and passed to every prompt shown.
     */
    private final int sessionId;
    private final boolean isTerminalSession;
    /**
     * Collects the library's log lines, errors and disconnect messages; ShellTransport copies its
     * logs when a connection fails.
     */
    private final ConnectionLogger logger = new ConnectionLogger();
    private TerminalSession session;
    private Runnable connectListener;
    /**
     * Only one at a time: each transport's connect() replaces the previous one.
     */
    private ConnectionCallback connectionCallback;
    private int keepAliveInterval;
    private boolean keepAliveWantReply;
    private ProxyOptions proxyOptions;
    private Map<String, String> environmentVariables;
    /** The user ended the attempt (Cancel, or "No" to the host key): nothing more is asked or shown. */
    private volatile boolean canceled;
    /**
     * The whole message of the last failure, which Show logs displays; empty until a failure
     * arrives.
     */
    private String failureLogs = "";
    /** The question the library waits on, answered by the prompt's reply. */
    private KnownhostsRequest knownhostsRequest;
    private KeyboardInteractiveRequest keyboardInteractiveRequest;
    /** The keyboard-interactive prompts, asked one at a time, and the answers given so far. */
    private List<String> keyboardInteractivePrompts = new ArrayList<>();
    private String[] keyboardInteractiveResponses;
    /**
     * The slot in keyboardInteractiveResponses that the next answer fills.
     */
    private int keyboardInteractiveIndex;

    public SshOptions(Connection connection, LibTermiusResultListener listener,
                      InfoActivityController infoController, int sessionId, boolean isTerminalSession) {
        this.connection = connection;
        this.listener = listener;
        this.infoController = infoController;
        this.sessionId = sessionId;
        this.isTerminalSession = isTerminalSession;
    }

    /**
     * Built on the main looper's Handler, so prompt replies reach onPromptResult on the main
     * thread.
     */
    private final ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            onPromptResult(resultCode, data);
        }
    };

    private void onPromptResult(int code, Bundle data) {
        switch (code) {
            case CODE_YES:
                // The host key is saved to the known-hosts store before the library is told to
                // accept, so later getKnownhosts() calls include it.
                if (knownhostsRequest != null) {
                    App.getInstance().getKnownHostsDBAdapter().save(knownhostsRequest.getHostname(),
                            knownhostsRequest.getPublicKey());
                    knownhostsRequest.accept();
                }
                knownhostsRequest = null;
                break;
            // Marks the attempt as ended, so the failure that follows shows no prompt and later
            // auth errors ask for nothing.
            case CODE_NO:
                canceled = true;
                if (knownhostsRequest != null) knownhostsRequest.reject();
                knownhostsRequest = null;
                break;
            case CODE_PASSWORD:
                // Keeps the current username, or null when there is no identity, and pairs it with
                // the typed password.
                Identity identity = getSshProperties().getIdentity();
                listener.onSetIdentity(new Identity(identity == null ? null : identity.getUsername(),
                        data.getString("password")));
                break;
            case CODE_PASSPHRASE:
                listener.onSetPassphrase(data.getString("passphrase"));
                break;
            case CODE_IDENTITY:
                listener.onSetIdentity(data.getParcelable("identity"));
                break;
            case CODE_SHOW_LOGS:
                prompt(KeyboardInteractiveRequestActivity.ACTION_SHOW_CONNECTION_LOGS, failureLogs);
                break;
            case CODE_KEYBOARD_INTERACTIVE:
                // Each answer fills one slot and the next prompt is asked until all are in; then
                // all go to the library at once. With two prompts, the first answer goes to slot 0
                // and index 1 asks again; the second goes to slot 1, index 2 equals the length,
                // and the responses are sent. With no prompts the array still has one slot, so one
                // answer is sent.
                if (keyboardInteractiveRequest != null) {
                    keyboardInteractiveResponses[keyboardInteractiveIndex++] = data.getString("password");
                    if (keyboardInteractiveIndex < keyboardInteractiveResponses.length) {
                        promptKeyboardInteractive();
                        break;
                    }
                    keyboardInteractiveRequest.setResponses(keyboardInteractiveResponses);
                }
                keyboardInteractiveRequest = null;
                break;
            case CODE_CANCELED:
                // Pending library requests are rejected or cancelled so the library is not left
                // waiting, and the session leaves OPEN_PROMPTS.
                canceled = true;
                OPEN_PROMPTS.remove(sessionId);
                if (knownhostsRequest != null) knownhostsRequest.reject();
                if (keyboardInteractiveRequest != null) keyboardInteractiveRequest.cancel();
                knownhostsRequest = null;
                keyboardInteractiveRequest = null;
                listener.onCancel();
                break;
            case CODE_CONNECTION_TYPE:
                // The mosh choice can only turn mosh on here, never off; a missing or unknown
                // connection_type name makes valueOf throw.
                if (data.getBoolean("use_mosh", false)) getSshProperties().setUseMosh(true);
                listener.onConnectionTypeSelected(ConnectionType.valueOf(data.getString("connection_type")), false);
                break;
            case CODE_CLOSED:
                // The prompt is gone, so a later success, or a cancel message on failure, no
                // longer opens a prompt.
                OPEN_PROMPTS.remove(sessionId);
                break;
            default:
                // The rest: nothing is waiting on them.
                break;
        }
    }

    private void prompt(String action, String message) {
        // Marked open before showing, so every prompt shown through here counts as open for
        // onFailed and onSuccess.
        OPEN_PROMPTS.add(sessionId);
        infoController.show(action, connection, sessionId, message, isTerminalSession, receiver, null);
    }

    private SshProperties getSshProperties() {
        return connection.getSafeSshProperties();
    }

    public ConnectionLogger getLogger() {
        return logger;
    }

    public TerminalSession getSession() {
        return session;
    }

    public void setSession(TerminalSession session) {
        this.session = session;
    }

    public void setConnectListener(Runnable connectListener) {
        this.connectListener = connectListener;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setKeepAliveWantReply(boolean keepAliveWantReply) {
        this.keepAliveWantReply = keepAliveWantReply;
    }

    public void setProxyOptions(ProxyOptions proxyOptions) {
        this.proxyOptions = proxyOptions;
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    public void onPromptConnectionType() {
        prompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_CONNECTION_TYPE, "");
    }

    public void onPromptUsername() {
        prompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_USERNAME, "");
    }

    public void onPromptHostChain(HostAppModel chainingHost) {
        // Marks the session open itself, because it shows the prompt directly with extras carrying
        // the chaining host. It then starts HostChain toward this connection's host and port.
        OPEN_PROMPTS.add(sessionId);
        Bundle extras = new Bundle();
        extras.putParcelable(KeyboardInteractiveRequestActivity.CHAINING_HOST, chainingHost);
        infoController.show(KeyboardInteractiveRequestActivity.ACTION_PROMPT_HOST_CHAIN, connection,
                sessionId, "", isTerminalSession, receiver, extras);
        new HostChain(chainingHost, getHost(), getPort(), listener, infoController).start();
    }

    /**
     * The connection failed: unless the user ended it, the prompts show the message's last line
     * (why), and "Show logs" the whole message (the logs); a cancel shows nothing unless a prompt
     * is open, which it closes.
     */
    public void onFailed(String message) {
        logger.log(message);
        failureLogs = message;
        // After Cancel or "No" nothing more is shown, though the message is still logged and kept
        // for Show logs.
        if (canceled) return;
        if (OPEN_PROMPTS.contains(sessionId) || !KeyboardInteractiveRequestActivity.CANCELED_BY_USER_MESSAGE.equals(message)) {
            // Only the last line is shown. For a message "x", newline, "why", lastIndexOf gives 1
            // and the text from 2 is "why"; without a newline, -1 + 1 = 0 keeps the whole message.
            prompt(KeyboardInteractiveRequestActivity.ACTION_FAILED, message.substring(message.lastIndexOf('\n') + 1));
        }
    }

    /** The session is up: an open prompt shows it, and the connect listener runs. */
    public void onSuccess() {
        if (OPEN_PROMPTS.contains(sessionId)) {
            prompt(KeyboardInteractiveRequestActivity.ACTION_SUCCESS, "");
        }
        // Read into a local so the check and the call use the same listener.
        Runnable listener = connectListener;
        if (listener != null) listener.run();
    }

    @Override
    public int getPort() {
        Integer port = getSshProperties().getPort();
        // An unset port falls back to 22, the standard SSH port.
        return port == null ? 22 : port;
    }

    @Override
    public String getHost() {
        return connection.getHost();
    }

    @Override
    public int getAddressType() {
        return 0;
    }

    @Override
    public String getUsername() {
        Identity identity = getSshProperties().getIdentity();
        return identity == null ? null : identity.getUsername();
    }

    @Override
    public String getPassword() {
        Identity identity = getSshProperties().getIdentity();
        return identity == null ? null : identity.getPassword();
    }

    @Override
    public String getPassphrase() {
        // Null when the connection has no key; the same check guards the private and public key
        // getters.
        return getSshProperties().getSshKey() == null ? null : getSshProperties().getSshKey().getPassphrase();
    }

    @Override
    public String getPrivateKey() {
        return getSshProperties().getSshKey() == null ? null : getSshProperties().getSshKey().getPrivateKey();
    }

    @Override
    public String getPublicKey() {
        return getSshProperties().getSshKey() == null ? null : getSshProperties().getSshKey().getPublicKey();
    }

    @Override
    public String[] getKnownhosts() {
        // Read from the known-hosts store on each call, including keys saved by a "Yes" reply.
        return App.getInstance().getKnownHostsDBAdapter().getKnownHosts();
    }

    @Override
    public KnownhostAlias getKnownhostAlias() {
        return null;
    }

    @Override
    public boolean enableLogging() {
        return true;
    }

    @Override
    public int getKeepaliveInterval() {
        return keepAliveInterval;
    }

    @Override
    public int getKeepaliveWantReply() {
        // The library takes this flag as an int: 1 for true, 0 for false.
        return keepAliveWantReply ? 1 : 0;
    }

    @Override
    public void onAuthInfo(int type, int method) {
    }

    @Override
    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }

    @Override
    public ProxyOptions getProxyOptions() {
        return proxyOptions;
    }

    @Override
    public void onConnect() {
        logger.log("Authenticated to " + getHost());
        // Hands control to the transport: ShellTransport opens the shell from here, and
        // StartMoshExecCommand starts its exec.
        if (connectionCallback != null) connectionCallback.onConnected();
    }

    @Override
    public void onDisconnect() {
        logger.log("Disconnected from " + getHost());
    }

    /**
     * A locked key asks for its passphrase, a refused password or key for the password, each in
     * the app's words; other errors, and any after the user ended the attempt, fail the connection.
     */
    @Override
    public void onError(int type, int code, String message) {
        logger.log(message);
        // An auth error whose message mentions "HostKey" is not treated as a credentials problem
        // and fails the connection like any other error.
        if (type == ERROR_AUTH && !canceled && !message.contains("HostKey")) {
            String key = getPrivateKey();
            // The passphrase is asked for only when a key is present, is encrypted, and the
            // current passphrase does not open it. E.g. an encrypted key with no passphrase asks
            // with connect_passphrase_needed, and a wrong passphrase asks with
            // connect_passphrase_wrong.
            if (!TextUtils.isEmpty(key) && Keygen.checkPrivateKeyEncrypted(key)
                    && !Keygen.checkPrivateKeyEncryptedWithPassword(key, getPassphrase())) {
                prompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSPHRASE, text(TextUtils.isEmpty(getPassphrase())
                        ? R.string.connect_passphrase_needed : R.string.connect_passphrase_wrong));
            } else {
                // Otherwise the password is asked for: connect_password_needed when none is
                // stored, connect_password_refused when one was tried.
                prompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_PASSWORD, text(TextUtils.isEmpty(getPassword())
                        ? R.string.connect_password_needed : R.string.connect_password_refused));
            }
        } else if (connectionCallback != null) {
            connectionCallback.onFailed(message);
        }
    }

    private String text(int resId) {
        // Each message is formatted with the username and host as its arguments.
        return TermiusApplication.getAppContext().getString(resId, getUsername(), getHost());
    }

    @Override
    public void onDisconnectMessageReceived(int code, String message, String language) {
        logger.log(message);
    }

    @Override
    public void onKeyboardInteractive(KeyboardInteractiveRequest request) {
        keyboardInteractiveRequest = request;
        // A fresh list and index for each request, so answers from an earlier request never mix
        // in.
        keyboardInteractivePrompts = new ArrayList<>();
        for (String line : request.getPrompts()) keyboardInteractivePrompts.add(line);
        keyboardInteractiveResponses = new String[Math.max(1, keyboardInteractivePrompts.size())];
        keyboardInteractiveIndex = 0;
        promptKeyboardInteractive();
    }

    private void promptKeyboardInteractive() {
        String instruction = keyboardInteractiveRequest.getInstruction();
        // The instruction and the current prompt are joined by a newline and trimmed, so a null or
        // empty instruction leaves just the prompt.
        StringBuilder message = new StringBuilder(instruction == null ? "" : instruction);
        if (keyboardInteractiveIndex < keyboardInteractivePrompts.size()) {
            message.append('\n').append(keyboardInteractivePrompts.get(keyboardInteractiveIndex));
        }
        prompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_KEYBOARD_INTERACTIVE, message.toString().trim());
    }

    @Override
    public void onKnownhostsRequest(KnownhostsRequest request) {
        // Kept until the Yes, No or Cancel reply answers it.
        knownhostsRequest = request;
        prompt(KeyboardInteractiveRequestActivity.ACTION_PROMPT_YES_NO, request.getMessage());
    }

    @Override
    public void onLogMessage(int type, int level, String message) {
        logger.log(message);
    }

    @Override
    public void onSessionInfo(SshSessionInfo sessionInfo) {
    }

    @Override
    public void onSignRequest(SignRequest request) {
    }

    @Override
    public boolean showSessionInfo() {
        return false;
    }

    @Override
    public boolean autoDisconnect() {
        return false;
    }

    @Override
    public String encodeMessage(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
