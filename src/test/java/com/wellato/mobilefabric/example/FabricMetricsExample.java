/*
 * Drives each switch, reporter and recorder of the metrics package once, in the order a caller
 * would. The two config switches and the meter property come first, because recording and pushing
 * read them. The reporters then start under one instance id, nested timers, two events and a
 * memory snapshot are recorded, and stopping the reporters last flushes what was recorded.
 */
package com.wellato.mobilefabric.example;

import com.wellato.mobilefabric.memory.FabricMemory;
import com.wellato.mobilefabric.memory.FabricMemoryConfig;
import com.wellato.mobilefabric.memory.FabricMemoryReporterController;
import com.wellato.mobilefabric.timer.FabricTimer;
import com.wellato.mobilefabric.timer.FabricTimerCategory;
import com.wellato.mobilefabric.timer.FabricTimerConfig;
import com.wellato.mobilefabric.timer.FabricTimerReporterController;
import com.wellato.mobilefabric.timer.event.FabricEventTimer;
import com.wellato.mobilefabric.timer.event.FabricEventTimerReporterController;

import java.util.Collections;

/**
 * A caller's part: enables the timers and memory gauges, starts the reporters, times some work, records an event,
 * logs a memory snapshot and stops the reporters, which report once more on stop.
 */
public final class FabricMetricsExample {

    public static void main(String[] args) throws InterruptedException {
        FabricTimerConfig.setEnabled(true);
        FabricMemoryConfig.setEnabled(true);
        // The meter push reads this property on each call, so it only has to be set before the
        // reports run.
        System.setProperty("temn.meter.enabled", "true");

        FabricTimerReporterController.startFabricTimerReporter("example-1");
        // The nulls give no data source or table prefix; the event test passes the same arguments
        // and expects one flattened map per event.
        FabricEventTimerReporterController.startFabricEventTimerReporter("example-1", null, null, true);
        FabricMemoryReporterController.startFabricMemoryReporter("example-1");

        try (FabricTimer request = FabricTimer.startNew(FabricTimerCategory.INBOUND_HTTP, "getAccounts")) {
            // The third argument names getAccounts as parent, so the query is recorded as its
            // child; the reporter test expects children to get no map of their own.
            try (FabricTimer query = FabricTimer.startNew(FabricTimerCategory.DB, "getAccounts.query", "getAccounts")) {
                Thread.sleep(20);
            }
        }
        try (FabricTimer request = FabricTimer.startNew(FabricTimerCategory.INBOUND_HTTP, "getAccounts")) {
            // Marked before close, this run counts in the error count as well as in the run count.
            request.markAsError();
        }

        // A 15 ms queue time is recorded under the queue name for event order, then a 40 ms
        // process time tagged with a topic.
        FabricEventTimer.manualUpdateEventQueueTime("order.queue", "order", 15);
        FabricEventTimer.manualUpdateEventProcessTime("order", 40, Collections.singletonMap("topic", "orders"));

        FabricMemory.logMemorySnapshot();

        FabricTimerReporterController.stopFabricTimerReporter();
        FabricEventTimerReporterController.stopFabricEventTimerReporter();
        FabricMemoryReporterController.stopFabricMemoryReporter();
    }

    private FabricMetricsExample() {
    }
}
