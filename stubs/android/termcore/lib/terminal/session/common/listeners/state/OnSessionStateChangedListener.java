// Stand-in for the terminal engine (termcore, not served): what a session tells its owner.
package termcore.lib.terminal.session.common.listeners.state;

public interface OnSessionStateChangedListener {
    void onConnect();

    void onPause();

    void onResume();

    void onDisconnect();

    void onMetadataUpdate();

    void onFailed(Exception e);
}
