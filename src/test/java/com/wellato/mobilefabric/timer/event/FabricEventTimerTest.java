/*
 * Tests event timers. It covers queue and process times recorded by event name, the controller's
 * flattened report on stop, the plain report's delivery stats, and refusing blank names. The
 * shared timer switch turns recording on and is turned off after each test, and each test uses its
 * own event name because the registry is shared.
 */
package com.wellato.mobilefabric.timer.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wellato.mobilefabric.LogCapture;
import com.wellato.mobilefabric.timer.FabricTimerConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FabricEventTimerTest {

    @AfterEach
    void disable() {
        FabricTimerConfig.setEnabled(false);
    }

    @Test
    void controllerReportsOneFlattenedMapPerEvent() {
        FabricTimerConfig.setEnabled(true);
        // The queue time is recorded under the queue name for its event, and the process time
        // under the event with info tags.
        FabricEventTimer.manualUpdateEventQueueTime("order.queue", "order", 15);
        FabricEventTimer.manualUpdateEventProcessTime("order", 40, Collections.singletonMap("topic", "orders"));

        try (LogCapture capture = new LogCapture()) {
            FabricEventTimerReporterController.startFabricEventTimerReporter("node-1", null, null, true);
            FabricEventTimerReporterController.stopFabricEventTimerReporter();

            // One map for the event order; the queue timer gets no map of its own.
            List<Map<String, String>> maps = capture.maps("EVENT", null);
            assertEquals(1, maps.size());
            Map<String, String> map = maps.get(0);
            assertEquals("order", map.get("name"));
            assertEquals("node-1", map.get("instance_id"));
            assertEquals("1", map.get("count"));
            assertEquals("1", map.get("processed_count"));
            assertEquals("orders", map.get("topic"));
            // In the flattened map, queue stats appear as event_queue_time_* and process stats as
            // event_delivery_time_*, in milliseconds.
            assertEquals("15", map.get("event_queue_time_p99"));
            assertEquals("40", map.get("event_delivery_time_mean"));
        }
    }

    @Test
    void plainReportCarriesTheDeliveryTimeStats() {
        FabricTimerConfig.setEnabled(true);
        FabricEventTimer.manualUpdateEventQueueTime("invoice.queue", "invoice", 5);
        FabricEventTimer.manualUpdateEventQueueTime("invoice.queue", "invoice", 7);
        FabricEventTimer.manualUpdateEventProcessTime("invoice", 30, null);

        try (LogCapture capture = new LogCapture()) {
            new FabricEventTimerReporter().report();
            Map<String, String> map = capture.maps("EVENT", "invoice").get(0);
            // The count follows the two queue entries, and processed_count the one process time.
            assertEquals("2", map.get("count"));
            assertEquals("1", map.get("processed_count"));
            // max comes from the 30 ms process time.
            assertEquals("30", map.get("max"));
            // The test expects event timers to report category 15.
            assertEquals("15", map.get("category"));
        }
    }

    @Test
    void blankNameIsRefused() {
        // A blank event name and a null queue name are both refused.
        assertThrows(IllegalArgumentException.class, () -> FabricEventTimer.manualUpdateEventProcessTime("", 1, null));
        assertThrows(IllegalArgumentException.class,
                () -> FabricEventTimer.manualUpdateEventQueueTime(null, "order", 1));
    }
}
