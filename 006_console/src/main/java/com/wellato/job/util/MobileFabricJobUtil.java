package com.wellato.job.util;

import org.quartz.CronExpression;

/**
 * Checks on job schedules.
 */
public final class MobileFabricJobUtil {

    private MobileFabricJobUtil() {
    }

    /**
     * @return whether the expression is a valid Quartz cron expression (false for null)
     */
    public static boolean validateCronExpression(String cronExpression) {
        return cronExpression != null && CronExpression.isValidExpression(cronExpression);
    }
}
