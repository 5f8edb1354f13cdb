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
        try (FabricTimer main = FabricTimer.startNew(FabricTimerCategory.SERVICE, "j1.main")) {
            try (FabricTimer child = FabricTimer.startNew(FabricTimerCategory.DB, "j1.child", "j1.main")) {
                Thread.sleep(5);
            }
        }
        FabricTimer failed = FabricTimer.startNew(FabricTimerCategory.SERVICE, "j1.main");
        failed.markAsError();
        failed.stop();

        TimerEx main = (TimerEx) FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("j1.main");
        TimerEx child = (TimerEx) FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("j1.child");
        assertEquals(2, main.getCount());
        assertEquals("", main.getParentTimerName());
        assertEquals("j1.main", child.getParentTimerName());
        assertEquals(FabricTimerCategory.DB, child.getTimerCategory());
        assertTrue(child.getSnapshot().getMax() >= 5_000_000);
        assertEquals(2, FabricTimerRegistry.TIMER_REGISTRY.meter("j1.main_meter").getCount());
        assertEquals(1, FabricTimerRegistry.TIMER_REGISTRY.meter("j1.main_error").getCount());
        assertFalse(FabricTimerRegistry.TIMER_REGISTRY.getMeters().containsKey("j1.child_meter"));
    }

    @Test
    void timeAtOrOverThresholdIsLoggedAtDebug() {
        FabricTimerConfig.setEnabled(true);
        LogCapture.setLevel(FabricTimer.class, Level.DEBUG);
        try (LogCapture capture = new LogCapture()) {
            FabricTimer.startNew(null, "j1.fast").close();
            assertTrue(capture.messages("DEBUG").isEmpty(), "under the default 100 ms");
            FabricTimerConfig.setThresholdInMilliSeconds(0);
            FabricTimer timer = FabricTimer.startNew(null, "j1.fast");
            timer.close();
            assertEquals("j1.fast (in ms) - " + timer.getElapsedTimeInMilliseconds(), capture.messages("DEBUG").get(0));
            assertEquals(FabricTimerCategory.OTHER, timer.getTimerCategory());
        }
    }

    @Test
    void disabledTimerOnlyMeasures() throws Exception {
        FabricTimer timer = FabricTimer.startNew(FabricTimerCategory.DB, "j1.disabled");
        Thread.sleep(5);
        timer.stop();
        assertTrue(timer.getElapsedTimeInMilliseconds() >= 5);
        assertNull(FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("j1.disabled"));
    }

    @Test
    void blankNameIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> FabricTimer.startNew(FabricTimerCategory.DB, " "));
        assertThrows(IllegalArgumentException.class, () -> FabricTimer.manualUpdate(FabricTimerCategory.DB, null, "p", 1));
    }

    @Test
    void manualUpdateRecordsUnderNameAndParent() {
        FabricTimer.manualUpdate(null, "j2.child", "j2.main", 30);
        TimerEx timer = (TimerEx) FabricTimerRegistry.TIMER_REGISTRY.getTimers().get("j2.child");
        assertEquals(1, timer.getCount());
        assertEquals("j2.main", timer.getParentTimerName());
        assertEquals(FabricTimerCategory.OTHER, timer.getTimerCategory());
        assertEquals(30_000_000, timer.getSnapshot().getMax());
    }
}
