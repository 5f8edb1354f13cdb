/*
 * Tests the timer reporter. It checks one map per main timer with counts, error counts and
 * statistics, counts that restart after each report, and names cut at 512 characters. It also
 * covers runs that land during a report, the off switch, and the flattened persisting report with
 * child keys and a day key. Timers live in the shared TIMER_REGISTRY, so each test uses its own
 * names to avoid reading another test's runs.
 */
package com.wellato.mobilefabric.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.DayTables;
import com.wellato.mobilefabric.LogCapture;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.logging.log4j.message.MapMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FabricTimerReporterTest {

    @BeforeEach
    void enable() {
        FabricTimerConfig.setEnabled(true);
    }

    @AfterEach
    void disable() {
        FabricTimerConfig.setEnabled(false);
    }

    @Test
    void controllerReportsOneMapPerMainTimerOnStop() {
        // Two main runs, one of them marked as an error, and one child run under reported.main.
        FabricTimer.startNew(FabricTimerCategory.INBOUND_HTTP, "reported.main").close();
        FabricTimer failed = FabricTimer.startNew(FabricTimerCategory.INBOUND_HTTP, "reported.main");
        failed.markAsError();
        failed.close();
        FabricTimer.startNew(FabricTimerCategory.DB, "reported.child", "reported.main").close();

        try (LogCapture capture = new LogCapture()) {
            // Starting and then stopping at once gives exactly one report, the one made on stop.
            FabricTimerReporterController.startFabricTimerReporter("node-1");
            FabricTimerReporterController.stopFabricTimerReporter();

            List<Map<String, String>> maps = capture.maps("TIMER", "reported.main");
            assertEquals(1, maps.size());
            Map<String, String> map = maps.get(0);
            assertEquals("node-1", map.get("instance_id"));
            assertEquals("2", map.get("count"));
            assertEquals("1", map.get("error_count"));
            // Category is logged as a number, and INBOUND_HTTP shows as 1.
            assertEquals("1", map.get("category"));
            assertTrue(map.keySet().containsAll(List.of("min", "max", "mean", "stddev", "p95", "p99")), map.toString());
            // Children get no map of their own.
            assertTrue(capture.maps("TIMER", "reported.child").isEmpty());
        }
    }

    @Test
    void countsStartAgainAfterEachReportAndLongNamesAreCut() {
        String longName = "x".repeat(600);
        FabricTimerReporter reporter = new FabricTimerReporter();
        // A null category is allowed, and the name is 600 characters long.
        FabricTimer failed = FabricTimer.startNew(null, longName);
        failed.markAsError();
        failed.close();
        try (LogCapture capture = new LogCapture()) {
            // The first report logs the error run; the second finds no runs since then, and the
            // test expects it to log no map.
            reporter.report();
            reporter.report();
            FabricTimer.startNew(null, longName).close();
            reporter.report();

            // The logged name is cut to its first 512 characters.
            List<Map<String, String>> maps = capture.maps("TIMER", longName.substring(0, 512));
            assertEquals(2, maps.size());
            // The third report counts only the one run since the previous report, and the earlier
            // error is not carried over.
            assertEquals("1", maps.get(1).get("count"));
            assertEquals("0", maps.get(1).get("error_count"));
        }
    }

    @Test
    void runsRecordedWhileAReportIsWrittenAreLeftForTheNextReport() {
        // Runs the same race for both the plain and the flattened report.
        for (boolean flattened : new boolean[] {false, true}) {
            String name = "race." + flattened;
            FabricTimer.startNew(null, name).close();
            // logMetrics is overridden to record one more run just after this name's map is
            // written, as another thread would between the count and the reset.
            FabricTimerReporter reporter = new FabricTimerReporter() {
                @Override
                @SuppressWarnings("rawtypes")
                protected void logMetrics(MapMessage mapMessage) {
                    super.logMetrics(mapMessage);
                    if (name.equals(mapMessage.get("name"))) {
                        // another thread records a run between the report's count and the reset
                        FabricTimerRegistry.TIMER_REGISTRY.meter(name + FabricTimerConstants.METER_NAME_SUFFIX).mark();
                    }
                }
            };
            try (LogCapture capture = new LogCapture()) {
                // Started with no data source and an hour period, so only the explicit report and
                // the one on stop run.
                reporter.start(null, flattened, "node-1", 1, TimeUnit.HOURS);
                reporter.report();
                reporter.stop();
                List<String> counts = capture.maps("TIMER", name).stream().limit(2).map(m -> m.get("count"))
                        .collect(Collectors.toList());
                // Both reports show 1: the run added during the first report is not wiped by its
                // reset but shows up in the report on stop.
                assertEquals(List.of("1", "1"), counts, name);
            }
        }
    }

    @Test
    void disabledReporterLogsNothing() {
        FabricTimer.startNew(null, "switched.off").close();
        // Switched off after recording, so the run is in the registry but the report must skip it.
        FabricTimerConfig.setEnabled(false);
        try (LogCapture capture = new LogCapture()) {
            new FabricTimerReporter().report();
            assertTrue(capture.maps("TIMER", "switched.off").isEmpty());
        }
    }

    @Test
    void flattenedPersistingReportCarriesChildKeysInfoAndDayKey() throws Exception {
        DataSource dataSource = DayTables.create("timer_", 9);
        // The info map's channel=web is expected to show up as a key in the main timer's map.
        FabricTimer.startNew(FabricTimerCategory.SERVICE, "flattened.main", null, Collections.singletonMap("channel", "web"))
                .close();
        // A manual 25 ms DB child, whose stats appear in the flattened map under keys such as
        // DB_mean.
        FabricTimer.manualUpdate(FabricTimerCategory.DB, "flattened.query", "flattened.main", 25);

        try (LogCapture capture = new LogCapture()) {
            FabricTimerReporter reporter = new FabricTimerReporter();
            // Passing a data source and prefix makes the reporter purge the day tables and add a
            // dayKey to the map.
            reporter.start("node-1", dataSource, "timer_", true, FabricTimerConfig.getConfig());
            reporter.stop();

            Map<String, String> map = capture.maps("TIMER", "flattened.main").get(0);
            assertEquals("web", map.get("channel"));
            assertEquals("25", map.get("DB_mean"));
            // The main timer's own stats appear prefixed with its category, as in service_p99.
            assertTrue(map.containsKey("service_p99"), map.toString());
            assertEquals(String.valueOf(DayTables.todayKey()), map.get("dayKey"));
        }
        long next = DayTables.todayKey() % 9 + 1;
        // Only the table after today's key is emptied; the other eight keep their row.
        for (int key = 1; key <= 9; key++) {
            assertEquals(key == next ? 0 : 1, DayTables.rows(dataSource, "timer_" + key), "timer_" + key);
        }
    }
}
