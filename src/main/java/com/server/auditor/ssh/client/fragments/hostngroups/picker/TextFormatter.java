package com.server.auditor.ssh.client.fragments.hostngroups.picker;

/** Turns an item into the text a row shows for it. */
public interface TextFormatter<T> {
    CharSequence format(T item);
}
