// Stand-in for the terminal engine (vt.terminal.core, not served): a screen of rows and columns
// with a scroll-back history. It takes UTF-8 bytes, moves the cursor on CR, LF, BS and TAB and
// skips escape sequences; it emulates nothing else.
package vt.terminal.core.emulator;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vt.terminal.core.settings.TerminalSettings;

public class TerminalEmulator {
    private static final int MAX_HISTORY = 1000;

    private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    private final List<String> history = new ArrayList<>();
    private ByteBuffer pending = ByteBuffer.allocate(0);
    private char[][] screen = blank(24, 80);
    private int cursorRow;
    private int cursorColumn;
    private int escape; // 0 none, 1 after ESC, 2 in CSI, 3 in OSC
    private boolean attached;
    private TerminalSettings settings;
    private Object options;
    private Runnable changedListener;

    public synchronized void write(byte[] data, int offset, int length) {
        ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
        in.put(pending).put(data, offset, length).flip();
        CharBuffer out = CharBuffer.allocate(in.remaining() + 1);
        decoder.decode(in, out, false);
        pending = in;
        out.flip();
        while (out.hasRemaining()) {
            put(out.get());
        }
        if (changedListener != null) changedListener.run();
    }

    private void put(char c) {
        if (escape == 1) {
            escape = c == '[' ? 2 : c == ']' ? 3 : 0;
        } else if (escape == 2) {
            if (c >= 0x40 && c <= 0x7e) escape = 0;
        } else if (escape == 3) {
            if (c == 7 || c == 0x1b) escape = c == 0x1b ? 1 : 0;
        } else if (c == 0x1b) {
            escape = 1;
        } else if (c == '\r') {
            cursorColumn = 0;
        } else if (c == '\n') {
            lineFeed();
        } else if (c == '\b') {
            cursorColumn = Math.max(0, cursorColumn - 1);
        } else if (c == '\t') {
            cursorColumn = Math.min(getScreenColumns() - 1, (cursorColumn / 8 + 1) * 8);
        } else if (c >= ' ') {
            if (cursorColumn >= getScreenColumns()) {
                cursorColumn = 0;
                lineFeed();
            }
            screen[cursorRow][cursorColumn++] = c;
        }
    }

    private void lineFeed() {
        if (cursorRow < screen.length - 1) {
            cursorRow++;
            return;
        }
        history.add(new String(screen[0]).replaceAll("\\s+$", ""));
        if (history.size() > MAX_HISTORY) history.remove(0);
        System.arraycopy(screen, 1, screen, 0, screen.length - 1);
        screen[screen.length - 1] = blank(1, getScreenColumns())[0];
    }

    public synchronized void resize(int rows, int columns) {
        char[][] resized = blank(rows, columns);
        int shift = Math.max(0, cursorRow - (rows - 1));
        for (int row = 0; row < shift; row++) {
            history.add(new String(screen[row]).replaceAll("\\s+$", ""));
        }
        for (int row = shift; row < screen.length && row - shift < rows; row++) {
            System.arraycopy(screen[row], 0, resized[row - shift], 0, Math.min(columns, screen[row].length));
        }
        screen = resized;
        cursorRow -= shift;
        cursorColumn = Math.min(cursorColumn, columns);
    }

    /** The text of one screen row, trailing blanks left out. */
    public synchronized String getLine(int row) {
        return new String(screen[row]).replaceAll("\\s+$", "");
    }

    public int getScreenRows() {
        return screen.length;
    }

    public int getScreenColumns() {
        return screen[0].length;
    }

    public int getHistorySize() {
        return history.size();
    }

    /** The first row shown, counted from the top of the history: the screen follows the output. */
    public int getScrollPosition() {
        return history.size();
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /** Options of the emulation; the stand-in emulates nothing more, so they are only kept. */
    public void setEmulatorOptions(Object options) {
        this.options = options;
    }

    /** Runs after each write that reaches the screen (on the writer's thread). */
    public void setOnChangedListener(Runnable changedListener) {
        this.changedListener = changedListener;
    }

    public void setSettings(TerminalSettings settings) {
        this.settings = settings;
    }

    private static char[][] blank(int rows, int columns) {
        char[][] cells = new char[rows][columns];
        for (char[] row : cells) Arrays.fill(row, ' ');
        return cells;
    }
}
