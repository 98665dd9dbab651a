package com.wellato.job.frequency;

/**
 * Turns a job frequency into a Quartz cron expression.
 */
public interface FrequencyGenerator {

    String getFrequencyExpression(MobileFabricJobFrequency frequency);
}
