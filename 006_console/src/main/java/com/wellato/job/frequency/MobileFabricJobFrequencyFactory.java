package com.wellato.job.frequency;

import org.apache.commons.lang3.StringUtils;

/**
 * The frequency generators by frequency type. Each makes a Quartz cron expression
 * (seconds minutes hours day-of-month month day-of-week) from the fields the type uses; a blank
 * second, minute or hour field is 0, a blank day field every day.
 */
public final class MobileFabricJobFrequencyFactory {

    /** Every hour, at the given minutes. */
    public static final int HOURLY = 1;

    /** Every day, at the given hours and minutes. */
    public static final int DAILY = 2;

    /** On the given days of the week, at the given hours and minutes. */
    public static final int WEEKLY = 3;

    /** On the given days of the month, at the given hours and minutes. */
    public static final int MONTHLY = 4;

    private MobileFabricJobFrequencyFactory() {
    }

    /**
     * @throws IllegalArgumentException
     *             for another type
     */
    public static FrequencyGenerator getFrequencyGenerator(int frequencyType) {
        switch (frequencyType) {
        case HOURLY:
            return frequency -> cron(frequency, "*", "*", "?");
        case DAILY:
            return frequency -> cron(frequency, timeField(frequency.getFrequencyHours()), "*", "?");
        case WEEKLY:
            return frequency -> cron(frequency, timeField(frequency.getFrequencyHours()), "?",
                    StringUtils.defaultIfBlank(frequency.getFrequencyDayOfWeek(), "*"));
        case MONTHLY:
            return frequency -> cron(frequency, timeField(frequency.getFrequencyHours()),
                    StringUtils.defaultIfBlank(frequency.getFrequencyDayOfMonth(), "*"), "?");
        default:
            throw new IllegalArgumentException("Unknown job frequency type: " + frequencyType);
        }
    }

    private static String cron(MobileFabricJobFrequency frequency, String hours, String dayOfMonth, String dayOfWeek) {
        return String.join(" ", timeField(frequency.getFrequencySeconds()), timeField(frequency.getFrequencyMinutes()),
                hours, dayOfMonth, "*", dayOfWeek);
    }

    private static String timeField(String value) {
        return StringUtils.defaultIfBlank(value, "0");
    }
}
