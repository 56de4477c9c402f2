/*
 * An immutable pseudo-terminal request: an emulation type plus a size in character columns and
 * rows, fixed by the constructor with no checks.
 */
package com.valmenex.termius.libtermius;

/**
 * The pseudo-terminal a shell asks the server for.
 */
public class PtyOptions {
    private final String emulationType;
    private final int columns;
    private final int rows;

    public PtyOptions(String emulationType, int columns, int rows) {
        this.emulationType = emulationType;
        this.columns = columns;
        this.rows = rows;
    }

    public String getEmulationType() { return emulationType; }

    public int getColumns() { return columns; }

    public int getRows() { return rows; }
}
