/*
 * Tests the memory reporter: the snapshot log, the controller's id checks and day-table purge, the
 * switch read on each report, and the push of values to the meter gauges. Each test turns on what
 * it needs. The after-each hook turns the config switch and the meter property off again, since
 * both are global and would leak into later tests. Log output is read through LogCapture and
 * pushed gauge values through standard output.
 */
package com.wellato.mobilefabric.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.DayTables;
import com.wellato.mobilefabric.LogCapture;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FabricMemoryTest {

    @AfterEach
    void disable() {
        FabricMemoryConfig.setEnabled(false);
        System.clearProperty("temn.meter.enabled");
    }

    @Test
    void snapshotLogsEveryGaugeAsJsonOnlyWhenEnabled() {
        try (LogCapture capture = new LogCapture()) {
            FabricMemory.logMemorySnapshot();
            // The switch is off at first, so nothing is logged at the MEMORY level.
            assertTrue(capture.messages("MEMORY").isEmpty());

            FabricMemoryConfig.setEnabled(true);
            FabricMemory.logMemorySnapshot();
            String line = capture.messages("MEMORY").get(0);
            // The message has text before the JSON, so parsing starts at the first brace.
            JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
            assertTrue(json.keySet().containsAll(FabricMemoryMetrics.MEMORY_REGISTRY.getGauges().keySet()), line);
            assertTrue(json.has("memory.heap.used") && json.has("thread.count") && json.has("cpu.load"), line);
        }
    }

    @Test
    void controllerRefusesBadIdsThenReportsWithDayKeyOnStop() throws Exception {
        // A null, an empty and a 26-character id are all refused; 25 characters, used below, is
        // accepted.
        for (String id : Arrays.asList(null, "", "x".repeat(26))) {
            assertThrows(IllegalArgumentException.class,
                    () -> FabricMemoryReporterController.startFabricMemoryReporter(id));
        }
        // Nine tables, matching the nine keys that the default of seven days gives.
        DataSource dataSource = DayTables.create("mem_", 9);
        FabricMemoryConfig.setEnabled(true);
        try (LogCapture capture = new LogCapture()) {
            FabricMemoryReporterController.startFabricMemoryReporter("x".repeat(25), dataSource, "mem_");
            // Stopping right after starting makes exactly one report, so one map is expected
            // without waiting for the schedule.
            FabricMemoryReporterController.stopFabricMemoryReporter();

            List<Map<String, String>> maps = capture.maps("MEMORY", null);
            assertEquals(1, maps.size());
            Map<String, String> map = maps.get(0);
            assertEquals("x".repeat(25), map.get("instance_id"));
            assertEquals(String.valueOf(DayTables.todayKey()), map.get("dayKey"));
            // The test expects heap values in whole megabytes, so the used heap cannot exceed the
            // JVM's maximum in MB.
            long heapMaxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            assertTrue(Long.parseLong(map.get("memory.heap.used")) <= heapMaxMb, map.toString());
            assertTrue(map.keySet().containsAll(FabricMemoryMetrics.MEMORY_REGISTRY.getGauges().keySet()));
        }
        // The roll-over empties the table after today's key and leaves today's; key 3 empties
        // mem_4, and key 9 wraps to mem_1.
        assertEquals(0, DayTables.rows(dataSource, "mem_" + (DayTables.todayKey() % 9 + 1)));
        assertEquals(1, DayTables.rows(dataSource, "mem_" + DayTables.todayKey()));
    }

    @Test
    void switchIsReadOnEveryReport() {
        // A reporter built directly, without the controller, so report runs in the test's own
        // thread.
        FabricMemoryReporter reporter = new FabricMemoryReporter();
        try (LogCapture capture = new LogCapture()) {
            // The switch is still off here, so the map that appears after it is turned on shows
            // the switch is read on each report, not when the reporter is built.
            reporter.report();
            assertTrue(capture.maps("MEMORY", null).isEmpty());
            FabricMemoryConfig.setEnabled(true);
            reporter.report();
            assertEquals(1, capture.maps("MEMORY", null).size());
        }
    }

    @Test
    void meterGaugesTakeTheReportedValuesOnlyWhenSwitchedOn() {
        FabricMemoryConfig.setEnabled(true);
        FabricMemoryReporter reporter = new FabricMemoryReporter();
        PrintStream out = System.out;
        ByteArrayOutputStream pushed = new ByteArrayOutputStream();
        try (LogCapture capture = new LogCapture()) {
            // Standard output is swapped so each gauge push, printed as a line, can be read; the
            // finally block puts it back.
            System.setOut(new PrintStream(pushed, true));
            reporter.report();
            // The memory switch is on but the meter property is unset, so nothing is pushed.
            assertEquals("", pushed.toString());

            System.setProperty("temn.meter.enabled", "true");
            reporter.report();
            // Index 1 is the second report's map, the one whose values were pushed.
            Map<String, String> map = capture.maps("MEMORY", null).get(1);
            List<String> lines = Arrays.asList(pushed.toString().split("\\R"));
            // CPU load goes to a gauge named CPUUSAGE, rounded to the nearest long as
            // convertStringToLong does, so 17.52 would give 18.
            assertTrue(lines.contains("TemnMeter METRIC gauge CPUUSAGE (CPUUSAGE) = "
                    + Math.round(Double.parseDouble(map.get("cpu.load")))), lines.toString());
            List<String> keys = map.keySet().stream()
                    .filter(k -> k.matches("(memory\\.(total|heap|non-heap)\\.(init|used|max|committed)|thread\\..*count)"))
                    .collect(Collectors.toList());
            // Twelve memory keys plus eleven thread counts, the keys listed in TemnMeterConstants.
            assertEquals(23, keys.size());
            for (String key : keys) {
                // Each gauge is named after its key with dots turned to underscores, so
                // memory.heap.used becomes memory_heap_used, and it must hold the logged value
                // unchanged.
                assertTrue(lines.contains("TemnMeter METRIC gauge " + key.replace('.', '_') + " (MEMORY_METRIC) = "
                        + map.get(key)), key + " in " + lines);
            }
        } finally {
            System.setOut(out);
        }
    }
}
