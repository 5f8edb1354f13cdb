/*
 * Static facade over a single FabricPerfConfig that holds the memory reporter's switch, polling
 * period and retention days. The controller passes this same instance to the reporter at start.
 * The reporter reads the switch on every tick but reads the period and retention only once, when
 * it starts.
 */
package com.wellato.mobilefabric.memory;

import com.wellato.mobilefabric.perf.FabricPerfConfig;

/**
 * <p>This class provides APIs to configure Fabric Memory Reporter related configurations like reporter polling period in minutes, number of days to persist the data
 * The default values are disabled, reporter polling period is 1 and number of days to persist data is 7
 */
public final class FabricMemoryConfig {

    /**
     * Named after this class so the config's debug log lines identify it; one instance is shared
     * by every caller in the process.
     */
    private static final FabricPerfConfig CONFIG = new FabricPerfConfig(FabricMemoryConfig.class.getSimpleName());

    /**
     * <p>Provides information on whether the memory metrics are enabled or not.
     * 
     * Note : false is set as default.
     * 
     * @return true if memory metrics is enabled, else false
     */
    public static boolean isEnabled() {
        // Also returns true whenever debug logging is on for FabricPerfConfig's logger, whatever
        // the stored flag says.
        return CONFIG.isEnabled();
    }

    /**
     * <p>Allows to enable/disable memory metrics.
     * 
     * @param enabled 
     */
    public static void setEnabled(boolean enabled) {
        CONFIG.setEnabled(enabled);
    }

    /**
     * <p>Provides the period in minutes for which reporter will publish metrics data.
     * 
     * Note : 1 is set as default.
     * 
     * @return reporter polling period in minutes
     */
    public static int getReporterPollingPeriodInMinutes() {
        return CONFIG.getReporterPollingPeriodInMinutes();
    }

    /**
     * <p>Sets the period in minutes for which reporter will publish metrics data.
     * 
     * @param reporterPollingPeriodInMinutes 
     */
    public static void setReporterPollingPeriodInMinutes(int reporterPollingPeriodInMinutes) {
        // Values below 1 are stored as given but read back as 1; a change only takes effect on the
        // next reporter start.
        CONFIG.setReporterPollingPeriodInMinutes(reporterPollingPeriodInMinutes);
    }

    /**
     * <p>Provides information on how many days to persist the data 
     * 
     * Note : 7 is set as default.
     * 
     * @return number of days to persist the data for memory metrics
     */
    public static int getNumberOfDaysToPersistData() {
        return CONFIG.getNumberOfDaysToPersistData();
    }

    /**
     * <p>Sets the number of days to persist the data
     * 
     * @param numberOfDaysToPersistData 
     */
    public static void setNumberOfDaysToPersistData(int numberOfDaysToPersistData) {
        // Values of 0 or less read back as 7; like the period, this is captured when the reporter
        // starts.
        CONFIG.setNumberOfDaysToPersistData(numberOfDaysToPersistData);
    }

    /**
     * Lets the controller pass the shared config into the reporter's start call.
     */
    protected static FabricPerfConfig getConfig() {
        return CONFIG;
    }
    
    private FabricMemoryConfig() {}

}
