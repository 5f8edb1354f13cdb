package com.wellato.mobilefabric.timer;

import com.codahale.metrics.MetricRegistry;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.StandardLevel;

/**
 * All fabric timers created using {@link FabricTimer} register themselves with this static registry. All registered
 * timers are reported at predetermined interval as specified by the {@link FabricTimerReporter}
 *
 */
final class FabricTimerRegistry {
    public static final MetricRegistry TIMER_REGISTRY = new MetricRegistry();
    // We need to set a custom log level instead of default WARN, DEBUG, INFO,
    // ERROR: TIMER
    public static final Level TIMER_LEVEL = Level.forName("TIMER", StandardLevel.ERROR.intLevel() - 2);

    private FabricTimerRegistry() {
        // private constructor
    }
}
