/*
 * Resolves the meter registered under "METRIC" once, when the class loads, and hands that same
 * Optional to the CPU, memory and thread reporters.
 */
package com.wellato.mobilefabric.temnmeter;

import com.wellato.mobilefabric.temenos.Meter;
import com.temenos.meter.TemnMeter;

import java.util.Optional;

public final class TemnMeterSupplier {
  private static final Optional<TemnMeter> TEMN_METER = Meter.getTemnMeter("METRIC");
  
  private TemnMeterSupplier() {}
  
  public static Optional<TemnMeter> getTemnMeter() {
    return TEMN_METER;
  }
}
