package com.valmenex.termius.libtermius;

/**
 * Asks whether to trust a host key that is not among the known hosts. The connection waits until
 * it is accepted or rejected.
 */
public interface KnownhostsRequest {
    String getMessage();

    void accept();

    void reject();
}
