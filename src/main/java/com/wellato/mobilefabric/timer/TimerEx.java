/*
 * A codahale Timer that also carries the category, name, parent name and extra info the reporter
 * reads, since the registry itself keys timers only by name. create looks up a timer by name or
 * registers a new one through SUPPLIER, so all callers with the same name share one instance. Each
 * setter overwrites whatever an earlier caller set. Recorded durations are kept in a sliding
 * window as long as the reporter polling period.
 */
package com.wellato.mobilefabric.timer;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.SlidingTimeWindowArrayReservoir;
import com.codahale.metrics.Timer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class extends the {@link Timer} class. And
 * simply adds additional parameters like timer category and timer name.
 *
 */
public final class TimerEx extends Timer {

    /**
     * The registry calls this only when nothing is registered under the name yet. If a plain Timer
     * already holds that name, the cast in create throws ClassCastException.
     */
    private static final MetricRegistry.MetricSupplier<Timer> SUPPLIER = new MetricRegistry.MetricSupplier<Timer>() {
        @Override
        public Timer newMetric() {
            return new TimerEx();
        }
    };

    private FabricTimerCategory timerCategory;
    private String timerName;
    private String parentTimerName;
    private Map<String, String> timerInfo;

    TimerEx() {
        // The polling period is read only here. With 5 minutes, samples older than 5 minutes drop
        // out of the snapshot.
        super(new SlidingTimeWindowArrayReservoir(FabricTimerConfig.getReporterPollingPeriodInMinutes(),
                TimeUnit.MINUTES));
    }

    public FabricTimerCategory getTimerCategory() {
        return timerCategory;
    }

    public void setTimerCategory(final FabricTimerCategory timerCategory) {
        this.timerCategory = timerCategory;
    }

    public String getTimerName() {
        return timerName;
    }

    public void setTimerName(final String timerName) {
        this.timerName = timerName;
    }

    public String getParentTimerName() {
        return parentTimerName;
    }

    public void setParentTimerName(final String parentTimerName) {
        this.parentTimerName = parentTimerName;
    }

    public Map<String, String> getTimerInfo() {
        return timerInfo;
    }

    public void setTimerInfo(final Map<String, String> timerInfo) {
        this.timerInfo = timerInfo;
    }

    public static TimerEx create(String timerName) {
        return create(FabricTimerRegistry.TIMER_REGISTRY, timerName);
    }

    public static TimerEx create(MetricRegistry registry, String timerName) {
        return (TimerEx) registry.timer(timerName, SUPPLIER);
    }
}
