/*
 * Thin service over the server job DAO that fetches one job by id or name, or lists all jobs or
 * only active ones.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.ServerJobDAO;
import com.wellato.console.admin.domain.ServerJob;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerJobService extends BaseDAOService<ServerJob, ServerJobDAO> {

    @Autowired
    private ServerJobDAO serverJobDAO;

    @Override
    protected ServerJobDAO getDao() {
        return serverJobDAO;
    }

    /**
     * Takes the first row of the DAO's list, or null when there is none; lookup by name below
     * works the same way.
     */
    public ServerJob getServerJobByJobId(long jobId) {

        List<ServerJob> list = getDao().getServerJobByJobId(jobId);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    public ServerJob getServerJobByJobName(String jobName) {

        List<ServerJob> list = getDao().getServerJobByJobName(jobName);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    public List<ServerJob> getAllActiveServerJobs() {

        return getDao().getAllActiveServerJobs();
    }

    public List<ServerJob> getAllServerJobs() {

        return getDao().getAllServerJobs();
    }
}
