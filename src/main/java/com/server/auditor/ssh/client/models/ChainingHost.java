package com.server.auditor.ssh.client.models;

/** The chain of hosts a connection goes through; group editors keep none. */
public class ChainingHost {
}
