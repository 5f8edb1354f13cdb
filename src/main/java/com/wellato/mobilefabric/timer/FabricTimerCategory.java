/*
 * Fixed set of timing categories, each with a short label and a numeric code. The non-flattened
 * report writes the code as the category field. The flattened report puts each category's
 * statistics under its own keys, so several categories can share one message.
 */
package com.wellato.mobilefabric.timer;

public enum FabricTimerCategory {

    INBOUND_HTTP("http.in", 1),
    OUTBOUND_HTTP("http.out", 2),
    DB("DB", 3),
    PRE_PROCESSOR("pre_processor", 4),
    POST_PROCESSOR("post_processor", 5),
    REQUEST_MAPPER("request_mapper", 6),
    RESPONSE_MAPPER("response_mapper", 7),
    CUSTOM_CODE("custom_code", 8),
    BACKEND_REQUEST("backend_request", 9),
    URL_PROVIDER_PROCESSING("url_provider_processing", 10),
    PARSING("parsing", 11),
    SERVICE("service", 12),
    INTERNAL_DURATION("internal_duration", 13),
    EVENT_QUEUE_TIME("event_queue_time", 14),
    EVENT_DELIVERY_TIME("event_delivery_time", 15),
    /**
     * FabricTimer uses OTHER whenever a caller passes a null category.
     */
    OTHER("uncategorized", 100);

    private final String name;
    private final int code;

    private final String minKey;
    private final String maxKey;
    private final String meanKey;
    private final String stddevKey;
    private final String p95Key;
    private final String p99Key;

    /**
     * The keys are built once from the label. For example, DB gives DB_min, DB_max, DB_mean,
     * DB_stddev, DB_p95 and DB_p99.
     */
    private FabricTimerCategory(final String name, final int code) {
        this.name = name;
        this.code = code;
        minKey = name + "_min";
        maxKey = name + "_max";
        meanKey = name + "_mean";
        stddevKey = name + "_stddev";
        p95Key = name + "_p95";
        p99Key = name + "_p99";
    }

    protected String getName() {
        return name;
    }

    protected int getCode() {
        return code;
    }

    protected String getMinKey() {
        return minKey;
    }

    protected String getMaxKey() {
        return maxKey;
    }

    protected String getMeanKey() {
        return meanKey;
    }

    protected String getStddevKey() {
        return stddevKey;
    }

    protected String getP95Key() {
        return p95Key;
    }

    protected String getP99Key() {
        return p99Key;
    }
}
