package com.wellato.mobilefabric.timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MapMessage;

/**
 * This Class is a reporter for all timers for the fabric. It reports all metrics for the timers from a static registry,
 * {@link FabricTimerRegistry#TIMER_REGISTRY}.
 */
class FabricTimerReporter extends FabricTimerReporterCore {
    private static final Logger LOGGER = LogManager.getLogger(FabricTimerReporter.class);

    FabricTimerReporter() {
        super(FabricTimerReporter.class.getSimpleName());
    }

    @Override
    protected void logMetrics(final MapMessage mapMessage) {
        LOGGER.log(FabricTimerRegistry.TIMER_LEVEL, mapMessage);
    }
}
