package com.valmenex.termius.libtermius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vt.terminal.core.emulator.TerminalEmulator;

@RunWith(RobolectricTestRunner.class)
public class SshClientTest {
    private SshServer server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** A remote shell that greets the user by name and the value of LANG, then exits with 3. */
    private static Command greeter(String text, int exitStatus) {
        return new Command() {
            private OutputStream out;
            private org.apache.sshd.server.ExitCallback exit;

            public void setInputStream(java.io.InputStream in) {}

            public void setOutputStream(OutputStream out) { this.out = out; }

            public void setErrorStream(OutputStream err) {}

            public void setExitCallback(org.apache.sshd.server.ExitCallback callback) { exit = callback; }

            public void start(org.apache.sshd.server.channel.ChannelSession channel,
                    org.apache.sshd.server.Environment env) throws java.io.IOException {
                String lang = env.getEnv().get("LANG");
                out.write((text + " " + env.getEnv().get("USER") + " " + lang + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                exit.onExit(exitStatus);
            }

            public void destroy(org.apache.sshd.server.channel.ChannelSession channel) {}
        };
    }

    @Before
    public void startServer() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setShellFactory(channel -> greeter("hello", 3));
        server.setCommandFactory((channel, command) -> greeter("ran " + command, 0));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(true);
    }

    private SshClient.ISshOptions options(String password) {
        return options(password, null, null);
    }

    private SshClient.ISshOptions options(String password, SshKey key, String passphrase) {
        return (SshClient.ISshOptions) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SshClient.ISshOptions.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHost": return "127.0.0.1";
                        case "getPort": return server.getPort();
                        case "getUsername": return "alice";
                        case "getPassword": return password;
                        case "getPrivateKey": return key == null ? null : key.getPrivateKey();
                        case "getPublicKey": return key == null ? null : key.getPublicKey();
                        case "getPassphrase": return passphrase;
                        case "getEnvironmentVariables": return Map.of("LANG", "C.UTF-8");
                        case "onKnownhostsRequest":
                            events.add("host key?");
                            ((KnownhostsRequest) args[0]).accept();
                            return null;
                        case "onKeyboardInteractive":
                            KeyboardInteractiveRequest request = (KeyboardInteractiveRequest) args[0];
                            events.add(request.getPrompts()[0].trim());
                            if (password.equals("wrong")) request.cancel();
                            else request.setResponses(new String[]{"secret"});
                            return null;
                        case "onConnect": events.add("connected"); return null;
                        case "onError": events.add("error " + args[0]); return null;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : null;
                    }
                });
    }

    @Test
    public void passwordShellShowsTheRemoteOutputOnTheScreen() throws Exception {
        SshClient client = new SshClient();
        client.connect(options("secret"));
        assertEquals(List.of("host key?", "connected"), events);

        TerminalEmulator screen = new TerminalEmulator();
        CountDownLatch closed = new CountDownLatch(1);
        int[] status = {-1};
        client.shell(new SshClient.IShellOptions() {
            public void onData(byte[] data) { screen.write(data, 0, data.length); }

            public void onReady(RemoteTerminal terminal) { events.add("ready"); }

            public void onDisconnect(int exitStatus) { status[0] = exitStatus; closed.countDown(); }

            public SshClient.IAgentOptions getAgentOptions() { return null; }

            public PtyOptions getPtyOptions() { return new PtyOptions("xterm", 80, 24); }
        });
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        assertEquals("hello alice C.UTF-8", screen.getLine(0));
        assertEquals(3, status[0]);

        String[] result = new String[1];
        client.exec(new SshClient.IExecOptions() {
            public void onComplete(int exitStatus, byte[] data) { result[0] = exitStatus + ":" + new String(data, StandardCharsets.UTF_8); }

            public void onError(int type, int code, String message) { result[0] = message; }

            public String getCommand() { return "uptime"; }

            public String getShortName() { return "uptime"; }
        });
        assertEquals("0:ran uptime alice null\r\n", result[0]);
        client.close();
    }

    @Test
    public void wrongPasswordIsAnAuthenticationError() {
        new SshClient().connect(options("wrong"));
        assertEquals(List.of("host key?", "Password:", "error " + NativeSshClient.ERROR_AUTH), events);
    }

    @Test
    public void keyFromKeygenAuthenticatesWithItsPassphrase() {
        SshKey key = Keygen.generateSshKey(KeygenTest.options(Keygen.IKeygenOptions.KEY_TYPE_ED, "pass"));
        server.setPublickeyAuthenticator((user, publicKey, session) -> {
            events.add("key");
            return true;
        });
        new SshClient().connect(options(null, key, "pass"));
        assertEquals("connected", events.get(events.size() - 1));
        assertTrue(events.contains("key"));
    }

    @Test
    public void keyboardInteractiveAnswersAfterAFailedPassword() {
        new SshClient().connect(options("typo"));
        assertEquals(List.of("host key?", "Password:", "connected"), events);
    }
}
