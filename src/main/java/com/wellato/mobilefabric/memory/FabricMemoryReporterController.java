/*
 * Static entry points around one shared memory reporter. Both start variants end in the same
 * reporter start, which validates the instance id, reads period and retention from
 * FabricMemoryConfig, and schedules reporting; stop halts the schedule. Only the first start takes
 * effect until stop is called, and repeated calls just log a warning.
 */
package com.wellato.mobilefabric.memory;

import javax.sql.DataSource;

/**
 * <p>Provides APIs to start and stop the reporter.
 */
public final class FabricMemoryReporterController {

    /**
     * Created when the class loads; it reports from the shared memory registry.
     */
    private static final FabricMemoryReporter FABRIC_MEMORY_REPORTER = new FabricMemoryReporter();

    /**
     * <p>Starts fabric memory reporter in metric mode.
     * 
     * Note : This API different than {@link #startFabricMemoryReporter(String, DataSource, String)} as it does not require data source. 
     * Any of the above two methods should be used to start the fabric memory reporter.
     */
    public static void startFabricMemoryReporter(String instanceIdentifier) {
        // A null data source and prefix mean no table is ever truncated and no dayKey is added to
        // reported data.
        startFabricMemoryReporter(instanceIdentifier, null, null);
    }

    /**
     * <p>Starts fabric memory reporter in data persist mode.
     * 
     * @param instanceIdentifier instance id should not be more than 25 characters. instance id should not be null or empty
     * @param dataSource if null, then data source will not be used
     * @param tableNamePrefix prefix of the table names to truncate
     */
    public static void startFabricMemoryReporter(String instanceIdentifier, DataSource dataSource, String tableNamePrefix) {
        // Throws IllegalArgumentException for a null, empty or over-25-character id before
        // anything is scheduled; flattening is always off here.
        FABRIC_MEMORY_REPORTER.start(instanceIdentifier, dataSource, tableNamePrefix, false, FabricMemoryConfig.getConfig());
    }

    /**
     * <p>This API stops fabric memory reporter.
     * 
     * Note : It is advisable to make sure that the fabric memory reporter is stopped when required.
     */
    public static void stopFabricMemoryReporter() {
        FABRIC_MEMORY_REPORTER.stop();
    }
    
    private FabricMemoryReporterController() {}
    
}
