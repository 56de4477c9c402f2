/*
 * Java side of a native SSH client. The constructor runs native init, connect opens the
 * connection, and exec, interactiveExec, shell, sftp or portForwarding start work over it. Each
 * option interface holds both the inputs that the native side reads through getters and the
 * callbacks it invokes with data, readiness, errors and disconnects. close and dispose are native
 * as well.
 */
package com.valmenex.termius.libtermius;

import com.valmenex.termius.libtermius.sftp.Sftp;

import java.util.Map;

public class SshClient {

    /**
     * No Java method in this class reads or writes this field, so only native code can use it.
     */
    private long mObj = 0;

    public SshClient() {
        // init runs in the constructor, so every instance has been through it before any other
        // native call.
        init();
    }

    private native void init();

    public native void connect(ISshOptions sshOptions);

    public native void close();

    public native void exec(IExecOptions execOptions);

    public native void interactiveExec(IInteractiveExecOptions interactiveExecOptions);

    public native void shell(IShellOptions shellOptions);

    public native void sftp(ISftpOptions sftpOptions);

    public native void portForwarding(
            int version,
            IPortForwardingOptions portForwardingOptions
    );

    public native void dispose();

    /**
     * Connection settings plus session-wide callbacks. Keyboard-interactive, known-hosts and
     * signing requests reach the app as request objects through the matching on-methods.
     */
    public interface ISshOptions {
        int getPort();

        String getHost();

        int getAddressType();

        String getUsername();

        String getPassword();

        String getPassphrase();

        String getPrivateKey();

        String getPublicKey();

        String[] getKnownhosts();

        KnownhostAlias getKnownhostAlias();

        boolean enableLogging();

        int getKeepaliveInterval();

        int getKeepaliveWantReply();

        void onAuthInfo(int type, int method);

        Map<String, String> getEnvironmentVariables();

        ProxyOptions getProxyOptions();

        void onConnect();

        void onDisconnect();

        void onError(int type, int code, String message);

        void onDisconnectMessageReceived(int code, String message, String language);

        void onKeyboardInteractive(KeyboardInteractiveRequest request);

        void onKnownhostsRequest(KnownhostsRequest request);

        void onLogMessage(int type, int level, String message);

        void onSessionInfo(SshSessionInfo sessionInfo);

        void onSignRequest(SignRequest request);

        boolean showSessionInfo();

        boolean autoDisconnect();

        String encodeMessage(byte[] data);
    }

    /**
     * One-shot command: getCommand supplies the command text, and onComplete returns the exit
     * status together with a byte array.
     */
    public interface IExecOptions {
        void onComplete(int exitStatus, byte[] data);

        void onError(int type, int code, String message);

        String getCommand();

        String getShortName();
    }

    public interface IInteractiveExecOptions {
        void onDisconnect();

        void onData(byte[] data);

        void onReady(RemoteTerminal terminal);

        String getCommand();

        IAgentOptions getAgentOptions();

        PtyOptions getPtyOptions();
    }

    /**
     * Interactive shell: onReady hands over a RemoteTerminal, onData delivers incoming bytes, and
     * onDisconnect carries a status code.
     */
    public interface IShellOptions {
        void onData(byte[] data);

        void onReady(RemoteTerminal terminal);

        void onDisconnect(int status);

        IAgentOptions getAgentOptions();

        PtyOptions getPtyOptions();
    }

    public interface ISftpOptions {
        void onError(int type, int code, String message);

        void onReady(Sftp sftp);

        void onDisconnect();
    }

    public interface IPortForwardingOptions {
        void onError(int type, int code, String message);

        void onReady(PortForwarding pf);

        void onDisconnect();

        String getBindAddress();

        String getHost();

        int getHostPort();

        int getPort();
    }

    public interface IAgentOptions {
        boolean isEnabled();

        void onPrompt(SshAgentPromptRequest request);

        void onSignRequest(SignRequest request);

        void onComplete(boolean success);

        SshAgentStorage getStorage();
    }

    /**
     * Named values 0, 1 and 2 for local, remote and dynamic forwarding.
     */
    public final static int PORT_FORWARDING_LOCAL = 0;
    public final static int PORT_FORWARDING_REMOTE = 1;
    public final static int PORT_FORWARDING_DYNAMIC = 2;
}
