/*
 * Checks how getUnionQuery maps a date range onto nine rotating day tables: it formats the given
 * query once per table the range touches and joins the parts with UNION ALL.
 */
package com.solvavo.middleware.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MonitoringUtilsTest {

    private static final String DAY_QUERY = "SELECT * FROM m_day%d";

    /** Day 18007 since 1970 is in table 18007 % 9 + 1 = 8; the tables wrap from 9 to 1. */
    @Test
    void unionQuerySpansTheDayTablesOfTheRange() {
        assertEquals("SELECT * FROM m_day8 UNION ALL SELECT * FROM m_day9 UNION ALL SELECT * FROM m_day1",
                MonitoringUtils.getUnionQuery(DAY_QUERY, at(18007, 23), at(18009, 1)));
        // Both times fall on day 18007, so only one table is used and no UNION ALL appears.
        assertEquals("SELECT * FROM m_day8", MonitoringUtils.getUnionQuery(DAY_QUERY, at(18007, 1), at(18007, 22)));
    }

    @Test
    void rangeOfNineDaysOrMoreUsesEachTableOnce() {
        // The range spans 23 days, well over nine, yet each table is expected exactly once.
        List<String> queries = List.of(MonitoringUtils.getUnionQuery(DAY_QUERY, at(18007, 12), at(18030, 12))
                .split(" UNION ALL "));
        assertEquals(9, queries.size());
        assertEquals(9, Set.copyOf(queries).size());
    }

    /**
     * Builds the given hour of an epoch day in the system default zone.
     */
    private static Date at(final long epochDay, final int hour) {
        return Date.from(LocalDate.ofEpochDay(epochDay).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }
}
