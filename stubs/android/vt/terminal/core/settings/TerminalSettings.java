// Stand-in for the terminal engine (vt.terminal.core, not served): the cell size in pixels that
// a terminal view divides its size by.
package vt.terminal.core.settings;

public class TerminalSettings {
    private final int charWidth;
    private final int charHeight;

    public TerminalSettings(int charWidth, int charHeight) {
        this.charWidth = charWidth;
        this.charHeight = charHeight;
    }

    public int getCharWidth() {
        return charWidth;
    }

    public int getCharHeight() {
        return charHeight;
    }
}
