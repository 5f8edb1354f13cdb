/*
 * Stand-in for the outside com.temenos.meter library, which is not available to this build: a
 * gauge that keeps the last value set and prints it, so that a push can be seen.
 */
package com.temenos.meter;

public class TemnGauge {

    private final String meterName;
    private final String name;
    private final String type;
    private volatile long value;

    TemnGauge(String meterName, String name, String type) {
        this.meterName = meterName;
        this.name = name;
        this.type = type;
    }

    public void value(long newValue) {
        value = newValue;
        System.out.println("TemnMeter " + meterName + " gauge " + name + " (" + type + ") = " + value);
    }
}
