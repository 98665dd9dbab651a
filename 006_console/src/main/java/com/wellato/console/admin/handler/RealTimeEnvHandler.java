package com.wellato.console.admin.handler;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.wellato.console.admin.domain.EnvironmentCPUData;
import com.wellato.console.admin.domain.EnvironmentMemoryData;
import com.wellato.console.admin.domain.EnvironmentThreadData;
import com.wellato.console.admin.service.EnvironmentMetricsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds chart-ready maps: "graphData" holds the raw samples grouped by instance id, and
 * "piChartData" holds one pie summary per instance.
 */
@Component
public class RealTimeEnvHandler {

	@Autowired
	private EnvironmentMetricsService environmentMetricsService;

	/**
	 * Pie slices are percentages out of this total; derived slices such as "Available" and
	 * "Others" are 100 minus the measured part.
	 */
	public static final int TOTAL_PIECHART_VALUE = 100;

	/**
	 * This method will fetch all the available CPU data in a given time range and
	 * calculate average for CPU usage and for PI chart it divides data into Used
	 * and Available for a given time range.
	 * 
	 * @param from
	 * @param to
	 * @param instanceID
	 * @return
	 */
	public Map<String, Object> getEnvironmentCPUGraphData(Long from, Long to, String instanceID) {
		// Groups samples by instance id, keeping sample order within each id. A key exists only
		// once it has a sample, so every collection handed to the pie builders is non-empty.
		ListMultimap<String, EnvironmentCPUData> graphData = ArrayListMultimap.create();
		List<Map<String, Object>> avgCPUUsageByInstanceid = new ArrayList<>();
		environmentMetricsService.getEnvironmentCPUGraphData(from, to, instanceID)
				.forEach(envData -> graphData.put(envData.getInstanceId(), envData));
		// Instance order in the pie list follows the multimap's key order, not the order returned
		// by the service.
		graphData.asMap().forEach((instanceId, environmentCPUDataList) -> avgCPUUsageByInstanceid
				.add(getPiChartDataForCPU(instanceId, environmentCPUDataList)));
		// The graph data and the pie data are built from the same grouped view.
		return getServiceResponse(graphData.asMap(), avgCPUUsageByInstanceid);
	}

	/**
	 * This api is to fetch environment memory graph data along with pi chart data
	 * for memory usage.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public Map<String, Object> getEnvironmentMemoryGraphData(Long fromDate, Long toDate, String instanceID) {
		ListMultimap<String, EnvironmentMemoryData> graphData = ArrayListMultimap.create();
		List<Map<String, Object>> avgMemoryUsageByInstanceid = new ArrayList<>();
		environmentMetricsService.getEnvironmentMemoryGraphData(fromDate, toDate, instanceID)
				.forEach(memData -> graphData.put(memData.getInstanceId(), memData));
		graphData.asMap().forEach((instanceId, memoryDataList) -> avgMemoryUsageByInstanceid
				.add(getPiChartDataForMemory(instanceId, memoryDataList)));
		return getServiceResponse(graphData.asMap(), avgMemoryUsageByInstanceid);
	}

	/**
	 * This api is to fetch environment thread graph data along with pi chart data
	 * for thread usage.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param instanceID
	 * @return
	 */
	public Map<String, Object> getEnvironmentThreadGraphData(Long fromDate, Long toDate, String instanceID) {
		ListMultimap<String, EnvironmentThreadData> graphData = ArrayListMultimap.create();
		List<Map<String, Object>> avgThreadUsageByInstanceid = new ArrayList<>();
		environmentMetricsService.getEnvironmentThreadGraphData(fromDate, toDate, instanceID)
				.forEach(threadData -> graphData.put(threadData.getInstanceId(), threadData));
		graphData.asMap().forEach((instanceId, treadDataList) -> avgThreadUsageByInstanceid
				.add(getPiChartDataForThread(instanceId, treadDataList)));
		return getServiceResponse(graphData.asMap(), avgThreadUsageByInstanceid);
	}

