/*
 * A service that reads environment monitoring series (CPU, memory and thread data) for one node
 * between two time bounds, plus the list of known nodes. It does not extend BaseDAOService and has
 * no @Transactional, so each method is a direct, non-transactional pass to the DAO.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.EnvironmentMetricsDAO;
import com.wellato.console.admin.domain.EnvironmentCPUData;
import com.wellato.console.admin.domain.EnvironmentMemoryData;
import com.wellato.console.admin.domain.EnvironmentThreadData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("EnvironmentMetricsService")
@Qualifier("tenantTransactionManager")
public class EnvironmentMetricsService {

    @Autowired
    private EnvironmentMetricsDAO environmentMetricsDAO;

    /**
     * The boxed Long bounds and the node name go to the DAO unchanged, so any null handling or
     * unit interpretation happens there. The memory and thread methods follow the same pattern.
     */
    public List<EnvironmentCPUData> getEnvironmentCPUGraphData(Long fromDate, Long toDate, String nodeName) {
        return environmentMetricsDAO.findEnvironmentCPUDataBetween(fromDate, toDate, nodeName);
    }

    public List<EnvironmentMemoryData> getEnvironmentMemoryGraphData(Long fromDate, Long toDate, String nodeName) {
        return environmentMetricsDAO.findEnvironmentMemoryDataBetween(fromDate, toDate, nodeName);
    }

    public List<EnvironmentThreadData> getEnvironmentThreadGraphData(Long fromDate, Long toDate, String nodeName) {
        return environmentMetricsDAO.findEnvironmentThreadDataBetween(fromDate, toDate, nodeName);
    }

    /**
     * Supplies the node names that callers use as the nodeName argument of the graph methods.
     */
    public List<String> getNodeslist() {
        return environmentMetricsDAO.findNodesList();
    }
}
