/*
 * Measures how long a named operation takes in wall-clock milliseconds, and serves as the variant
 * that records nothing to the registry when timers are disabled. Each startNew overload fills in
 * defaults and passes them to the five-argument one. That method checks the name, picks this class
 * or EnabledFabricTimer based on FabricTimerConfig.isEnabled(), and starts the timer before
 * returning it. Callers then call stop, or close, which only calls stop, so try-with-resources
 * works. manualUpdate writes a duration measured elsewhere straight into the registry timer for
 * that name, without creating a FabricTimer.
 */
package com.wellato.mobilefabric.timer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FabricTimer implements AutoCloseable {

    private static final Logger LOGGER = LogManager.getLogger(FabricTimer.class);

    // flag to state that a time is not known yet
    public static final long UNKNOWN_TIME = -1;
    private final String timerName;
    private boolean started;
    private final String parentTimerName;
    private final FabricTimerCategory timerCategory;

    /**
     * Stays UNKNOWN_TIME until start runs, so calling stop on a timer that never started leaves
     * the elapsed time at UNKNOWN_TIME.
     */
    private long startTimeInMilliseconds = UNKNOWN_TIME;
    private long elapsedTimeInMilliseconds = UNKNOWN_TIME;

    /*
     * Starts the timer with given attributes. This method uses default values for threshold, parent timer and timerInfo.
     */
    public static FabricTimer startNew(final FabricTimerCategory timerCategory, final String timerName) {
        return startNew(timerCategory, timerName, null, FabricTimerConfig.getThresholdInMilliSeconds(), null);
    }

    /*
     * Starts the timer with given attributes. This method uses default values for threshold,timerInfo.
     */
    public static FabricTimer startNew(final FabricTimerCategory timerCategory, final String timerName,
            final String parentTimerName) {
        return startNew(timerCategory, timerName, parentTimerName, FabricTimerConfig.getThresholdInMilliSeconds(), null);
    }

    /*
     * Starts the timer with given attributes. This method uses default values for threshold .
     */
    public static FabricTimer startNew(final FabricTimerCategory timerCategory, final String timerName,
            final String parentTimerName, final Map<String, String> timerInfo) {
        return startNew(timerCategory, timerName, parentTimerName, FabricTimerConfig.getThresholdInMilliSeconds(),
                timerInfo);
    }

    /*
     * Starts the timer with given attributes. This is the only method where actual relevant attributes get set, rest of
     * the startNew methods ultimately call this method.
     */
    public static FabricTimer startNew(FabricTimerCategory timerCategory, final String timerName,
            final String parentTimerName, final int thresholdInMilliSeconds, final Map<String, String> timerInfo) {
        // Blank covers null, "" and whitespace such as "  ". All of these are rejected before any
        // registry lookup.
        if (StringUtils.isBlank(timerName)) {
            throw new IllegalArgumentException("Timer name can't be null or empty.");
        }

        // A null category is replaced by OTHER, so the reporter, which calls getCode on the
        // category, gets a value.
        timerCategory = timerCategory == null ? FabricTimerCategory.OTHER : timerCategory;
        // The enabled flag is read once, here. Changing it later does not change the type of a
        // timer that already exists.
        FabricTimer fabricTimer = FabricTimerConfig.isEnabled()
                ? new EnabledFabricTimer(timerCategory, timerName, parentTimerName, thresholdInMilliSeconds, timerInfo)
                : new FabricTimer(timerCategory, timerName, parentTimerName);
        fabricTimer.start();

        return fabricTimer;
    }

    public static void manualUpdate(FabricTimerCategory timerCategory, final String timerName,
            final String parentTimerName, final long elapsedTimeInMilliseconds) {
        if (StringUtils.isBlank(timerName)) {
            throw new IllegalArgumentException("Timer name can't be null or empty.");
        }
        timerCategory = timerCategory == null ? FabricTimerCategory.OTHER : timerCategory;
        TimerEx timer = TimerEx.create(timerName);
        timer.setTimerName(timerName);
        // A null parent is stored as "", so the flattened report groups this timer with the main
        // timers, which are keyed by "".
        timer.setParentTimerName(parentTimerName != null ? parentTimerName : "");
        timer.setTimerCategory(timerCategory);
        // Unlike startNew, this records even when FabricTimerConfig.isEnabled() is false, and it
        // ignores the threshold.
        timer.update(elapsedTimeInMilliseconds, TimeUnit.MILLISECONDS);
    }

    public void start() {
        // A second start only logs a warning. It still resets the start time, so any time measured
        // before it is lost.
        if (started) {
            LOGGER.warn(getTimerName() + " has already started.");
        }
        started = true;
        startTimeInMilliseconds = System.currentTimeMillis();
    }

    public void stop() {
        // The elapsed time is wall-clock based here; EnabledFabricTimer overwrites it with the
        // value from its timing context.
        started = false;
        if (startTimeInMilliseconds != UNKNOWN_TIME) {
            setElapsedTimeInMilliseconds(System.currentTimeMillis() - startTimeInMilliseconds);
        }
    }

    @Override
    public void close() {
        stop();
    }

    /**
     * Does nothing here; EnabledFabricTimer marks the error meter instead.
     */
    public void markAsError() {
    }

    public String getTimerName() {
        return timerName;
    }

    public String getParentTimerName() {
        return parentTimerName;
    }

    public FabricTimerCategory getTimerCategory() {
        return timerCategory;
    }

    public long getElapsedTimeInMilliseconds() {
        return elapsedTimeInMilliseconds;
    }

    public Map<String, String> getAdditionalTimerInfo() {
        return null;
    }

    protected void log(String message) {
        LOGGER.debug(message);
    }

    protected void setElapsedTimeInMilliseconds(final long elapsedTimeInMilliseconds) {
        this.elapsedTimeInMilliseconds = elapsedTimeInMilliseconds;
    }

    FabricTimer(final FabricTimerCategory timerCategory, final String timerName, final String parentTimerName) {
        this.timerCategory = timerCategory;
        this.timerName = timerName;
        this.parentTimerName = parentTimerName;
    }

}
