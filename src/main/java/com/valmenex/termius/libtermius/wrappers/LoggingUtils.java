/*
 * Joins log entries one per line with no trailing newline; an empty list gives "", and a null
 * entry becomes the empty string.
 */
package com.valmenex.termius.libtermius.wrappers;

import java.util.List;

public final class LoggingUtils {
    private LoggingUtils() {
    }

    public static final class Formatting {
        private Formatting() {
        }

        public static String formatEntries(List<String> entries) {
            return String.join("\n", entries);
        }

        public static String formatEntry(String entry) {
            return entry == null ? "" : entry;
        }
    }
}
