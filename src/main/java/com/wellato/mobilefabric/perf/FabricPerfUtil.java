/*
 * Shared constants and helpers for the reporters: map keys for the instance id and day key, the
 * first-run delay, and instance id validation.
 */
package com.wellato.mobilefabric.perf;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public final class FabricPerfUtil {

    private static final int INSTANCE_ID_MAX_LENGTH = 25;

    public static final String INSTANCE_ID = "instance_id";
    
    public static final String DAY_KEY = "dayKey";
    
    public static long getDelayInStartOfReporter(TimeUnit unit) {
        Calendar now = Calendar.getInstance();
        // Returns the seconds left in the current minute, such as 45 at second 15 and a full 60 at
        // second 0; other units get no delay.
        return (unit == TimeUnit.SECONDS) ? Duration.ofMinutes(1).getSeconds() - now.get(Calendar.SECOND) : 0;
    }

    public static void validateInstanceId(String instanceId) {
        // Null, empty or over-25-character ids are rejected; an id of exactly 25 characters
        // passes.
        if (StringUtils.isEmpty(instanceId) || (instanceId.length() > INSTANCE_ID_MAX_LENGTH)) {
            throw new IllegalArgumentException("Instance id is mandatory and should not be longer than 25 character");
        }
    }
    
    private FabricPerfUtil() {}

}
