/*
 * Mutable holder of the five cron fields a frequency can set, filled by setters and read by
 * MobileFabricJobFrequencyFactory's generators. It has no month field because every generator
 * writes "*" for the month.
 */
package com.wellato.job.frequency;

/**
 * The fields of a job frequency, each a Quartz cron field value such as "5" or "0,30".
 */
public class MobileFabricJobFrequency {

    /**
     * A blank value becomes 0. For example, null seconds, minutes "0,30" and hours "9" as DAILY
     * give "0 0,30 9 * * ?".
     */
    private String frequencySeconds;

    private String frequencyMinutes;

    /**
     * HOURLY ignores this field and writes "*".
     */
    private String frequencyHours;

    /**
     * Only WEEKLY reads this field, and a blank value there becomes "*".
     */
    private String frequencyDayOfWeek;

    /**
     * Only MONTHLY reads this field. The other types write "*" or "?" in the day fields whatever
     * it holds.
     */
    private String frequencyDayOfMonth;

    public String getFrequencySeconds() {
        return frequencySeconds;
    }

    public void setFrequencySeconds(String frequencySeconds) {
        this.frequencySeconds = frequencySeconds;
    }

    public String getFrequencyMinutes() {
        return frequencyMinutes;
    }

    public void setFrequencyMinutes(String frequencyMinutes) {
        this.frequencyMinutes = frequencyMinutes;
    }

    public String getFrequencyHours() {
        return frequencyHours;
    }

    public void setFrequencyHours(String frequencyHours) {
        this.frequencyHours = frequencyHours;
    }

    /**
     * @return days of the week, 1 (Sunday) to 7 (Saturday)
     */
    public String getFrequencyDayOfWeek() {
        return frequencyDayOfWeek;
    }

    public void setFrequencyDayOfWeek(String frequencyDayOfWeek) {
        this.frequencyDayOfWeek = frequencyDayOfWeek;
    }

    public String getFrequencyDayOfMonth() {
        return frequencyDayOfMonth;
    }

    public void setFrequencyDayOfMonth(String frequencyDayOfMonth) {
        this.frequencyDayOfMonth = frequencyDayOfMonth;
    }
}
