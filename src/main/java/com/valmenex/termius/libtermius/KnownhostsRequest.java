package com.valmenex.termius.libtermius;

/**
 * Asks whether to trust a host key that is not among the known hosts, or that differs from the
 * one known for the host. The connection waits until it is accepted or rejected.
 */
public interface KnownhostsRequest {
    String getMessage();

    /** The host as the known hosts name it ("[address]:port" for a port other than 22). */
    String getHostname();

    /** The key the host offers: its type and its base64 text. */
    String getPublicKey();

    void accept();

    void reject();
}
