/*
 * Memory-specific base reporter that ties the generic perf reporter to the shared memory registry
 * and to FabricMemoryConfig's switch. On each scheduled tick it turns the gauge values into a
 * string map. The map is tagged with the instance id and, when purging is active, the day key. It
 * then goes to logMetrics, which subclasses implement.
 */
package com.wellato.mobilefabric.memory;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.wellato.mobilefabric.perf.FabricPerfReporter;
import com.wellato.mobilefabric.perf.FabricPerfUtil;
import com.wellato.mobilefabric.temnmeter.TemnMeterManager;

import java.util.Map;
import java.util.SortedMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MapMessage;

public abstract class FabricMemoryReporterCore extends FabricPerfReporter {

    private static final Logger LOGGER = LogManager.getLogger(FabricMemoryReporterCore.class);

    FabricMemoryReporterCore(String reporterName) {
        super(FabricMemoryMetrics.MEMORY_REGISTRY, reporterName);
    }

    @Override
    protected boolean isEnabled() {
        // Checked on every tick by the base report, so toggling takes effect without a restart.
        return FabricMemoryConfig.isEnabled();
    }

    @Override
    protected void report(SortedMap<String, Gauge> gauges, SortedMap<String, Meter> meters, SortedMap<String, Timer> timers) {

        if ((gauges != null) && !gauges.isEmpty()) {
            LOGGER.debug("Executing report method of FabricMemoryReporter for gauges.");

            // Each gauge is read once, and String.valueOf turns a null value into the text "null",
            // so the map never holds nulls; meters and timers are ignored.
            Map<String, String> memoryData = gauges.keySet().stream()
                    .collect(Collectors.toMap(Function.identity(), key -> String.valueOf(gauges.get(key).getValue())));

            memoryData.put(FabricPerfUtil.INSTANCE_ID, getInstanceIdentifier());
            
            if (getFabricPerfDataPurge() != null) {
                // The base report runs the day-rollover check first, so this key already matches
                // today's table.
                memoryData.put(FabricPerfUtil.DAY_KEY, String.valueOf(getFabricPerfDataPurge().getCurrentDayKey()));
            }
            
            TemnMeterManager.pushMetrics(memoryData);
            logMetrics(new MapMessage(memoryData));
        }

    }
    
}
