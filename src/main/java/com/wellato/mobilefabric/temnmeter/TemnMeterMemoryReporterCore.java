/*
 * Publishes memory readings from a string map to one gauge per key in
 * TemnMeterConstants.MEMORY_GAUGE_KEYS. The gauges are built once, when the class loads, into a
 * registry keyed by the dotted key. pushMemoryData then looks up each key in the input map and
 * sets its gauge. It skips blank values and keys that have no gauge.
 */
package com.wellato.mobilefabric.temnmeter;

import com.wellato.mobilefabric.temenos.TemnMeterConstants;
import com.wellato.mobilefabric.temenos.TemnMeterUtilities;
import com.temenos.meter.TemnGauge;
import com.temenos.meter.TemnMeter;
import com.temenos.meter.helpers.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public final class TemnMeterMemoryReporterCore {
	private static final Optional<TemnMeter> TEMN_METER = TemnMeterSupplier.getTemnMeter();
	private static HashMap<String, Optional<TemnGauge>> temnMeterGaugesRegistry = createGauges();

	private TemnMeterMemoryReporterCore() {
	}

	public static void pushMemoryData(Map<String, String> memoryData) {
		for (String gaugeKey : TemnMeterConstants.MEMORY_GAUGE_KEYS) {
			String value = memoryData.get(gaugeKey);
			long stats = TemnMeterUtilities.convertStringToLong(value);
			if (StringUtils.isNotBlank(value) && temnMeterGaugesRegistry.getOrDefault(gaugeKey, Optional.empty()).isPresent()) {
				temnMeterGaugesRegistry.get(gaugeKey).get().value(stats);
			}
		}
	}

	private static HashMap<String, Optional<TemnGauge>> createGauges() {
		HashMap<String, Optional<TemnGauge>> temnGaugesRegistry = new HashMap<>();
		// With no meter the registry stays empty, so each push skips every key.
		if (TEMN_METER.isPresent()) {
			for (String gaugeKey : TemnMeterConstants.MEMORY_GAUGE_KEYS) {
				// The gauge name replaces dots with underscores; for example, "a.b.c" becomes
				// "a_b_c". The registry keeps the dotted key so it can be matched against the
				// input map.
				temnGaugesRegistry.put(gaugeKey, Optional.ofNullable(
						TEMN_METER.get().getGauge(String.join("_", gaugeKey.split("\\.")), "MEMORY_METRIC", new Tag[0])));
			}
		}
		return temnGaugesRegistry;
	}
}
