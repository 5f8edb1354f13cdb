/*
 * Narrows Dropwizard's JVM memory gauge set to the heap, non-heap and total figures and drops the
 * parent's pool-level gauges. Byte gauges are converted to whole megabytes on every read, while
 * the two usage ratios pass through unchanged.
 */
package com.wellato.mobilefabric.memory;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>A set of gauges for memory usage data using DropWizard- metrics-jvm library.
 */
class FabricMemoryUsageGaugeSet extends MemoryUsageGaugeSet {

    private static final int FACTOR_TO_CONVERT_BYTES_TO_MB = 1024 * 1024;

    private static final String HEAP_USAGE = "heap.usage";
    private static final String NON_HEAP_USAGE = "non-heap.usage";

    /**
     * Only these keys are wrapped; a key absent from the parent's map is skipped.
     */
    private static final String[] GAUGE_KEY_TO_BE_CONVERTED_TO_MB = { "total.init", "total.used", "total.max", "total.committed", "heap.init", "heap.used", "heap.max",
            "heap.committed", "non-heap.init", "non-heap.used", "non-heap.max", "non-heap.committed" };

    @Override
    public Map<String, Metric> getMetrics() {
        return getGaugesWithValuesInMb(super.getMetrics());
    }

    private Map<String, Metric> getGaugesWithValuesInMb(final Map<String, Metric> gauges) {
        
        final Map<String, Metric> gaugesToReturn = new HashMap<>(); 
        // Ratio gauges are copied as the parent returns them, without unit conversion.
        gaugesToReturn.put(HEAP_USAGE, gauges.get(HEAP_USAGE));
        gaugesToReturn.put(NON_HEAP_USAGE, gauges.get(NON_HEAP_USAGE));
        
        for (String gaugeKey : GAUGE_KEY_TO_BE_CONVERTED_TO_MB) {
            @SuppressWarnings("unchecked")
            final Gauge<Long> gauge = (Gauge<Long>) gauges.get(gaugeKey);
            if (gauge != null) {
                // Each wrapper reads the parent gauge afresh, so values stay live rather than
                // being fixed when the map is built.
                gaugesToReturn.put(gaugeKey, new Gauge<Long>() {
                    @Override
                    public Long getValue() {
                        return convertToMb(gauge.getValue());
                    }
                });
            }
        }

        return Collections.unmodifiableMap(gaugesToReturn);
    }

    private long convertToMb(long bytes) {
        // Negative values, which the JVM uses when a size is undefined, pass through as they are;
        // otherwise long division truncates, so 1,572,864 bytes gives 1, not 2.
        return (bytes < 0) ? bytes : Math.round(bytes / FACTOR_TO_CONVERT_BYTES_TO_MB);
    }

}
