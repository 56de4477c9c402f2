// Stand-in for the terminal engine (shared.terminal.core, not served): how a session is carried.
package shared.terminal.core.transport.session.model;

public enum TransportType {
    Serial
}
