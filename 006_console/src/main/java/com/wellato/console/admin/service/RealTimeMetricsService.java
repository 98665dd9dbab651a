/*
 * Gives read-only access to real-time metrics and graph data by passing every argument unchanged
 * to RealTimeMetricsDAO and returning its lists as they are. The filtering by time range,
 * instance, error filter and search filter is done entirely by the DAO.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.RealTimeMetricsDAO;
import com.wellato.console.admin.domain.GraphData;
import com.wellato.console.admin.domain.RealTimeMetrics;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/*
 * @Description : RealTimeMetricsService - This class provides methods to fetch
 *              data between two time stamps, filtered by instance ID
 */
@Service("RealTimeMetricsService")
@Qualifier("tenantTransactionManager")
public class RealTimeMetricsService {

	/**
	 * This DAO is the only dependency, and each method below makes exactly one call to it.
	 */
	@Autowired
	private RealTimeMetricsDAO realTimeMetricsDAO;
	
	public List<RealTimeMetrics> getDataBetween(Long from, Long to,
			String instanceID,String errorFilter,String searchFilter) {
		
		return realTimeMetricsDAO.findDataBetween(from, to, instanceID, errorFilter, searchFilter);
	}
	
	public List<GraphData> getGraphData(Long from, Long to,
			String instanceID,String errorFilter,String searchFilter) {
		
		return realTimeMetricsDAO.findGraphDataBetween(from, to, instanceID, errorFilter, searchFilter);
	}
	
	/**
	 * Unlike the other queries, this one also narrows the graph data to a single service,
	 * described by its name, operation, version, category, parent and verb, and it takes no search
	 * filter.
	 */
	public List<GraphData> getGraphDataForService(String serviceName,String operationName,String serviceVersion,
			String serviceCategory, String parentServiceName, String verb,Long from, Long to,
			String instanceID,String errorFilter) {
		
		return realTimeMetricsDAO.findGraphDataForServiceBetween(serviceName,operationName,serviceVersion,serviceCategory,parentServiceName, verb,from, to, instanceID, errorFilter);
	}
	
	/**
	 * Returns the node identifiers that the DAO reports, for use as instance filters.
	 */
	public List<String> getNodeslist() {
		
		return realTimeMetricsDAO.findNodesList();
	}
}
