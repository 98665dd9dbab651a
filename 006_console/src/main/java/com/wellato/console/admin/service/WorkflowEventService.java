/*
 * Purges persisted workflow events older than a configured number of days. It computes a cutoff
 * date from the current time and a retention setting, then passes that date to WorkflowEventDAO
 * inside a transaction.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.WorkflowEventDAO;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.config.WorkflowEventProperties;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service("WorkflowEventService")
public class WorkflowEventService {

    private static final Logger LOGGER = Logger.getLogger(WorkflowEventService.class);

    @Autowired private WorkflowEventDAO workflowEventDao;

    public void deletePersistedEventsOlderThanOneDay() {
        // The cutoff is the current time minus the configured retention days. For example, a
        // retention of 7 gives a cutoff seven days ago, whatever the method name says. The config
        // value must be an Integer, or the cast throws ClassCastException.
        Date createdTimestampForDeletion = DateUtils.addDays(new Date(),
            -((Integer) WorkflowEventProperties.RETENTION_IN_DAYS_FOR_WORKFLOW_EVENTS_PURGING
                .getFromConfig()).intValue());
        LOGGER.D().debugLog(Logger.T, "Created timestamp for workflow events deletion is {}",
            createdTimestampForDeletion);
        // Which events are removed relative to the cutoff is decided by the DAO.
        workflowEventDao.deletePersistedEvents(createdTimestampForDeletion);
        LOGGER.I().infoLog(Logger.T, "Persisted Events older than one day have been deleted successfully.");
    }

}
