/*
 * A TaggedValue holding only its tag; the EmptyMarker argument is ignored.
 */
package com.server.auditor.ssh.client.crypto;

public final class KeyedTaggedValue extends TaggedValue {

    public KeyedTaggedValue(int tag) {
        this(tag, null);
    }

    public KeyedTaggedValue(int tag, EmptyMarker value) {
        super(tag);
    }
}
