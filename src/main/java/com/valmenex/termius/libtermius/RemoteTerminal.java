package com.valmenex.termius.libtermius;

/**
 * The remote end of a shell that SshClient hands over when it is ready: input goes out through
 * write, and resize changes the remote terminal's size.
 */
public interface RemoteTerminal {
    void write(byte[] data);

    void resize(int columns, int rows, int widthPx, int heightPx);
}
