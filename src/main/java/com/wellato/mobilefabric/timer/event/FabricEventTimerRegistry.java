/*
 * Shares one metric registry between the event timer writer and its reporter.
 */
package com.wellato.mobilefabric.timer.event;

import com.codahale.metrics.MetricRegistry;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.StandardLevel;

/**
 * Registry for event timer related data.
 */
final class FabricEventTimerRegistry {
    public static final MetricRegistry EVENT_TIMER_REGISTRY = new MetricRegistry();
    /**
     * The int level is ERROR's minus three. Log4j treats lower values as more severe, so EVENT
     * passes any threshold set at ERROR or below.
     */
    public static final Level EVENT_TIMER_LEVEL = Level.forName("EVENT", StandardLevel.ERROR.intLevel() - 3);

    private FabricEventTimerRegistry() {
    }
}
