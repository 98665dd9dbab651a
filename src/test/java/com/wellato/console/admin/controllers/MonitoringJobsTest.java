/*
 * Checks the console's monitoring endpoints against metric rows written straight into today's day
 * tables. Each test builds an admin console, inserts rows through JDBC with timestamps a few
 * minutes old, then calls the listing, graph, CSV and status endpoints. Every request that needs a
 * time range shares the fixed PERIOD window. The expected values are totals, means and percentages
 * worked out from the inserted rows.
 */
package com.wellato.console.admin.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.config.DBConfigSubject;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.console.ConsoleWeb;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The console's real-time service metrics, environment metrics and event monitoring, on metrics
 * rows the runtime would have written to today's day tables.
 */
class MonitoringJobsTest {

	/** The last two hours, as the pages ask for them. */
	private static final String PERIOD = "from=" + (System.currentTimeMillis() - 7_200_000L) + "&to=" + (System.currentTimeMillis() + 60_000L);

	/**
	 * Picks one of nine rotating tables from the epoch day: 19800 % 9 + 1 = 1 gives
	 * server_timer_metrics_day1, so the range is day1 to day9.
	 */
	private static String dayTable(String metrics) {
		return "server_" + metrics + "_metrics_day" + (LocalDate.now().toEpochDay() % 9 + 1);
	}

	@Test
	void serviceMetricsAreListedGraphedExportedAndSwitchedOff() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		JdbcTemplate jdbc = new JdbcTemplate(web.database());
		String insert = "INSERT INTO " + dayTable("timer") + " (instance_id, service_name, operation_name, service_version, verb,"
				+ " service_category, parent_service_name, error_count, count, service_min, service_max, service_mean, timestamp)"
				+ " VALUES (?, ?, 'get', '1.0', 'GET', 'integration', NULL, ?, ?, 5, 50, ?, ?)";
		LocalDateTime now = LocalDateTime.now();
		// Two Orders16 rows ten minutes apart (counts 10 and 30, errors 1 and 0, means 20.0 and
		// 10.0) are merged into one listing row, while a Carts16 row on another node shows
		// instance filtering.
		jdbc.update(insert, "mj16-node", "Orders16", 1, 10, 20.0, now.minusMinutes(20));
		jdbc.update(insert, "mj16-node", "Orders16", 0, 30, 10.0, now.minusMinutes(10));
		jdbc.update(insert, "mj16-other", "Carts16", 0, 5, 4.0, now.minusMinutes(10));

		assertTrue(new JSONArray(web.get("/console/realtimemetrics/getNodeslist").body()).toList().contains("mj16-node"));
		String ordersQuery = "errorFilter=INCLUDE_ERRORS&instanceID=mj16-node&searchFilter=Orders16";
		JSONArray orders = new JSONArray(web.get("/console/realtimemetrics/getDataForTimePeriod?" + PERIOD + "&" + ordersQuery).body());
		// without a period: the last week
		assertEquals(orders.toString(), new JSONArray(web.get("/console/realtimemetrics/getDataForTimePeriod?" + ordersQuery).body()).toString());
		assertEquals(1, orders.length());
		// 10 + 30 = 40 requests, and errors 1 + 0 = 1.
		assertEquals(40, orders.getJSONObject(0).getInt("count"));
		assertEquals(1, orders.getJSONObject(0).getInt("errorCount"));
		// 15.0 is the plain average of the row means, (20 + 10) / 2; weighting by count would give
		// 12.5.
		assertEquals(15.0, orders.getJSONObject(0).getDouble("serviceAvg"));
		// Carts16 has error_count 0, so the errors-only filter leaves nothing.
		assertEquals("[]", web.get("/console/realtimemetrics/getDataForTimePeriod?" + PERIOD
				+ "&errorFilter=ERRORS_ONLY&searchFilter=Carts16").body());
		JSONArray graph = new JSONArray(web.get("/console/realtimemetrics/getGraphDataForService?" + PERIOD
				+ "&serviceName=Orders16&operationName=get&serviceVersion=1.0&serviceCategory=integration&parentServiceName=&verb=GET").body());
		// One graph point per row in time order: the row 20 minutes old (10) comes before the one
		// 10 minutes old (30).
		assertEquals("[10,30]", new JSONArray().put(graph.getJSONObject(0).getInt("requestCount"))
				.put(graph.getJSONObject(1).getInt("requestCount")).toString());
		assertTrue(web.get("/console/realtimemetrics/getGraphData?" + PERIOD + "&instanceID=mj16-other").body().contains("\"requestCount\":5,"));
		String csv = web.get("/console/realtimemetrics/downloadCSV?" + PERIOD).body();
		assertTrue(csv.startsWith("sep=|\nService name|Operation name|"));
		// The empty field after integration is the NULL parent service; 5 and 50 are the inserted
		// min and max.
		assertTrue(csv.contains("\nOrders16|get|1.0|GET|integration||40|1|2|5|50|15.0|"), csv);

