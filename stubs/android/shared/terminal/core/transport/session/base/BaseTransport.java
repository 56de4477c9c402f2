// Stand-in for the terminal engine's transport base (shared.terminal.core, not served): a
// transport that writes what it receives to the output stream it is given and tells one state
// listener that it connected, has metadata, disconnected or failed.
package shared.terminal.core.transport.session.base;

import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

import java.io.OutputStream;
import java.util.List;

import shared.terminal.core.transport.session.model.OSType;
import shared.terminal.core.transport.session.model.SessionType;
import shared.terminal.core.transport.session.model.TransportType;

public abstract class BaseTransport {
    /** What the session hears of the transport's state. */
    public interface StateListener {
        void onConnected();

        void onMetadata();

        void onDisconnected();

        void onFailed(Exception e);
    }

    private final TransportType transportType;
    private StateListener stateListener;

    protected BaseTransport(TransportType transportType) {
        this.transportType = transportType;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public abstract void onTerminalSessionTypeUpdate(SessionType sessionType);

    public abstract void connect();

    public abstract void disconnect();

    public abstract void dispose();

    public abstract List<String> getHistoryCommands();

    public abstract ConnectionLogger getLogger();

    public abstract OSType getOSType();

    public abstract boolean isConnected();

    public abstract void setOutputStream(OutputStream outputStream);

    public abstract void write(byte[] bytes);

    public abstract boolean resizeImpl(int rows, int columns, int widthPx, int heightPx);

    protected void notifyOnConnected() {
        if (stateListener != null) stateListener.onConnected();
    }

    protected void notifyOnMetadata() {
        if (stateListener != null) stateListener.onMetadata();
    }

    protected void notifyOnDisconnected() {
        if (stateListener != null) stateListener.onDisconnected();
    }

    protected void notifyOnFailed(Exception e) {
        if (stateListener != null) stateListener.onFailed(e);
    }
}