	/**
	 * this method is to calculate average of the different thread type data and
	 * divide it into PI chart by using same.
	 * 
	 * @param instanceId
	 * @param threadDataList
	 * @return Map<String, Object>
	 */
	private Map<String, Object> getPiChartDataForThread(String instanceId,
			Collection<EnvironmentThreadData> threadDataList) {
		// Each thread-state slice is the mean of the per-sample averages. "Others" is 100 minus
		// the sum of the five means.
		Map<String, Object> piChartData = new HashMap<>();
		populateInstanceId(piChartData, instanceId);
		double percRunnableCount = 0;
		double percBlockedCount = 0;
		double percDeadlockCount = 0;
		double percWaitingCount = 0;
		double percTimedWaitingCount = 0;

		List<Map<String, Object>> pieDatalist = new ArrayList<>();
		for (EnvironmentThreadData envThreadData : threadDataList) {

			percRunnableCount += envThreadData.getAvgRunnableCount();
			percBlockedCount += envThreadData.getAvgBlockedCount();
			percDeadlockCount += envThreadData.getAvgDeadlockCount();
			percWaitingCount += envThreadData.getAvgWaitingCount();
			percTimedWaitingCount += envThreadData.getAvgTimedWaitingCount();

		}

		// Never zero, because only ids with samples reach here. double / int gives a double mean.
		int dataLength = threadDataList.size();
		pieDatalist.add(createPiChartDataAsKeyValue("Deadlock", percDeadlockCount / dataLength));
		pieDatalist.add(createPiChartDataAsKeyValue("Runnable", percRunnableCount / dataLength));
		pieDatalist.add(createPiChartDataAsKeyValue("Blocked", percBlockedCount / dataLength));
		pieDatalist.add(createPiChartDataAsKeyValue("Waiting", percWaitingCount / dataLength));
		pieDatalist.add(createPiChartDataAsKeyValue("Timed Waiting", percTimedWaitingCount / dataLength));
		// Division binds before subtraction, so this is 100 - (sum / n). For two samples with
		// runnable 40 and 20, blocked 10 and 10 and all else 0, Runnable is 30, Blocked 10 and
		// Others 60. Others is negative if the five means exceed 100.
		pieDatalist.add(createPiChartDataAsKeyValue("Others",
				TOTAL_PIECHART_VALUE - (percBlockedCount + percDeadlockCount + percRunnableCount + percWaitingCount
						+ percTimedWaitingCount) / dataLength));

		piChartData.put("threadAvailableData", pieDatalist);
		return piChartData;
	}

	/**
	 * this method is to calculate average of the CPU usage data and divide it into
	 * Used and Available for each of the instance id.
	 * 
	 * @param instanceId
	 * @param environmentCPUDataList
	 * @return Map<String, Object>
	 */
	private Map<String, Object> getPiChartDataForCPU(String instanceId,
			Collection<EnvironmentCPUData> environmentCPUDataList) {
		Map<String, Object> piChartData = new HashMap<>();
		populateInstanceId(piChartData, instanceId);
		List<Map<String, Object>> cpuAvailableData = new ArrayList<>();
		// getAsDouble() would throw on an empty collection, but grouping guarantees at least one
		// sample. For loads 30 and 50, Used is 40 and Available is 60.
		Double cpuUsed = environmentCPUDataList.stream().mapToDouble(EnvironmentCPUData::getCpuLoad).average()
				.getAsDouble();
		cpuAvailableData.add(createPiChartDataAsKeyValue("Used", cpuUsed));
		cpuAvailableData.add(createPiChartDataAsKeyValue("Available", TOTAL_PIECHART_VALUE - cpuUsed));
		piChartData.put("cpuAvailableData", cpuAvailableData);
		return piChartData;
	}

	/**
	 * this method is to calculate average of the Heaped and Non Heaped data and
	 * divide it into PI chart by using same.
	 * 
	 * @param instanceId
	 * @param memoryDataList
	 * @return Map<String, Object>
	 */
	private Map<String, Object> getPiChartDataForMemory(String instanceId,
			Collection<EnvironmentMemoryData> memoryDataList) {
		Map<String, Object> piChartData = new HashMap<>();
		populateInstanceId(piChartData, instanceId);
		List<Map<String, Object>> memoryAvailableData = new ArrayList<>();

		// Heaped and Non Heaped are separate averages with no remainder slice, so they need not
		// add up to 100.
		memoryAvailableData.add(createPiChartDataAsKeyValue("Heaped",
				memoryDataList.stream().mapToDouble(EnvironmentMemoryData::getHeapUsedPercentage).average()
						.getAsDouble()));
		memoryAvailableData.add(createPiChartDataAsKeyValue("Non Heaped",
				memoryDataList.stream().mapToDouble(EnvironmentMemoryData::getNonHeapUsedPercentage).average()
						.getAsDouble()));

		piChartData.put("memoryAvailableData", memoryAvailableData);
		return piChartData;
	}

	private void populateInstanceId(Map<String, Object> piChartData, String instanceId) {
		// The instance id is exposed under the key "nodeId".
		piChartData.put("nodeId", instanceId);
	}

	/**
	 * this method is to create key value pair for PI chart data.
	 * 
	 * @param key
	 * @param value
	 * @return Map<String, Object>
	 */
	private Map<String, Object> createPiChartDataAsKeyValue(String key, Object value) {
		// Each slice is {"name": label, "y": value}.
		Map<String, Object> piChartDataAsKeyValuePair = new HashMap<>();
		piChartDataAsKeyValuePair.put("name", key);
		piChartDataAsKeyValuePair.put("y", value);
		return piChartDataAsKeyValuePair;
	}

	/**
	 * This method will merge both list as single response.
	 * 
	 * @param graphData
	 * @param piChartData
	 * @return
	 */
	private Map<String, Object> getServiceResponse(Object graphData, Object piChartData) {
		// The two response keys are "graphData" and "piChartData".
		Map<String, Object> finalDataList = new HashMap<>();
		finalDataList.put("graphData", graphData);
		finalDataList.put("piChartData", piChartData);
		return finalDataList;
	}

	public List<String> getNodeslist() {
		return environmentMetricsService.getNodeslist();
	}
}
