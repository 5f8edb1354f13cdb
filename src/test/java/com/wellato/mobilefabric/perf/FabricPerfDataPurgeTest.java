/*
 * Tests the day-table purge and its settings. A subclass fixes the epoch day so a roll-over can be
 * driven step by step, and an anonymous subclass forces the DB2 statement against H2. A config
 * test checks the fallback to defaults. Row counts from DayTables show which table each roll-over
 * emptied.
 */
package com.wellato.mobilefabric.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.wellato.mobilefabric.DayTables;
import com.wellato.mobilefabric.LogCapture;

import javax.sql.DataSource;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;

class FabricPerfDataPurgeTest {

    /** A purge whose day is set by the test. */
    private static class DayPurge extends FabricPerfDataPurge {
        /**
         * Read by getEpochDay in place of the clock; the test sets it before each
         * checkDayRollOver.
         */
        private long epochDay;

        DayPurge(DataSource dataSource, String prefix, int days) {
            super(dataSource, prefix, days);
        }

        @Override
        public long getEpochDay() {
            return epochDay;
        }
    }

    @Test
    void dayChangeEmptiesTheNextKeysTableWrappingToOne() throws Exception {
        DataSource dataSource = DayTables.create("day_", 4);
        // Keeping two days gives four keys, days plus two, just as the default of seven gives
        // nine.
        DayPurge purge = new DayPurge(dataSource, "day_", 2);

        purge.epochDay = 10; // 10 % 4 + 1 = 3
        // Key 3 empties day_4, the key after it, and leaves day_1 untouched.
        purge.checkDayRollOver();
        assertEquals(3, purge.getCurrentDayKey());
        assertEquals(0, DayTables.rows(dataSource, "day_4"));
        assertEquals(1, DayTables.rows(dataSource, "day_1"));

        purge.epochDay = 11; // key 4, the last: the next is 1
        purge.checkDayRollOver();
        assertEquals(4, purge.getCurrentDayKey());
        // The key after 4 wraps to 1, so day_1 is emptied while day_2 and day_3 keep their rows.
        assertEquals(0, DayTables.rows(dataSource, "day_1"));
        assertEquals(1, DayTables.rows(dataSource, "day_2"));
        assertEquals(1, DayTables.rows(dataSource, "day_3"));
    }

    @Test
    void db2StatementIsUsedAndAFailureIsLoggedAndSwallowed() throws Exception {
        DataSource dataSource = DayTables.create("db2_", 9);
        // INFO lets the query line through; the finally block sets it back to ERROR, since the
        // level is global.
        LogCapture.setLevel(FabricPerfDataPurge.class, Level.INFO);
        try (LogCapture capture = new LogCapture()) {
            // Forces the DB2 branch on an H2 database; the test expects the DB2 statement to fail
            // there.
            FabricPerfDataPurge purge = new FabricPerfDataPurge(dataSource, "db2_", 7) {
                @Override
                protected boolean isDb2Database() {
                    return true;
                }
            };
            purge.checkDayRollOver();
            String table = "db2_" + (DayTables.todayKey() % 9 + 1);
            // The DB2 statement adds IMMEDIATE after the table name, and it is logged before it
            // runs.
            assertEquals("Executing query TRUNCATE TABLE " + table + " IMMEDIATE to truncate table " + table,
                    capture.messages("INFO").get(0));
            assertEquals("Unable to truncate the table", capture.messages("ERROR").get(0));
            // The failure is only logged: the current key still moves to today's.
            assertEquals(DayTables.todayKey(), purge.getCurrentDayKey());
        } finally {
            LogCapture.setLevel(FabricPerfDataPurge.class, Level.ERROR);
        }
    }

    @Test
    void settingsFallBackToDefaults() {
        FabricPerfConfig config = new FabricPerfConfig("test");
        // Defaults are polling once a minute and keeping seven days.
        assertEquals(1, config.getReporterPollingPeriodInMinutes());
        assertEquals(7, config.getNumberOfDaysToPersistData());
        config.setReporterPollingPeriodInMinutes(-2);
        // Values of zero or below are ignored, so the defaults still read back.
        config.setNumberOfDaysToPersistData(0);
        assertEquals(1, config.getReporterPollingPeriodInMinutes());
        assertEquals(7, config.getNumberOfDaysToPersistData());
        config.setReporterPollingPeriodInMinutes(5);
        config.setNumberOfDaysToPersistData(3);
        assertEquals(5, config.getReporterPollingPeriodInMinutes());
        assertEquals(3, config.getNumberOfDaysToPersistData());
        // A new config is off until it is enabled.
        assertFalse(config.isEnabled());
    }
}
