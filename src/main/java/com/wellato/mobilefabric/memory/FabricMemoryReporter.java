/*
 * Concrete memory reporter: it inherits gauge collection from FabricMemoryReporterCore and writes
 * each finished map message through its own Log4j 2 logger at the MEMORY level.
 */
package com.wellato.mobilefabric.memory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MapMessage;

class FabricMemoryReporter extends FabricMemoryReporterCore {

    private static final Logger LOGGER = LogManager.getLogger(FabricMemoryReporter.class);

    FabricMemoryReporter() {
        super(FabricMemoryReporter.class.getSimpleName());
    }

    @Override
    protected void logMetrics(MapMessage mapMessage) {
        LOGGER.log(FabricMemoryMetrics.MEMORY_LEVEL, mapMessage);
    }

}
