/*
 * Entry point that passes one map of readings to the CPU, memory and thread reporters in turn, but
 * only while the meter feature is enabled.
 */
package com.wellato.mobilefabric.temnmeter;

import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.mobilefabric.temenos.TemnMeterUtilities;

import java.util.Map;

public final class TemnMeterManager {
	private static final Logger LOGGER = Logger.getLogger(TemnMeterManager.class);

	private TemnMeterManager() {
	}

	public static void pushMetrics(Map<String, String> memoryData) {
		// When the feature is disabled, the map is never read, so a null map causes no error.
		if (TemnMeterUtilities.isTemnMeterEnabled()) {
			LOGGER.D().debugLog(Logger.T, "Temn meter enabled");
			TemnMeterCPUReporterCore.pushCpuMetric(memoryData.get("cpu.load"));
			TemnMeterMemoryReporterCore.pushMemoryData(memoryData);
			TemnMeterThreadReporterCore.pushThreadMetrics(memoryData);
		}
	}
}
