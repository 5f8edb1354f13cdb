package com.wellato.mobilefabric.timer;

import javax.sql.DataSource;

/**
 * This is a controller class for the reporter. Currently it provides the permission to
 * start/stop the reporter thread.
 */
public final class FabricTimerReporterController {

    private static final FabricTimerReporter FABRIC_TIMER_REPORTER = new FabricTimerReporter();

    public static void startFabricTimerReporter(final String instanceIdentifier) {
        startFabricTimerReporter(instanceIdentifier, null, null, false);
    }

    public static void startFabricTimerReporter(final String instanceIdentifier, DataSource dataSource,
            final String tableNamePrefix,
            final boolean isFlattened) {
        FABRIC_TIMER_REPORTER.start(instanceIdentifier, dataSource, tableNamePrefix, isFlattened,
                FabricTimerConfig.getConfig());
    }

    public static void stopFabricTimerReporter() {
        FABRIC_TIMER_REPORTER.stop();
    }

    private FabricTimerReporterController() {
        // private constructor
    }

}
