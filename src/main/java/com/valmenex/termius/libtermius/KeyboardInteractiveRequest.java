package com.valmenex.termius.libtermius;

/**
 * Questions the server asks during keyboard-interactive authentication. The connection waits
 * until the answers are given or the request is cancelled.
 */
public interface KeyboardInteractiveRequest {
    String getName();

    String getInstruction();

    String[] getPrompts();

    boolean[] getEcho();

    void setResponses(String[] responses);

    void cancel();
}
