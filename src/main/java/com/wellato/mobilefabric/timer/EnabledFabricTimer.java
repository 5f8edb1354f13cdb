/*
 * Records each timing into the shared metrics registry when timers are enabled, on top of the
 * wall-clock bookkeeping of FabricTimer. start looks up the registry timer for this name, copies
 * category, parent and extra info onto it, and opens a timing context. stop closes that context
 * and stores the elapsed milliseconds. For a timer with no parent, stop also marks the run meter,
 * which the reporter needs before it reports the timer. start must come before stop, because stop
 * uses the context that start creates.
 */
package com.wellato.mobilefabric.timer;

import com.codahale.metrics.Timer;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

class EnabledFabricTimer extends FabricTimer {

    private static final long NANO_TO_MILLI_SECS = 1000000;
    private final int thresholdInMilliSeconds;
    private TimerEx timer;
    private Timer.Context timerContext;
    private final Map<String, String> timerInfo;

    @Override
    public void start() {
        super.start();
        timer = TimerEx.create(getTimerName());
        timer.setTimerCategory(getTimerCategory());
        timer.setTimerName(getTimerName());
        timer.setParentTimerName(getParentTimerName() != null ? getParentTimerName() : "");
        timer.setTimerInfo(getAdditionalTimerInfo());
        timerContext = timer.time();
    }

    @Override
    public void stop() {
        super.stop();
        if (StringUtils.isBlank(getParentTimerName())) {
            // mark meter in case it's the main parent
            FabricTimerRegistry.TIMER_REGISTRY.meter(getTimerName() + FabricTimerConstants.METER_NAME_SUFFIX).mark();
        }
        // Integer division truncates, so 2,999,999 ns becomes 2 ms. This replaces the wall-clock
        // value that super.stop() stored.
        setElapsedTimeInMilliseconds(timerContext.stop() / NANO_TO_MILLI_SECS);
        // With a threshold of 100, a run of 100 ms is logged at debug level and a run of 99 ms is
        // not.
        if (getElapsedTimeInMilliseconds() >= thresholdInMilliSeconds) {
            log(getTimerName() + " (in ms) - " + getElapsedTimeInMilliseconds());
        }
    }

    @Override
    public void markAsError() {
        super.markAsError();
        FabricTimerRegistry.TIMER_REGISTRY.meter(getTimerName() + FabricTimerConstants.ERROR_NAME_SUFFIX).mark();
    }

    @Override
    public Map<String, String> getAdditionalTimerInfo() {
        return timerInfo;
    }

    EnabledFabricTimer(FabricTimerCategory timerCategory, String timerName, String parentTimerName,
            int thresholdInMilliSeconds, Map<String, String> timerInfo) {
        super(timerCategory, timerName, parentTimerName);

        this.thresholdInMilliSeconds = thresholdInMilliSeconds;
        this.timerInfo = timerInfo;
    }
}
