// Stand-in for the terminal engine (termcore, not served): the kinds of transport.
package termcore.lib.terminal.emulator.config.types;

public enum TransportType {
    SSH, MOSH, Telnet, Local, Serial
}
