// Stand-in for the terminal engine (shared.terminal.core, not served): the remote system's kind.
package shared.terminal.core.transport.session.model;

public enum OSType {
    Unknown
}
