package com.wellato.mobilefabric.temenos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * Logger of the meter and event timer classes, writing through Log4j 2. {@link #D()} gives the debug-level writer;
 * {@link #T} marks the kind of line written.
 */
public final class Logger {

    public static final Marker T = MarkerManager.getMarker("TECHNICAL");

    private final org.apache.logging.log4j.Logger logger;

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(LogManager.getLogger(clazz));
    }

    public Logger D() {
        return this;
    }

    public void debugLog(Marker marker, String message) {
        logger.debug(marker, message);
    }

    /**
     * Writes at DEBUG with each {} placeholder of the format filled by the next parameter.
     */
    public void debugLog(Marker marker, String format, Object[] params) {
        logger.debug(marker, format, params);
    }

    private Logger(org.apache.logging.log4j.Logger logger) {
        this.logger = logger;
    }
}
