package com.valmenex.terminal.transport.mosh;

/** The Mosh client transport; its event tells the Mosh sessions that a session paused or resumed. */
public class MoshClientSessionTransport {
    public static class OnPauseResumeMoshEvent {
    }
}
