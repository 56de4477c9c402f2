// Stand-in for the terminal engine (termcore, not served): a session over a transport of type T.
package termcore.lib.terminal.session.common.model;

public interface AbstractSession<T> {
    void connect();

    void disconnect();

    boolean isConnected();
}
