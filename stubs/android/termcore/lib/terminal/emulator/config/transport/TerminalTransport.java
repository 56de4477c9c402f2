// Stand-in for the terminal engine (termcore, not served): a transport carries bytes between a
// connection and the session's screen, and tells the session of its state.
package termcore.lib.terminal.emulator.config.transport;

import java.util.ArrayList;
import java.util.List;

import termcore.lib.terminal.emulator.config.types.TransportType;

public abstract class TerminalTransport {
    /** What the session hears from its transport. */
    public interface Callback {
        void onData(byte[] data, int offset, int length);

        void onConnected();

        void onDisconnected();

        void onFailed(Exception e);
    }

    protected Callback callback;
    protected final List<String> logs = new ArrayList<>();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public abstract TransportType getTransportType();

    public abstract void connect();

    public abstract void disconnect();

    public abstract void write(byte[] data);

    public abstract boolean isConnected();

    public void resize(int rows, int columns, int widthPx, int heightPx) {
    }

    public String getOSType() {
        return null;
    }

    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    public List<String> getLogs() {
        return logs;
    }
}
