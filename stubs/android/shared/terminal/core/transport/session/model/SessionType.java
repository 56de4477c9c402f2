// Stand-in for the terminal engine (shared.terminal.core, not served): what a session is for.
package shared.terminal.core.transport.session.model;

public enum SessionType {
    Terminal
}
