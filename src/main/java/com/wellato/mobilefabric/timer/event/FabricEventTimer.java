/*
 * Records event timings into the shared event registry. Each call needs a non-blank timer name. It
 * obtains a TimerEx from FabricEventTimerRegistry.EVENT_TIMER_REGISTRY and sets the timer's name,
 * parent, category and extra info. It then marks a meter whose name ends in the queued or
 * processed suffix and adds the elapsed time to the timer. These suffixes are the ones
 * FabricEventTimerReporter reports as its primary and secondary meters.
 */
package com.wellato.mobilefabric.timer.event;

import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.mobilefabric.timer.FabricTimerCategory;
import com.wellato.mobilefabric.timer.TimerEx;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Event timer API used to populate the data related to event processing.
 *
 */
public final class FabricEventTimer {
    private static final Logger LOGGER = Logger.getLogger(FabricEventTimer.class);

    /**
     * Manually update event queueing time with timer name, parent timer name and elapsed time in milliseconds.
     */
    public static void manualUpdateEventQueueTime(String timerName,
                                                  String parentTimerName,
                                                  long elapsedTimeInMilliseconds) {
        // The meter is named after the parent, not the timer; for example, parent "orders" marks
        // "orders_queued". No extra info is attached.
        manualUpdateTimeAndIncrementCount(FabricTimerCategory.EVENT_QUEUE_TIME, timerName, parentTimerName,
                elapsedTimeInMilliseconds, null, parentTimerName + FabricEventTimerConstants.QUEUED_METER_NAME_SUFFIX);
    }

    /**
     * Manually update the event processing time with timer name, elapsed time in milliseconds and additional
     * information map.
     */
    public static void manualUpdateEventProcessTime(String timerName, long elapsedTimeInMilliseconds,
                                                    Map<String, String> additionalTimerInfo) {
        // The parent is set to an empty string. The meter is named after the timer itself; for
        // example, "orders" marks "orders_processed".
        manualUpdateTimeAndIncrementCount(FabricTimerCategory.EVENT_DELIVERY_TIME, timerName, "",
                elapsedTimeInMilliseconds, additionalTimerInfo, timerName + FabricEventTimerConstants.PROCESSED_METER_NAME_SUFFIX);
    }

    private static void manualUpdateTimeAndIncrementCount(FabricTimerCategory timerCategory,
                                                          String timerName,
                                                          String parentTimerName,
                                                          long elapsedTimeInMilliseconds,
                                                          Map<String, String> additionalTimerInfo,
                                                          String meterName) {
        // Null, empty and whitespace-only names are rejected before anything is registered.
        if (StringUtils.isBlank(timerName)) {
            throw new IllegalArgumentException("Timer name can't be null or empty.");
        }
        LOGGER.D().debugLog(Logger.T, "Creating timer with name {} having parent timer {} and category {}.",
                new Object[]{timerName, parentTimerName, timerCategory});
        TimerEx timer = TimerEx.create(FabricEventTimerRegistry.EVENT_TIMER_REGISTRY, timerName);
        timer.setTimerName(timerName);
        timer.setParentTimerName(parentTimerName);
        timer.setTimerCategory(timerCategory);
        timer.setTimerInfo(additionalTimerInfo);
        // Marking adds one event per call to the meter's count, separate from the duration
        // recorded on the timer next.
        FabricEventTimerRegistry.EVENT_TIMER_REGISTRY.meter(meterName).mark();
        timer.update(elapsedTimeInMilliseconds, TimeUnit.MILLISECONDS);
    }

    private FabricEventTimer() {
    }
}
