/*
 * Holds the meter-name suffixes that FabricEventTimer appends and FabricEventTimerReporter looks
 * up, plus the key the reporter uses for the processed count.
 */
package com.wellato.mobilefabric.timer.event;

/**
 * Constants class for event timer.
 *
 */
public final class FabricEventTimerConstants {
    public static final String PROCESSED_METER_NAME_SUFFIX = "_processed";
    public static final String QUEUED_METER_NAME_SUFFIX = "_queued";

    public static final String EVENT_PROCESSED_COUNT = "processed_count";

    private FabricEventTimerConstants() {
    }
}
