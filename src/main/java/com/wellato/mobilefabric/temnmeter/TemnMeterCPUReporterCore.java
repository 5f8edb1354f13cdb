/*
 * Sends a CPU load reading to a gauge named CPUUSAGE on the shared meter. The gauge is created
 * once, when the class loads, and is reused. When there is no meter, pushCpuMetric only parses the
 * string and sets nothing.
 */
package com.wellato.mobilefabric.temnmeter;

import com.wellato.mobilefabric.temenos.TemnMeterUtilities;
import com.temenos.meter.TemnGauge;
import com.temenos.meter.TemnMeter;
import com.temenos.meter.helpers.Tag;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public final class TemnMeterCPUReporterCore {
	private static final Optional<TemnMeter> TEMN_METER = TemnMeterSupplier.getTemnMeter();
	/**
	 * This field must stay after TEMN_METER. Static fields initialise in source order, so
	 * createGauge would otherwise read a null TEMN_METER.
	 */
	private static final Optional<TemnGauge> CPU_USAGE_GAUGE = createGauge("CPUUSAGE");

	private TemnMeterCPUReporterCore() {
	}

	public static Optional<TemnGauge> createGauge() {
		if (TEMN_METER.isPresent()) {
			return Optional.ofNullable(TEMN_METER.get().getGauge("CPUUSAGE", "CPUUSAGESTATS", new Tag[0]));
		}
		return Optional.empty();
	}

	public static void pushCpuMetric(String value) {
		long stats = TemnMeterUtilities.convertStringToLong(value);
		if (StringUtils.isNotBlank(value) && CPU_USAGE_GAUGE.isPresent()) {
			CPU_USAGE_GAUGE.get().value(stats);
		}
	}

	private static Optional<TemnGauge> createGauge(String gaugeType) {
		if (TEMN_METER.isPresent()) {
			return Optional.ofNullable(TEMN_METER.get().getGauge("CPUUSAGE", gaugeType, new Tag[0]));
		} else {
			return Optional.empty();
		}
	}
}
