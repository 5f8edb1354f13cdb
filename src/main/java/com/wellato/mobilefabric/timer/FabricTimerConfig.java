/*
 * Static settings for the timers. The enabled flag, polling period and retention days are
 * delegated to one shared FabricPerfConfig named after this class, while the log threshold is kept
 * here. Values are read on each call, so a change applies to timers started after it.
 */
package com.wellato.mobilefabric.timer;

import com.wellato.mobilefabric.perf.FabricPerfConfig;

/**
 * The Timer configurations. Contains configurations related to fabric system.
 */
public final class FabricTimerConfig {

    private static final int DEFAULT_THRESHOLD_TIME_IN_MILLISECONDS = 100;
    private static final FabricPerfConfig CONFIG = new FabricPerfConfig(FabricTimerConfig.class.getSimpleName());
    /**
     * Volatile, so a change made on one thread is seen by threads that start timers. This is the
     * default threshold for startNew overloads that take none, and it only decides whether a debug
     * line is logged.
     */
    private static volatile int thresholdInMilliSeconds = DEFAULT_THRESHOLD_TIME_IN_MILLISECONDS;

    public static boolean isEnabled() {
        return CONFIG.isEnabled();
    }

    public static void setEnabled(boolean enabled) {
        CONFIG.setEnabled(enabled);
    }

    public static int getThresholdInMilliSeconds() {
        return thresholdInMilliSeconds;
    }

    public static void setThresholdInMilliSeconds(final int thresholdInMilliSeconds) {
        FabricTimerConfig.thresholdInMilliSeconds = thresholdInMilliSeconds;
    }

    /**
     * This also sets the sliding window length of each new TimerEx, so a change only affects
     * timers created after it.
     */
    public static int getReporterPollingPeriodInMinutes() {
        return CONFIG.getReporterPollingPeriodInMinutes();
    }

    public static void setReporterPollingPeriodInMinutes(final int reporterPollingPeriodInMinutes) {
        CONFIG.setReporterPollingPeriodInMinutes(reporterPollingPeriodInMinutes);
    }

    public static int getNumberOfDaysToPersistData() {
        return CONFIG.getNumberOfDaysToPersistData();
    }

    public static void setNumberOfDaysToPersistData(final int numberOfDaysToPersistData) {
        CONFIG.setNumberOfDaysToPersistData(numberOfDaysToPersistData);
    }

    public static FabricPerfConfig getConfig() {
        return CONFIG;
    }

    private FabricTimerConfig() {
        // private constructor
    }
}
