/*
 * Base for the Fabric reporters, built on Dropwizard's ScheduledReporter. A start call validates
 * input, optionally builds a FabricPerfDataPurge, and schedules periodic runs. Each run checks the
 * subclass's switch, rolls over the day tables if purging is active, then passes gauges, meters
 * and timers to the subclass's report. The instance id, purge object and flatten flag are set once
 * per start and read by the scheduler thread.
 */
package com.wellato.mobilefabric.perf;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Timer;

import java.time.Duration;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MapMessage;

public abstract class FabricPerfReporter extends ScheduledReporter {

    private static final Logger LOGGER = LogManager.getLogger(FabricPerfReporter.class);

    /**
     * Volatile so that stop and isStarted on other threads see the latest value; start itself is
     * synchronized.
     */
    private volatile boolean started;

    private String instanceIdentifier = "";
    private FabricPerfDataPurge fabricPerfDataPurge;
    private boolean isFlattened;

    protected FabricPerfReporter(MetricRegistry metricRegistry, String reporterName) {
        // Reports every metric, with rates per second and durations in milliseconds for
        // Dropwizard's conversion helpers.
        super(metricRegistry, reporterName, MetricFilter.ALL, TimeUnit.SECONDS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void report(SortedMap<String, Gauge> gauges, SortedMap<String, Counter> counters, SortedMap<String, Histogram> histograms, SortedMap<String, Meter> meters,
            SortedMap<String, Timer> timers) {

        LOGGER.debug("Executing report method of FabricPerfReporter");

        // Checked every tick, so a disabled reporter keeps its schedule but does no database or
        // log work.
        if (isEnabled()) {
            LOGGER.debug("Monitoring enabled. Proceeding with check day change and reporting of data.");
            
            if (fabricPerfDataPurge != null) {
                // Runs before reporting, so a day change truncates the next table and the reported
                // day key is current.
                fabricPerfDataPurge.checkDayRollOver();
            }
            
            // Counters and histograms are dropped here, so subclasses never see them.
            report(gauges, meters, timers);
        }

    }
    
    public synchronized void start(FabricPerfDataPurge fabricPerfDataPurgeInput, boolean isFlattenInput, String instanceId, long period, TimeUnit unit) {

        // Only the first start takes effect until stop; later calls only warn and leave their
        // arguments unused.
        if (!started) {

            LOGGER.debug("Starting base reporter.");

            started = true;

            // Fields are set before scheduling so that the first run sees them.
            isFlattened = isFlattenInput;
            instanceIdentifier = instanceId;
            fabricPerfDataPurge = fabricPerfDataPurgeInput;
            
            // When the unit is seconds, the first run is aligned to the next whole minute; at
            // second 15 the delay is 45 seconds.
            super.start(FabricPerfUtil.getDelayInStartOfReporter(unit), period, unit);

            LOGGER.debug("Started base reporter.");
        } else {
            LOGGER.warn("Reporter has already started.");
        }

    }

    public void start(String instanceIdentifierInput, DataSource dataSource, String tableNamePrefix, boolean isFlattenedInput, FabricPerfConfig perfConfig) {
        
        LOGGER.debug("Starting reporter with table name perfix " + tableNamePrefix);
        // Throws IllegalArgumentException before any purge object is built or any schedule
        // started.
        FabricPerfUtil.validateInstanceId(instanceIdentifierInput);
        
        // A null data source disables purging, and the polling period is converted to seconds, so
        // 2 minutes gives 120 with unit SECONDS.
        start(dataSource == null ? null : new FabricPerfDataPurge(dataSource, tableNamePrefix, perfConfig.getNumberOfDaysToPersistData()), isFlattenedInput, instanceIdentifierInput, 
                Duration.ofMinutes(perfConfig.getReporterPollingPeriodInMinutes()).getSeconds(), TimeUnit.SECONDS);
        LOGGER.debug("Started reporter with table name perfix " + tableNamePrefix);
        
    }

    @Override
    public void stop() {
        // Stopping a reporter that was never started only logs a warning.
        if (started) {
            super.stop();
            started = false;
        } else {
            LOGGER.warn("Reporter is not running.");
        }

    }

    public String getInstanceIdentifier() {
        return instanceIdentifier;
    }

    public boolean isStarted() {
        return started;
    }

    protected FabricPerfDataPurge getFabricPerfDataPurge() {
        return fabricPerfDataPurge;
    }

    protected boolean isFlattened() {
        return isFlattened;
    }

    protected abstract boolean isEnabled();

    protected abstract void report(SortedMap<String, Gauge> gauges, SortedMap<String, Meter> meters, SortedMap<String, Timer> timers);

    protected abstract void logMetrics(MapMessage<?, ?> mapMessage);

}
