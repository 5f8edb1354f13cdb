package com.wellato.mobilefabric.temenos;

import com.temenos.meter.TemnMeter;

import java.util.Optional;

/**
 * Gives access to the metering library's meters.
 */
public final class Meter {

    public static Optional<TemnMeter> getTemnMeter(String name) {
        return Optional.of(new TemnMeter(name));
    }

    private Meter() {
    }
}
