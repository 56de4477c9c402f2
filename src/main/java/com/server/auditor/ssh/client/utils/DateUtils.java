package com.server.auditor.ssh.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Dates as the server writes them: ISO 8601 in UTC, e.g. 2024-05-01T12:00:00Z. */
public final class DateUtils {
    private DateUtils() {
    }

    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static long parseToMillis(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date).getTime();
    }

    /** Like parseToMillis, with 0 for a date that doesn't parse. */
    public static long parseToMillisSafe(String date) {
        try {
            return parseToMillis(date);
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** A sync time as the server writes it, shown in this device's zone and locale. */
    public static String formatSyncTime(String date) {
        return java.text.DateFormat.getDateTimeInstance().format(new Date(parseToMillisSafe(date)));
    }

    public static long millisToDays(long millis) {
        return TimeUnit.MILLISECONDS.toDays(millis);
    }
}
