// Stand-in for the terminal engine (termcore, not served). The termcore session is the vt
// session the terminal view shows: it carries bytes from its transport to the screen and the
// user's input back, and tells its listener of the transport's state.
package termcore.lib.terminal.session;

import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

import java.nio.charset.Charset;
import java.util.List;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;
import termcore.lib.terminal.session.common.listeners.state.OnSessionStateChangedListener;
import termcore.lib.terminal.session.common.model.AbstractSession;
import vt.terminal.core.emulator.TerminalEmulator;

public class TerminalSession extends vt.terminal.core.session.TerminalSession
        implements AbstractSession<TerminalTransport>, TerminalTransport.Callback {
    private final TerminalTransport transport;
    private final Charset charset;
    private final ConnectionLogger logger = new ConnectionLogger();
    private OnSessionStateChangedListener listener;
    private volatile boolean connected;
    private volatile boolean disconnectStarted;
    private boolean paused;

    public TerminalSession(TerminalTransport transport, Charset charset, int rows, int columns) {
        this.transport = transport;
        this.charset = charset;
        transport.setCallback(this);
        getEmulator().resize(rows, columns);
    }

    public TerminalEmulator getTerminalEmulator() {
        return getEmulator();
    }

    public void setOnSessionStateChangedListener(OnSessionStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void connect() {
        logger.log("Connecting");
        transport.connect();
    }

    @Override
    public void disconnect() {
        disconnectStarted = true;
        transport.disconnect();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public boolean isDisconnectStarted() {
        return disconnectStarted;
    }

    /** Sends the user's input to the transport. */
    public void write(String text) {
        transport.write(text.getBytes(charset));
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getOSType() {
        return transport.getOSType();
    }

    public TransportType getTransportType() {
        return transport.getTransportType();
    }

    public List<String> getHistoryCommands() {
        return transport.getHistoryCommands();
    }

    public ConnectionLogger getConnectionLogger() {
        return logger;
    }

    /** The network the session went out on; null, as the stand-in does not follow networks. */
    public String getNetwork() {
        return null;
    }

    @Override
    protected boolean onResize(int rows, int columns, int widthPx, int heightPx) {
        transport.resize(rows, columns, widthPx, heightPx);
        return true;
    }

    @Override
    public void onData(byte[] data, int offset, int length) {
        getEmulator().write(data, offset, length);
    }

    @Override
    public void onConnected() {
        connected = true;
        logger.log("Connected");
        if (listener != null) listener.onConnect();
    }

    @Override
    public void onDisconnected() {
        boolean was = connected;
        connected = false;
        logger.log("Disconnected");
        if (listener != null && was) listener.onDisconnect();
    }

    @Override
    public void onFailed(Exception e) {
        connected = false;
        for (String line : transport.getLogs()) logger.log(line);
        logger.log(String.valueOf(e.getMessage()));
        if (listener != null) listener.onFailed(e);
    }
}
