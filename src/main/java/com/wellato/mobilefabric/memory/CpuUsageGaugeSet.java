/*
 * Exposes one Dropwizard gauge, "load", which gives whole-system CPU load as a percentage read
 * through OSHI each time the gauge is polled. The processor handle is built once per class load
 * and shared by every gauge.
 */
package com.wellato.mobilefabric.memory;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;

class CpuUsageGaugeSet implements MetricSet {

    private static final double FACTOR_TO_PERCENT = 100;
    private static final CentralProcessor CPU = new SystemInfo().getHardware().getProcessor();

    @Override
    public Map<String, Metric> getMetrics() {

        final Map<String, Metric> gauges = new HashMap<>();
        gauges.put("load", new Gauge<Double>() {
            @Override
            public Double getValue() {
                // OSHI returns a fraction, so the value is multiplied by 100 twice, rounded, then
                // divided by 100 to give a percent with two decimals: 0.12345 becomes 1234.5, then
                // 1235, then 12.35.
                return (Math.round(CPU.getSystemCpuLoadBetweenTicks() * FACTOR_TO_PERCENT * FACTOR_TO_PERCENT))
                        / FACTOR_TO_PERCENT;
            }
        });

        return Collections.unmodifiableMap(gauges);

    }

}
