package com.valmenex.termius.libtermius;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys an SSH agent offers when agent forwarding is on; handed between SshClient and its
 * options by the native library.
 */
public class SshAgentStorage {
    private final List<String[]> keys = new ArrayList<>();

    public synchronized void addKey(String publicKey, String privateKey, String passphrase) {
        keys.add(new String[]{publicKey, privateKey, passphrase});
    }

    public synchronized List<String[]> getKeys() {
        return new ArrayList<>(keys);
    }
}