		// the monitoring switch turns performance and environment monitoring on or off together
		web.write("POST", "/console/realtimemetrics/servicemonitoringstatus", "application/json", "{\"enabled\":true}");
		assertEquals(true, new JSONObject(web.get("/console/realtimemetrics/servicemonitoringstatus").body()).getBoolean("status"));
		assertEquals(200, web.write("POST", "/console/realtimemetrics/servicemonitoringstatus", "application/json", "{\"enabled\":false}")
				.statusCode());
		assertEquals(false, new JSONObject(web.get("/console/realtimemetrics/servicemonitoringstatus").body()).getBoolean("status"));
		// Turning monitoring off is also stored in server_configuration, and the test checks it
		// there.
		assertEquals("false", jdbc.queryForObject("SELECT prop_value FROM server_configuration"
				+ " WHERE prop_name = 'KONY_SERVER_ENABLE_ENVIRONMENT_MONITORING'", String.class));
	}

	@Test
	void environmentMetricsNeedTheirPermission() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		new JdbcTemplate(web.database()).update("INSERT INTO " + dayTable("env") + " (instance_id, cpu_load, memory_total_used,"
				+ " memory_heap_used, memory_non_heap_used, memory_total_committed, memory_heap_committed, memory_non_heap_committed,"
				+ " thread_count, thread_runnable_count, thread_blocked_count, thread_deadlock_count, thread_waiting_count,"
				+ " thread_timed_waiting_count, timestamp) VALUES ('mj16-env', 0.5, 300, 200, 100, 400, 300, 100, 40, 10, 1, 0, 20, 9, ?)",
				LocalDateTime.now().minusMinutes(5));
		// Without the permission the environment endpoints answer 403 even though data exists.
		assertEquals(403, web.get("/console/realtimeenv/getEnvNodeslist").statusCode());

		// the administrator turns the permission on; the console reads its configuration again (as its timer does)
		web.write("POST", "/console/config/SaveConfigParamValue/KONY_SERVER_SHOW_ENVIRONMENT_MONITORING_DATA/true", "application/json", "");
		// The saved value only takes effect after the database properties are reloaded, so the
		// reload must come before the next request.
		DBConfigSubject.getInstance().reloadDatabaseProperties(new EnvironmentConfigBean(web.database(), ServiceType.INTEGRATION));
		assertTrue(new JSONArray(web.get("/console/realtimeenv/getEnvNodeslist").body()).toList().contains("mj16-env"));
		String node = "&instanceID=mj16-env";
		JSONObject cpu = new JSONObject(web.get("/console/realtimeenv/getEnvironmentCPUGraphData?" + PERIOD + node).body());
		assertEquals(0.5, cpu.getJSONObject("graphData").getJSONArray("mj16-env").getJSONObject(0).getDouble("cpuLoad"));
		JSONObject memory = new JSONObject(web.get("/console/realtimeenv/getEnvironmentMemoryGraphData?" + PERIOD + node).body());
		// Heap used over heap committed: 200 / 300 = 66.67 percent, rounded to two places.
		assertEquals(66.67, memory.getJSONObject("graphData").getJSONArray("mj16-env").getJSONObject(0).getDouble("heapUsedPercentage"));
		JSONObject threads = new JSONObject(web.get("/console/realtimeenv/getEnvironmentThreadGraphData?" + PERIOD + node).body());
		// Waiting threads over all threads: 20 / 40 = 50.0.
		assertEquals(50.0, threads.getJSONObject("graphData").getJSONArray("mj16-env").getJSONObject(0).getDouble("avgWaitingCount"));
	}

	@Test
	void eventMetricsAreListedGraphedAndExported() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		// Positional insert, so the values must follow the table's column order.
		new JdbcTemplate(web.database()).update("INSERT INTO " + dayTable("event") + " VALUES ('mj16-events', 'OrderPlaced16', 'custom',"
				+ " 'Shop16', 'Shop16', 2, 5, 5, 1, 3, 9, 5.5, 1, 4, 2.0, ?)", LocalDateTime.now().minusMinutes(5));

		assertTrue(new JSONArray(web.get("/console/eventmonitoring/getNodeslist").body()).toList().contains("mj16-events"));
		String events = web.get("/console/eventmonitoring/getDataForTimePeriod?" + PERIOD + "&errorFilter=ERRORS_ONLY"
				+ "&instanceID=mj16-events").body();
		assertEquals(1, new JSONArray(events).length());
		assertTrue(events.contains("\"eventName\":\"OrderPlaced16\",\"eventType\":\"custom\""), events);
		// The row counts as having errors, so ERRORS_ONLY returns it and EXCLUDE_ERRORS returns
		// nothing.
		assertEquals("[]", web.get("/console/eventmonitoring/getDataForTimePeriod?" + PERIOD + "&errorFilter=EXCLUDE_ERRORS"
				+ "&instanceID=mj16-events").body());
		String event = "/console/eventmonitoring/getGraphDataForEvent?" + PERIOD + "&eventName=OrderPlaced16"
				+ "&eventType=custom&eventSource=Shop16&appName=Shop16&instanceID=";
		JSONObject point = new JSONArray(web.get(event + "mj16-events").body()).getJSONObject(0);
		// 20.0 is 1 / 5 × 100 from the row's counts, and the CSV line below repeats it as 20.
		assertEquals(20.0, point.getDouble("subscriberErrorPercent"));
		// Same event, different instance: the instance filter leaves the graph empty.
		assertEquals("[]", web.get(event + "mj16-other").body());
		assertTrue(web.get("/console/eventmonitoring/getGraphData?" + PERIOD + "&searchFilter=OrderPlaced16").body()
				.contains("\"eventCount\":5,"));
		assertTrue(web.get("/console/eventmonitoring/downloadCSV?" + PERIOD).body().contains("\nOrderPlaced16|custom|Shop16|Shop16|2|5|5|1|20|"));
	}
}
