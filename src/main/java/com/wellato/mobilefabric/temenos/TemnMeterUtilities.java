package com.wellato.mobilefabric.temenos;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for pushing the memory reporter's values to the metering library.
 */
public final class TemnMeterUtilities {

    /**
     * System property that switches the push on; read on each call, off unless set to true.
     */
    private static final String TEMN_METER_ENABLED_PROPERTY = "temn.meter.enabled";

    public static boolean isTemnMeterEnabled() {
        return Boolean.getBoolean(TEMN_METER_ENABLED_PROPERTY);
    }

    /**
     * Turns a reported value such as "17.52" or "388" into a long, rounding to the nearest; null or blank gives 0.
     */
    public static long convertStringToLong(String value) {
        if (StringUtils.isBlank(value)) {
            return 0;
        }
        return Math.round(Double.parseDouble(value.trim()));
    }

    private TemnMeterUtilities() {
    }
}
