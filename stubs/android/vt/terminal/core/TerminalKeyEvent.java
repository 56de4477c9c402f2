// Stand-in for the terminal engine (vt.terminal.core, not served): a key event a TerminalView
// reports to its listener; no caller reads its members.
package vt.terminal.core;

public class TerminalKeyEvent {
}
