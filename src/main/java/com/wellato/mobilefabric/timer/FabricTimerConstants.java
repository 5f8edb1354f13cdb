/*
 * Shared names. The two suffixes turn a timer name into its run meter and error meter names. NAME,
 * TIMER_CATEGORY and ERROR_COUNT label fields in reported messages, and 512 caps the length of
 * written timer names.
 */
package com.wellato.mobilefabric.timer;

public final class FabricTimerConstants {

    public static final String NAME = "name";
    public static final String PARENT_TIMER_NAME = "parent_timer_name";
    public static final String TIMER_CATEGORY = "category";
    public static final String ERROR_COUNT = "error_count";
    public static final String METER_NAME_SUFFIX = "_meter";
    public static final String ERROR_NAME_SUFFIX = "_error";
    public static final int TIMER_NAME_MAX_LENGTH = 512;
    public static final String TIMESTAMP = "timestamp";

    private FabricTimerConstants() {
    }

}
