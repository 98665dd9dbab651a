package com.solvavo.middleware.monitoring;

import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Queries over the monitoring tables kept per day. Each kind of data has nine day tables, suffixed
 * 1 to 9; a day's rows are in table (days since 1970-01-01 modulo 9) + 1, so each table is reused
 * every nine days.
 */
public final class MonitoringUtils {

    private static final int DAY_TABLES = 9;

    private MonitoringUtils() {
    }

    /**
     * @param dayTableQuery a query on one day table, with %d where the table's number goes
     * @param from the start of the range
     * @param to the end of the range
     * @return the query for each day table of the days from {@code from} to {@code to} (all nine
     *         tables for a range of nine days or more), joined with UNION ALL
     */
    public static String getUnionQuery(final String dayTableQuery, final Date from, final Date to) {
        final long firstDay = toEpochDay(from);
        final long lastDay = Math.max(firstDay, toEpochDay(to));
        final Set<Long> tables = new LinkedHashSet<>();
        for (long day = firstDay; day <= lastDay && tables.size() < DAY_TABLES; day++) {
            tables.add(day % DAY_TABLES + 1);
        }
        return tables.stream().map(table -> String.format(dayTableQuery, table))
                .collect(Collectors.joining(" UNION ALL "));
    }

    private static long toEpochDay(final Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }
}
