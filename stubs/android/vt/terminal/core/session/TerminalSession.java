// Stand-in for the terminal engine (vt.terminal.core, not served): a session owns the screen its
// transport writes to; a resize reaches the screen and then onResize (the transport's part).
package vt.terminal.core.session;

import vt.terminal.core.emulator.TerminalEmulator;

public class TerminalSession {
    private final TerminalEmulator emulator = new TerminalEmulator();

    public TerminalEmulator getEmulator() {
        return emulator;
    }

    public boolean resize(int rows, int columns, int widthPx, int heightPx) {
        if (rows <= 0 || columns <= 0) {
            return false;
        }
        emulator.resize(rows, columns);
        return onResize(rows, columns, widthPx, heightPx);
    }

    protected boolean onResize(int rows, int columns, int widthPx, int heightPx) {
        return true;
    }
}
