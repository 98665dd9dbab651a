/*
 * Drives one scheduled service job through its whole life over the console's HTTP API. Each step
 * is checked twice: in the JSON answers, and directly in the job and scheduler tables through a
 * JdbcTemplate on the console database. The test creates the job, looks up its id, runs it and
 * polls its history, pauses and resumes its trigger, replaces its schedule, runs it again, and
 * finally clears the history and deletes the job. The steps must run in this order, because the id
 * found after creation drives every later call.
 */
package com.wellato.console.job.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.ConsoleWeb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;


/**
 * The console's scheduled service jobs, run against the started console as its administrator; a
 * job calls its service on the runtime of the console's own host, whose stand-in answers beside
 * the console.
 */
class ServerJobsWebTest {

	/**
	 * Sent with every write, including the run, status and delete calls whose bodies are empty.
	 */
	private static final String JSON = "application/json";

	@Test
	void serviceJobIsCreatedRunPausedUpdatedAndDeletedWithItsHistory() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		JdbcTemplate jdbc = new JdbcTemplate(web.database());
		// frequencyType 1 with minuteValues 0 and 30 asks for runs at minutes 0 and 30 of each
		// hour, which the stored cron below holds as "0,30" in its minute field; the JSON postData
		// reappears in the run record as id=7.
		JSONObject job = new JSONObject().put("jobName", "sj16orders").put("description", "open orders").put("timeZone", "UTC")
				.put("historyStrategy", "FULL").put("retentionPeriod", "5").put("jobSuccessCriteria", "Orders16")
				.put("jobFrequencyInfo", new JSONObject("{\"frequencyType\":1,\"minuteValues\":[0,30]}"))
				.put("jobServiceInfo", new JSONObject().put("serviceType", "intSer").put("serviceName", "Orders16").put("operationName", "get")
						.put("version", "1.0").put("postData", "{\"id\":\"7\"}").put("operationSecurityLevel", "public"));
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/jobs/job", JSON, job.toString()).body()).getString("status"));
		// A second create with the same jobName is refused with "Job already exists" instead of
		// adding a job, so job names are unique.
		assertTrue(new JSONObject(web.write("POST", "/console/jobs/job", JSON, job.toString()).body()).getString("errorMessage")
				.startsWith("Job already exists"));
		// Every later call uses this id, found through the unique job name.
		long id = jdbc.queryForObject("SELECT JOB_ID FROM SERVER_JOB WHERE JOB_NAME = 'sj16orders'", Long.class);
		JSONObject stored = new JSONObject(web.get("/console/jobs/job/" + id).body());
		// The stored cron has some seconds value, minutes 0,30, every hour, day and month, and ?
		// for day of week; only the seconds field is matched loosely with \d+.
		assertTrue(stored.getString("jobFrequency").matches("\\d+ 0,30 \\* \\* \\* \\?"));
		// serviceExecutionType is not in the create payload, so the console sets it when storing
		// the job.
		assertEquals("SERVER_URL", stored.getJSONObject("jobServiceInfo").getString("serviceExecutionType"));

		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/jobs/job/run/" + id, JSON, "").body()).getString("status"));
		JSONArray history = new JSONArray();
		// Runs complete asynchronously, so the history is polled every 100 ms, for up to about 10
		// seconds, until the first entry appears.
		for (int i = 0; i < 100 && history.isEmpty(); i++) {
			Thread.sleep(100);
			history = new JSONArray(web.get("/console/jobs/history/" + id).body());
		}
		assertEquals("Success", history.getJSONObject(0).getString("executionStatus"));
		JSONObject run = new JSONObject(web.get("/console/jobs/historyview/" + history.getJSONObject(0).getLong("jobRunId")).body());
		assertEquals("id=7", run.getString("requestBody"));
		// The response body is also the failure message, so a mismatch shows what the service
		// answered.
		assertTrue(run.getString("responseBody").contains("/Orders16/get"), run.getString("responseBody"));
		JSONObject listed = listed(web, "sj16orders");
		assertEquals(1, listed.getInt("jobHistorySuccessCount"));
		assertEquals("Success", listed.getString("jobLastRunStatus"));

		// Passing false pauses the scheduler trigger named after the job; the listing then shows
		// Inactive and a manual run is refused.
		assertEquals("SUCCESS", new JSONObject(web.write("POST", "/console/jobs/updateStatus/" + id + "/false", JSON, "").body()).getString("status"));
		assertEquals("PAUSED", jdbc.queryForObject("SELECT TRIGGER_STATE FROM QRTZ_TRIGGERS WHERE TRIGGER_NAME = 'sj16orders'", String.class));
		assertEquals("Inactive", listed(web, "sj16orders").getString("jobStatus"));
		assertTrue(new JSONObject(web.write("POST", "/console/jobs/job/run/" + id, JSON, "").body()).getString("errorMessage").contains("inactive"));
		// Passing true resumes the trigger, which returns to WAITING.
		web.write("POST", "/console/jobs/updateStatus/" + id + "/true", JSON, "");
		assertEquals("WAITING", jdbc.queryForObject("SELECT TRIGGER_STATE FROM QRTZ_TRIGGERS WHERE TRIGGER_NAME = 'sj16orders'", String.class));

		// an update in the shape of the create, with the new schedule, keeps the job running
		job.put("jobFrequencyInfo", new JSONObject("{\"frequencyType\":100,\"advanceCronExpression\":\"0 15 6 ? * MON\"}"))
				.put("description", "weekly orders");
		assertEquals("SUCCESS", new JSONObject(web.write("PUT", "/console/jobs/job", JSON, job.toString()).body()).getString("status"));
		// With frequencyType 100 the advanceCronExpression is stored unchanged as the trigger's
		// cron.
		assertEquals("0 15 6 ? * MON", jdbc.queryForObject("SELECT CRON_EXPRESSION FROM QRTZ_CRON_TRIGGERS WHERE TRIGGER_NAME = 'sj16orders'",
				String.class));
		assertEquals("weekly orders", listed(web, "sj16orders").getString("description"));
		web.write("POST", "/console/jobs/job/run/" + id, JSON, "");
		// Polls again until the second run is recorded alongside the first.
		for (int i = 0; i < 100 && history.length() < 2; i++) {
			Thread.sleep(100);
			history = new JSONArray(web.get("/console/jobs/history/" + id).body());
		}
		assertEquals(2, history.length());
		assertEquals("Success", history.getJSONObject(0).getString("executionStatus"));

		// Clearing the history leaves the job in place; deleting the job then removes it from the
		// list and from the scheduler's job details.
		assertEquals("SUCCESS", new JSONObject(web.write("DELETE", "/console/jobs/history/" + id, JSON, "").body()).getString("status"));
		assertEquals("[]", web.get("/console/jobs/history/" + id).body());
		assertEquals("SUCCESS", new JSONObject(web.write("DELETE", "/console/jobs/job/" + id, JSON, "").body()).getString("status"));
		assertEquals(null, listed(web, "sj16orders"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME = 'sj16orders'", Integer.class));
	}

	/**
	 * Fetches the whole job list and returns the first entry whose jobName equals name, or null
	 * when none matches, which is how the deletion is checked.
	 */
	private static JSONObject listed(ConsoleWeb web, String name) throws Exception {
		for (Object job : new JSONArray(web.get("/console/jobs/job").body())) {
			if (name.equals(((JSONObject) job).getString("jobName"))) {
				return (JSONObject) job;
			}
		}
		return null;
	}
}
