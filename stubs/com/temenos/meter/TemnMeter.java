/*
 * Stand-in for the outside com.temenos.meter library, which is not available to this build: a
 * named meter that hands out one gauge per name and type. Only what the project calls is here.
 */
package com.temenos.meter;

import com.temenos.meter.helpers.Tag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TemnMeter {

    private final String name;
    private final Map<String, TemnGauge> gauges = new ConcurrentHashMap<>();

    public TemnMeter(String name) {
        this.name = name;
    }

    public TemnGauge getGauge(String gaugeName, String type, Tag... tags) {
        return gauges.computeIfAbsent(gaugeName + "/" + type, key -> new TemnGauge(name, gaugeName, type));
    }
}
