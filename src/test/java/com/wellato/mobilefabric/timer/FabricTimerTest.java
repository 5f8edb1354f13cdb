/*
 * Tests single timers: recording into the shared registry when enabled, the debug line at the
 * threshold, measuring only when disabled, and refusing blank names and manual updates without a
 * name. The after-each hook turns the switch off, sets the threshold back to 100 ms and the logger
 * back to ERROR, since all three are global.
 */
package com.wellato.mobilefabric.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.LogCapture;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FabricTimerTest {

    @AfterEach
    void restore() {
        FabricTimerConfig.setEnabled(false);
        FabricTimerConfig.setThresholdInMilliSeconds(100);
        LogCapture.setLevel(FabricTimer.class, Level.ERROR);
    }

    @Test
    void enabledTimerRecordsRunsMetersAndErrors() throws Exception {
        FabricTimerConfig.setEnabled(true);
        // The nested try closes the child before the main timer.
        try (FabricTimer main = FabricTimer.startNew(FabricTimerCategory.SERVICE, "recorded.main")) {
            try (FabricTimer child = FabricTimer.startNew(FabricTimerCategory.DB, "recorded.child", "recorded.main")) {
                Thread.sleep(5);
            }
        }
        FabricTimer failed = FabricTimer.startNew(FabricTimerCategory.SERVICE, "recorded.main");
        failed.markAsError();
        // stop records the run just as close does.
        failed.stop();

        // Registry timers are TimerEx, which carries the parent name and category.
        TimerEx main = (TimerEx) FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("recorded.main");
        TimerEx child = (TimerEx) FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("recorded.child");
        // Two main runs: the nested one and the failed one.
        assertEquals(2, main.getCount());
        // A main timer has an empty parent name, not null.
        assertEquals("", main.getParentTimerName());
        assertEquals("recorded.main", child.getParentTimerName());
        assertEquals(FabricTimerCategory.DB, child.getTimerCategory());
        // Snapshot values are in nanoseconds, so a 5 ms sleep gives at least 5,000,000.
        assertTrue(child.getSnapshot().getMax() >= 5_000_000);
        // Main timers also get name_meter and name_error meters, and children get neither.
        assertEquals(2, FabricTimerRegistry.TIMER_REGISTRY.meter("recorded.main_meter").getCount());
        assertEquals(1, FabricTimerRegistry.TIMER_REGISTRY.meter("recorded.main_error").getCount());
        assertFalse(FabricTimerRegistry.TIMER_REGISTRY.getMeters().containsKey("recorded.child_meter"));
    }

    @Test
    void timeAtOrOverThresholdIsLoggedAtDebug() {
        FabricTimerConfig.setEnabled(true);
        LogCapture.setLevel(FabricTimer.class, Level.DEBUG);
        try (LogCapture capture = new LogCapture()) {
            FabricTimer.startNew(null, "threshold.fast").close();
            // A near-instant run stays under the 100 ms default, so no line is logged.
            assertTrue(capture.messages("DEBUG").isEmpty(), "under the default 100 ms");
            // With a threshold of 0 every run is at or over it and is logged.
            FabricTimerConfig.setThresholdInMilliSeconds(0);
            FabricTimer timer = FabricTimer.startNew(null, "threshold.fast");
            timer.close();
            // The line is the name, then (in ms) - and then the elapsed milliseconds.
            assertEquals("threshold.fast (in ms) - " + timer.getElapsedTimeInMilliseconds(), capture.messages("DEBUG").get(0));
            // A null category becomes OTHER.
            assertEquals(FabricTimerCategory.OTHER, timer.getTimerCategory());
        }
    }

    @Test
    void disabledTimerOnlyMeasures() throws Exception {
        FabricTimer timer = FabricTimer.startNew(FabricTimerCategory.DB, "disabled.timer");
        Thread.sleep(5);
        timer.stop();
        assertTrue(timer.getElapsedTimeInMilliseconds() >= 5);
        // When disabled, the elapsed time is measured but nothing is registered.
        assertNull(FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("disabled.timer"));
    }

    @Test
    void blankNameIsRefused() {
        // A blank or null name throws both on start and on manual update.
        assertThrows(IllegalArgumentException.class, () -> FabricTimer.startNew(FabricTimerCategory.DB, " "));
        assertThrows(IllegalArgumentException.class, () -> FabricTimer.manualUpdate(FabricTimerCategory.DB, null, "p", 1));
    }

    @Test
    void manualUpdateRecordsUnderNameAndParent() {
        FabricTimer.manualUpdate(null, "manual.child", "manual.main", 30);
        TimerEx timer = (TimerEx) FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("manual.child");
        assertEquals(1, timer.getCount());
        assertEquals("manual.main", timer.getParentTimerName());
        assertEquals(FabricTimerCategory.OTHER, timer.getTimerCategory());
        // The 30 ms manual update is recorded as 30,000,000 ns.
        assertEquals(30_000_000, timer.getSnapshot().getMax());
    }
}
