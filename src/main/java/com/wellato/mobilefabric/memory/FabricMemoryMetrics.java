/*
 * Builds one process-wide Dropwizard registry holding memory, thread-state and CPU gauges, with
 * each set registered under its own name prefix. Also offers a snapshot of all gauge values and
 * the custom log level the memory reporter writes at. The registry is filled once, when the class
 * loads; the register helpers can also fill any other registry passed to them.
 */
package com.wellato.mobilefabric.memory;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricSet;
import com.codahale.metrics.jvm.ThreadStatesGaugeSet;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.spi.StandardLevel;

final class FabricMemoryMetrics {

    /**
     * Log4j 2 treats a lower number as more severe, so this level sits just above ERROR and is
     * logged whenever ERROR would be.
     */
    public static final Level MEMORY_LEVEL = Level.forName("MEMORY", StandardLevel.ERROR.intLevel() - 1);

    /**
     * Built during class initialization, with names such as memory.heap.used, thread.count or
     * cpu.load.
     */
    public static final MetricRegistry MEMORY_REGISTRY = initMetricRegistry();

    public static Map<String, Object> getAll() {
        return getAllValues(MEMORY_REGISTRY);
    }

    static Map<String, Object> getAllValues(MetricRegistry registry) {
        Map<String, Gauge> gauges = registry.getGauges();
        // Reads every gauge once, at call time, into a map from its registered name to its current
        // value.
        return gauges.keySet().stream().collect(Collectors.toMap(Function.identity(), key -> gauges.get(key).getValue()));
    }

    static void registerMemoryMetrics(MetricRegistry registry) {
        registerAll("memory", new FabricMemoryUsageGaugeSet(), registry);
    }

    static void registerThreadMetrics(MetricRegistry registry) {
        registerAll("thread", new ThreadStatesGaugeSet(), registry);
    }

    static void registerCpuMetrics(MetricRegistry registry) {
        registerAll("cpu", new CpuUsageGaugeSet(), registry);
    }

    private static MetricRegistry initMetricRegistry() {
        MetricRegistry registry = new MetricRegistry();
        registerMemoryMetrics(registry);
        registerThreadMetrics(registry);
        registerCpuMetrics(registry);

        return registry;
    }

    private static void registerAll(String prefix, MetricSet metricSet, MetricRegistry registry) {

        for (Map.Entry<String, Metric> entry : metricSet.getMetrics().entrySet()) {
            // Dropwizard rejects a name already present in the registry with
            // IllegalArgumentException, so each set can be registered only once per registry.
            registry.register(prefix + "." + entry.getKey(), entry.getValue());
        }
    }
    
    private FabricMemoryMetrics() {}

}
