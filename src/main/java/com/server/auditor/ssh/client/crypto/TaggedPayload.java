package com.server.auditor.ssh.client.crypto;

/**
 * A value that will be discriminated using a tag.
 *
 * @param <T> the type of the associated payload.
 */

public final class TaggedPayload<T> extends TaggedValue<T> {

    private final T value;

    /**
     * The value is stored as given; null is accepted.
     */
    public TaggedPayload(int tag, T value) {
        super(tag);
        this.value = value;
    }

    public final T getValue() {
        return value;
    }
}
