/*
 * Runs on a schedule to restore configuration values that were changed for a limited time. It
 * loads every "ResetProp" configuration entry, whose value is a UTC date string, and treats an
 * entry as due when that date falls before now plus one minute. For each due entry, the matching
 * ResetProperties definition decides whether the original property goes back to its default value.
 * The reset entry and its duration entry are then deleted. Each entry is handled in its own try
 * block, so one failure is logged and the loop moves on.
 */
package com.wellato.console.job;

import com.wellato.console.admin.domain.MobFabConfiguration;
import com.wellato.console.admin.service.MobFabConfigurationService;
import com.wellato.console.config.ResetProperties;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz does not start a second run while one is in progress, so two runs cannot reset and delete
 * the same entries at the same time.
 */
@DisallowConcurrentExecution
public class LogLevelResetJob extends MobileFabricJob {

    private static final Logger LOGGER = Logger.getLogger(LogLevelResetJob.class);
    
    /**
     * Filled by Spring, so the job factory that creates this job must autowire its fields.
     */
    @Autowired
    private MobFabConfigurationService mobFabConfigurationService;
    
    @Override
    protected void executeInternal(MobileFabricJobExecutionContext context) {
        LOGGER.D().debugLog(Logger.T, "Started check for properties to reset");
        List<MobFabConfiguration> propertiesToReset = mobFabConfigurationService
                .getConfigurationByPropType("ResetProp");
        if (propertiesToReset.size() > 0) {
            long marginForTimeDrift = TimeUnit.MINUTES.toMillis(1);
            Date now = new Date();
            // The one-minute margin treats entries due just after now as due. For example, at
            // 10:00:00 an entry for 10:00:30 is compared against 10:01:00 and is reset.
            now.setTime(now.getTime() + marginForTimeDrift);    // + 1 minute for time drift
            // A SimpleDateFormat is not thread-safe; here one is created per run and used only
            // inside this loop.
            SimpleDateFormat format = DateUtils.getUTCDateFormat();
            for (MobFabConfiguration propertyToReset : propertiesToReset) {
                try {
                    // A blank value falls to the else branch and the entry stays in place. A value
                    // that cannot be parsed throws into the catch below.
                    if (StringUtils.isNotBlank(propertyToReset.getProp_value())
                            && format.parse(propertyToReset.getProp_value()).before(now)) {
                        resetAndDelete(propertyToReset);
                        LOGGER.I().infoLog(Logger.T, "Reset successful for property: {}",
                                propertyToReset.getProp_name());
                    } else {
                        LOGGER.D().debugLog(Logger.T, "Reset time has not arrived for property: {}",
                                propertyToReset.getProp_name());
                    }
                } catch (Exception ex) {
                    LOGGER.W().warnLog(Logger.T, "Reset failed for property: {}", propertyToReset.getProp_name());
                    LOGGER.W().warnLog(Logger.T, "{}", ex);
                }
            }
        }
        LOGGER.D().debugLog(Logger.T, "Completed check for properties to reset");
    }

    /*
     * Reset the value of configuration and delete reset related properties entries from DB
     */
    private void resetAndDelete(MobFabConfiguration propertyToReset) {
        // When no definition matches the name, nothing is reset or deleted, but the caller still
        // logs the reset as successful.
        ResetProperties resetProperty = ResetProperties.getMatching(propertyToReset.getProp_name());
        if (resetProperty != null) {
            MobFabConfiguration prop = mobFabConfigurationService
                    .getConfigurationByPropName(resetProperty.getOriginalPropertyName());
            MobFabConfiguration duration = mobFabConfigurationService
                    .getConfigurationByPropName(resetProperty.getDurationPropertyName());

            // If the original property is missing, it is always recreated with the default value;
            // otherwise the definition decides from its current value.
            boolean shouldReset = prop == null || resetProperty.shouldReset(prop.getProp_value());
            if (shouldReset) {
                // The cast needs a String default value. Any other type throws, and the catch in
                // executeInternal handles it before anything is deleted.
                mobFabConfigurationService.createOrUpdate(resetProperty.getOriginalPropertyName(),
                        (String) resetProperty.getDefaultValue());
            }
            // The reset entry is deleted whether or not a reset took place, so it does not trigger
            // again.
            mobFabConfigurationService.delete(propertyToReset);
            if (duration != null) {
                mobFabConfigurationService.delete(duration);
            }
        }
    }
}
