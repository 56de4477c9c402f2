// Stand-in for the terminal engine (termcore, not served): the terminal type told to the remote.
package termcore.lib.terminal.emulator.config.types;

public enum EmulationType {
    XTERM("xterm"), XTERM_256COLOR("xterm-256color"), VT100("vt100"), VT220("vt220"), LINUX("linux");

    private final String name;

    EmulationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static EmulationType fromString(String name) {
        for (EmulationType type : values()) {
            if (type.name.equals(name)) return type;
        }
        return XTERM_256COLOR;
    }
}
