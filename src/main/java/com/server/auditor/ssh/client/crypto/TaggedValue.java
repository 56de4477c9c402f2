package com.server.auditor.ssh.client.crypto;

/**
 * A value that will be discriminated using a tag.
 *
 * @param <T> the type of the associated payload.
 */
public abstract class TaggedValue<T> {

    private final int tag;

    /**
     * Package-private, so only classes in this package can define new tagged kinds.
     */
    TaggedValue(int tag) {
        this.tag = tag;
    }

    public final int getTag() {
        return tag;
    }
}
