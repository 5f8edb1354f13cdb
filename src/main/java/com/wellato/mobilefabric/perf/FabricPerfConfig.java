/*
 * Holds one named set of reporter settings: an on/off switch, a polling period in minutes and a
 * retention length in days. Its getters substitute defaults for unset or out-of-range values.
 * Setters store raw values and log each change at debug level under the config's name.
 */
package com.wellato.mobilefabric.perf;

import org.apache.log4j.Logger;

public final class FabricPerfConfig {
    
    private static final Logger LOGGER = Logger.getLogger(FabricPerfConfig.class);

    private static final int DEFAULT_NUMBER_OF_DAYS_TO_PERSIST_DATA = 7;
    private static final int DEFAULT_REPORTER_POLLING_PERIOD_IN_MINUTES = 1;
    
    private final String name;

    /**
     * Volatile so that a value set on one thread is seen by the reporter's scheduler thread on its
     * next read.
     */
    private volatile boolean enabled;
    private volatile int reporterPollingPeriodInMinutes;
    private volatile int numberOfDaysToPersistData;

    public FabricPerfConfig(String name) {
        this.name = name;
    }
    
    public boolean isEnabled() {
        // Debug logging on this class's Log4j 1 logger forces reporting on even while the flag is
        // false.
        return enabled || LOGGER.isDebugEnabled();
    }

    public void setEnabled(boolean enabled) {
        LOGGER.debug(name + " - setting enabled to " + enabled);
        this.enabled = enabled;
    }
    
    public int getReporterPollingPeriodInMinutes() {
        // Zero and negative values, including the unset default of 0, read back as 1.
        return (reporterPollingPeriodInMinutes < 1) ? DEFAULT_REPORTER_POLLING_PERIOD_IN_MINUTES : reporterPollingPeriodInMinutes;
    }

    public void setReporterPollingPeriodInMinutes(int reporterPollingPeriodInMinutes) {
        LOGGER.debug(name + " - setting reporterPollingPeriodInMinutes to " + reporterPollingPeriodInMinutes);
        this.reporterPollingPeriodInMinutes = reporterPollingPeriodInMinutes;
    }

    public int getNumberOfDaysToPersistData() {
        // Zero and negative values read back as 7, so a stored -3 gives 7.
        return (numberOfDaysToPersistData <= 0) ? DEFAULT_NUMBER_OF_DAYS_TO_PERSIST_DATA : numberOfDaysToPersistData;
    }

    public void setNumberOfDaysToPersistData(int numberOfDaysToPersistData) {
        LOGGER.debug(name + " - setting numberOfDaysToPersistData to " + numberOfDaysToPersistData);
        this.numberOfDaysToPersistData = numberOfDaysToPersistData;
    }

}
