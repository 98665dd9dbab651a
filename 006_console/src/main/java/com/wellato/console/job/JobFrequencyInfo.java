package com.wellato.console.job;

public class JobFrequencyInfo {
    /**
     * The meaning of each numeric type is not defined in this class.
     */
    private int frequencyType;
    /**
     * The arrays are stored and returned by reference, so later changes the caller makes to an
     * array show through the bean. They are null until set.
     */
    private int[] minuteValues;
    private int[] hourValues;
    private int[] dayValues;
    private int[] dayOfMonthValues;
    private String advanceCronExpression;
    
    public int getFrequencyType() {
        return frequencyType;
    }
    public void setFrequencyType(int frequencyType) {
        this.frequencyType = frequencyType;
    }
    public int[] getMinuteValues() {
        return minuteValues;
    }
    public void setMinuteValues(int[] minuteValues) {
        this.minuteValues = minuteValues;
    }
    public int[] getHourValues() {
        return hourValues;
    }
    public void setHourValues(int[] hourValues) {
        this.hourValues = hourValues;
    }
    public int[] getDayValues() {
        return dayValues;
    }
    public void setDayValues(int[] dayValues) {
        this.dayValues = dayValues;
    }
    public int[] getDayOfMonthValues() {
        return dayOfMonthValues;
    }
    public void setDayOfMonthValues(int[] dayOfMonthValues) {
        this.dayOfMonthValues = dayOfMonthValues;
    }
    public String getAdvanceCronExpression() {
        return advanceCronExpression;
    }
    public void setAdvanceCronExpression(String advanceCronExpression) {
        this.advanceCronExpression = advanceCronExpression;
    }
    
    
}
