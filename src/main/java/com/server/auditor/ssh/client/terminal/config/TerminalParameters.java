/*
 * Carries the size, look and keep-alive values a terminal session is opened with. Rows, columns
 * and pixel sizes are fixed when it is built, while the color scheme and emulation type start from
 * defaults. The keep-alive values are the zero defaults of their types.
 */
package com.server.auditor.ssh.client.terminal.config;

/** The terminal a session is opened for: its size, look, emulation and keep-alive. */
public class TerminalParameters {
    private final int rows;
    private final int columns;
    private final int pixelHeight;
    private final int pixelWidth;
    /**
     * Defaults to "default" and emulation "xterm-256color" unless a subclass reports other values.
     */
    private String colorScheme = "default";
    private String emulationType = "xterm-256color";
    private int keepAliveInterval;
    private boolean keepAliveWantReply;

    /**
     * Pixel sizes of 0 mean the frame was not laid out yet; TerminalScreenFragment.parameters
     * passes 0 for both in that case.
     */
    public TerminalParameters(int rows, int columns, int pixelHeight, int pixelWidth) {
        this.rows = rows;
        this.columns = columns;
        this.pixelHeight = pixelHeight;
        this.pixelWidth = pixelWidth;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getPixelHeight() {
        return pixelHeight;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public String getEmulationType() {
        return emulationType;
    }

    public Object getTerminalOptions() {
        return null;
    }

    public Object getEmulatorOptions() {
        return null;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public boolean isKeepAliveWantReply() {
        return keepAliveWantReply;
    }

    public boolean canGetOsType() {
        return false;
    }

    public boolean canParseHistory() {
        return false;
    }
}
