package com.server.auditor.ssh.client.terminal.session.transports.telnet;

import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;
import com.server.auditor.ssh.client.terminal.session.transports.StreamTransport;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

import java.io.IOException;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;

/** A Telnet session through commons-net, telling the server the terminal type. */
public class TelnetTransportFactory implements TransportFactory<TerminalTransport> {
    private final TelnetOptions options;

    public TelnetTransportFactory(TelnetOptions options) {
        this.options = options;
    }

    @Override
    public TerminalTransport create() {
        return new StreamTransport() {
            private final TelnetClient client = new TelnetClient();

            public TransportType getTransportType() {
                return TransportType.Telnet;
            }

            protected Object[] open() throws IOException {
                try {
                    client.addOptionHandler(new TerminalTypeOptionHandler(options.getEmulationType(), false, false, true, false));
                    client.addOptionHandler(new EchoOptionHandler(false, false, false, true));
                    client.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
                } catch (InvalidTelnetOptionException e) {
                    throw new IOException(e);
                }
                client.connect(options.getHost(), options.getPort());
                return new Object[]{client.getInputStream(), client.getOutputStream()};
            }

            protected void close() throws IOException {
                if (client.isConnected()) client.disconnect();
            }
        };
    }
}
