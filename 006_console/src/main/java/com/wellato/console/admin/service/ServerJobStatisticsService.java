/*
 * Thin service that fetches the statistics row of a server job through its DAO.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.ServerJobStatisticsDAO;
import com.wellato.console.admin.domain.ServerJobStatistics;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServerJobStatisticsService extends BaseDAOService<ServerJobStatistics, ServerJobStatisticsDAO> {

    @Autowired
    private ServerJobStatisticsDAO serverJobStatisticsDAO;

    @Override
    protected ServerJobStatisticsDAO getDao() {
        return serverJobStatisticsDAO;
    }

    /**
     * Takes the first row the DAO returns, or null when the list is null or empty.
     */
    public ServerJobStatistics getServerJobStatisticsByJobId(long jobId) {
        List<ServerJobStatistics> list = getDao().getServerJobStatisticsByJobId(jobId);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

}
