// Stand-in for the terminal engine (vt.terminal.core, not served): a key the user pressed or text
// the user typed, as the characters a terminal sends for it: Enter is CR, Backspace DEL, the
// arrows their cursor sequences and Ctrl with a letter its control character.
package vt.terminal.core;

import android.view.KeyEvent;

public class TerminalKeyEvent {
    private final String text;

    public TerminalKeyEvent(String text) {
        this.text = text;
    }

    /** The key's characters, or null for a key that a terminal sends nothing for (Back, volume). */
    public static TerminalKeyEvent fromKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return new TerminalKeyEvent("\r");
            case KeyEvent.KEYCODE_DEL:
                return new TerminalKeyEvent("\u007f");
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return new TerminalKeyEvent("\u001b[3~");
            case KeyEvent.KEYCODE_TAB:
                return new TerminalKeyEvent("\t");
            case KeyEvent.KEYCODE_ESCAPE:
                return new TerminalKeyEvent("\u001b");
            case KeyEvent.KEYCODE_DPAD_UP:
                return new TerminalKeyEvent("\u001b[A");
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return new TerminalKeyEvent("\u001b[B");
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return new TerminalKeyEvent("\u001b[C");
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return new TerminalKeyEvent("\u001b[D");
            default:
                break;
        }
        int c = event.getUnicodeChar(event.getMetaState() & ~KeyEvent.META_CTRL_MASK);
        if (c <= 0) {
            return null;
        }
        if (event.isCtrlPressed() && c >= '@' && c < 0x80) {
            c &= 0x1f;
        }
        return new TerminalKeyEvent(new String(Character.toChars(c)));
    }

    public String getText() {
        return text;
    }
}
