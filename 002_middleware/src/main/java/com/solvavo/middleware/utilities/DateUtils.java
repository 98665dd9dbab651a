package com.solvavo.middleware.utilities;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates are stored as UTC wall-clock time, and shown as {@value #DATE_TIME_PATTERN}.
 */
public final class DateUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * @return the current UTC date and time as a timestamp (its fields hold the UTC time)
     */
    public static Timestamp getUTCTimeStamp() {
        return Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC));
    }

    /**
     * @return a new format that reads and writes UTC time
     */
    public static SimpleDateFormat getUTCDateFormat() {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        format.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        return format;
    }

    /**
     * @return the current UTC time as text
     */
    public static String getDateUTCString() {
        return getUTCDateFormat().format(new Date());
    }

    /**
     * @return a new format that writes a date's fields as they are, without zone conversion
     */
    public static SimpleDateFormat getDateFormatWithoutTimezone() {
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }

    /**
     * @param date a stored date, whose fields already hold UTC time
     * @return the date as text
     */
    public static String getJobsDateTimeString(final Date date) {
        return getDateFormatWithoutTimezone().format(date);
    }

    /**
     * @param epochMillis an instant
     * @return the instant as UTC time text
     */
    public static String getJobsUTCTimeString(final long epochMillis) {
        return getUTCDateFormat().format(new Date(epochMillis));
    }
}
