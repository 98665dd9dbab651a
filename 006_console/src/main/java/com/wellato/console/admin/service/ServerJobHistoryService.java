/*
 * Thin service over the job history DAO that reads history rows by job or row id and deletes them
 * by job id, optionally limited by update time.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.ServerJobHistoryDAO;
import com.wellato.console.admin.domain.ServerJobHistory;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerJobHistoryService extends BaseDAOService<ServerJobHistory, ServerJobHistoryDAO> {

    @Autowired
    private ServerJobHistoryDAO serverJobHistoryDAO;

    @Override
    protected ServerJobHistoryDAO getDao() {
        
        return serverJobHistoryDAO;
    }
    
    public List<ServerJobHistory> getServerJobHistoryByJobId(long jobId) {

        return getDao().getServerJobHistoryByJobId(jobId);

    }

    public void deleteJobHistoryByJobId(long jobId) {

        getDao().deleteJobHistoryByJobId(jobId);
    }

    /**
     * Which rows count as matching the timestamp is decided by the DAO query.
     */
    public void deleteJobHistoryByJobIdAndUpdatedTime(long jobId, Date updatedTimeStamp) {

        getDao().deleteJobHistoryByJobIdAndUpdatedTime(jobId, updatedTimeStamp);
    }

    /**
     * The DAO returns a list; the first row is taken, and null is returned when the list is null
     * or empty.
     */
    public ServerJobHistory getServerJobHistoryById(long id) {

        List<ServerJobHistory> list = getDao().getServerJobHistoryById(id);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

}
