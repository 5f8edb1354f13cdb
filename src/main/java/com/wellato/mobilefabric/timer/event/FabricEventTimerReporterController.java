/*
 * Keeps a single event timer reporter, created when the class loads, and exposes static start and
 * stop calls for it. Start passes through the caller's instance id, data source, table prefix and
 * flattening flag.
 */
package com.wellato.mobilefabric.timer.event;

import com.wellato.mobilefabric.timer.FabricTimerConfig;

import javax.sql.DataSource;

/**
 * Controller class for event timer
 */
public final class FabricEventTimerReporterController {
    private static final FabricEventTimerReporter FABRIC_EVENT_TIMER_REPORTER = new FabricEventTimerReporter();

    /**
     * Start Event Timer Reporter.
     */
    public static void startFabricEventTimerReporter(String instanceIdentifier, DataSource dataSource,
                                                     String tableNamePrefix, boolean isFlattened) {
        // FabricTimerConfig is read on each start call, so a restart picks up the current config.
        FABRIC_EVENT_TIMER_REPORTER.start(instanceIdentifier, dataSource, tableNamePrefix, isFlattened,
                FabricTimerConfig.getConfig());
    }

    /**
     * Stop Event Timer Reporter.
     */
    public static void stopFabricEventTimerReporter() {
        FABRIC_EVENT_TIMER_REPORTER.stop();
    }

    private FabricEventTimerReporterController() {
    }
}
