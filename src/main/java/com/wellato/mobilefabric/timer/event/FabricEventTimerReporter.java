/*
 * Specialises FabricTimerReporterCore for event timers. It reads the shared event registry and
 * logs each metrics message at the custom EVENT level. It also gives the base class the queued
 * suffix as primary, the processed suffix as secondary, and the processed count key.
 */
package com.wellato.mobilefabric.timer.event;

import com.wellato.mobilefabric.timer.FabricTimerReporterCore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MapMessage;

/**
 * Custom timer reporter for events.
 *
 */
public class FabricEventTimerReporter extends FabricTimerReporterCore {
    private static final Logger LOGGER = LogManager.getLogger(FabricEventTimerReporter.class);

    /**
     * The constructor is package-private, so instances can only be created inside this package.
     */
    FabricEventTimerReporter() {
        super(FabricEventTimerRegistry.EVENT_TIMER_REGISTRY, FabricEventTimerReporter.class.getSimpleName());
    }

    @Override
    protected void logMetrics(MapMessage<?, ?> mapMessage) {
        LOGGER.log(FabricEventTimerRegistry.EVENT_TIMER_LEVEL, mapMessage);
    }

    @Override
    protected String getPrimaryMeterNameSuffix() {
        return FabricEventTimerConstants.QUEUED_METER_NAME_SUFFIX;
    }

    @Override
    protected String getSecondaryMeterNameSuffix() {
        return FabricEventTimerConstants.PROCESSED_METER_NAME_SUFFIX;
    }

    @Override
    protected String getSecondaryCountKey() {
        return FabricEventTimerConstants.EVENT_PROCESSED_COUNT;
    }
}
