// Stand-in for the terminal engine (termcore, not served): the kinds of session.
package termcore.lib.terminal.session.common.types;

public enum SessionType {
    Terminal, Exec
}
