/*
 * Loads session rows into a fresh test database and runs the mysql AppUsage report over them by
 * day, with and without a server timezone offset. A second test checks the WHERE clause that
 * MySQLDatabaseQuery builds when a filter includes a field beyond ts and plat.
 */
package com.wellato.console.metrics.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.console.ConsoleTestDatabase;
import com.wellato.console.metrics.database.MySQLDatabaseQuery;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reports of metrics/reports run their mysql_queries.properties query on the reports tables of
 * the shipped schema.
 */
class MetricsReportsTest {

    /**
     * Both days inclusive on all platforms; the second test shows the range widened to 00:00:00 of
     * the first day and 23:59:59 of the last.
     */
    private static final String MARCH_1_TO_2 = "{\"groupOp\":\"AND\",\"rules\":[{\"field\":\"ts\",\"op\":\"eq\",\"data\":\"2024-03-01 to 2024-03-02\"},"
            + "{\"field\":\"plat\",\"op\":\"eq\",\"data\":\"ALL\"}]}";

    @Test
    void appUsageCountsSessionsAndDevicesPerDayOfThePeriod() throws Exception {
        JdbcTemplate jdbc = new JdbcTemplate(ConsoleTestDatabase.create("console_reports_test"));
        // March 1 has sessions from d1, d1 and d2, March 2 has d2 on iPhone and d3 on Palm, and
        // March 3 falls outside the range.
        jdbc.update("INSERT INTO middleware_sessions (ts, aname, plat, devid) VALUES"
                + " ('2024-03-01 08:00:00', 'bank', 'Android', 'd1'), ('2024-03-01 09:00:00', 'bank', 'Android', 'd1'),"
                + " ('2024-03-01 23:30:00', 'bank', 'iPhone', 'd2'), ('2024-03-02 12:00:00', 'bank', 'iPhone', 'd2'),"
                + " ('2024-03-02 12:00:00', 'bank', 'Palm', 'd3'), ('2024-03-03 00:30:00', 'bank', 'Android', 'd1')");
        MetricsReport report = MetricsReportsFactory.getInstance("mysql").getMetricsReport("AppUsage");
        // The report reads through this lambda, which hands it the test database's JdbcTemplate.
        report.setMetricsDao(() -> jdbc);

        JsonArray rows = report.getReportData(MARCH_1_TO_2, null, null, "DAY");
        assertEquals(2, rows.size());
        assertRow(rows.get(0).getAsJsonObject(), "2024-03-01", 3, 2);
        // March 2 counts 1 session and 1 device although two rows fall on it, so the Palm row is
        // not counted under plat ALL.
        assertRow(rows.get(1).getAsJsonObject(), "2024-03-02", 1, 1);

        // A server timezone 60 minutes ahead moves the 23:30 session into the next day.
        report.setServerTimezoneOffset(60);
        JsonArray shifted = report.getReportData(MARCH_1_TO_2, null, null, "DAY");
        // March 1 keeps only the 08:00 and 09:00 sessions, both from d1: 2 sessions, 1 device.
        assertRow(shifted.get(0).getAsJsonObject(), "2024-03-01", 2, 1);
    }

    @Test
    void filterOnAFieldOutsideTheCommonOnesIsJoinedWithOneAnd() {
        MetricsFilter filter = MetricsObjectMapper.map("{\"groupOp\":\"AND\",\"rules\":[{\"field\":\"ts\",\"op\":\"eq\","
                + "\"data\":\"2024-03-01 to 2024-03-02\"},{\"field\":\"devid\",\"op\":\"=\",\"data\":\"d1\"}]}");
        // With offset 0 both bounds add INTERVAL 0 MINUTE, and the op "=" gives devid ='d1'; the
        // double space after the first AND is compared exactly.
        assertEquals("ts >= DATE_ADD('2024-03-01 00:00:00', INTERVAL 0 MINUTE) AND  ts <= DATE_ADD('2024-03-02 23:59:59',"
                + " INTERVAL 0 MINUTE) AND devid ='d1'", new MySQLDatabaseQuery().buildWhereClause(filter, 0));
    }

    private static void assertRow(JsonObject row, String period, int sessions, int devices) {
        // Every row must carry the app name bank along with its period and counts.
        assertEquals(period, row.get("period").getAsString());
        assertEquals("bank", row.get("aname").getAsString());
        assertEquals(sessions, row.get("sessions").getAsInt());
        assertEquals(devices, row.get("devices").getAsInt());
    }
}
