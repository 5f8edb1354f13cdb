/*
 * Turns the registry's timers and meters into log4j MapMessages on each report cycle driven by
 * FabricPerfReporter. isFlattened() picks one of two layouts. In the first, each main timer gets
 * one message with generic statistic keys and its category code. In the flattened layout, each
 * main timer's message also carries the statistics of every timer that names it as parent, keyed
 * by category. Counts cover only runs since the previous report: each meter's count is read and
 * then lowered by the same amount. Subclasses choose where messages go through logMetrics, and can
 * change the meter suffixes, the count key and how counts are read.
 */
package com.wellato.mobilefabric.timer;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricAttribute;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;
import com.wellato.mobilefabric.perf.FabricPerfReporter;
import com.wellato.mobilefabric.perf.FabricPerfUtil;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MapMessage;

public abstract class FabricTimerReporterCore extends FabricPerfReporter {

    private static final Logger LOGGER = LogManager.getLogger(FabricTimerReporterCore.class);

    FabricTimerReporterCore(String reporterName) {
        this(FabricTimerRegistry.TIMER_REGISTRY, reporterName);
    }

    protected FabricTimerReporterCore(MetricRegistry registry, String reporterName) {
        super(registry, reporterName);
    }

    @Override
    protected boolean isEnabled() {
        return FabricTimerConfig.isEnabled();
    }

    @Override
    public void report(final SortedMap<String, Gauge> gauges, final SortedMap<String, Meter> meters,
            final SortedMap<String, Timer> timers) {
        LOGGER.debug("Executing report method of FabricTimerReporter");
        // Gauges are ignored. A null or empty timer map produces no message, even if meters hold
        // counts.
        if (timers != null && !timers.isEmpty()) { // no timers , no report
            LOGGER.debug("Timers map not empty.");
            if (!isFlattened()) {
                reportIfNotFlatten(meters, timers);
            } else {
                reportFlattened(meters, timers);
            }
        }
    }

    /**
     * count and errorCount are the numbers of runs and errors since the previous report.
     */
    public void report(long count, long errorCount, final TimerEx timer) {

        LOGGER.debug("Reporting non flattened data for timer: " + timer.getTimerName());
        Snapshot snapshot = timer.getSnapshot();

        final MapMessage map = writeCommonDataInMessage(count, errorCount, timer);
        // A TimerEx without a category fails here. FabricTimer sets a category on every timer it
        // creates.
        map.put(FabricTimerConstants.TIMER_CATEGORY,
                String.valueOf(timer.getTimerCategory().getCode()));

        addSnapshotInfo(map, snapshot, timer.getTimerCategory());

        LOGGER.trace(map);

        logMetrics(map);
    }

    /**
     * Only the main timer's extra info goes into the message; child timers' info is not added.
     */
    public void report(long count, long errorCount, final TimerEx mainTimer, final List<TimerEx> timerGroup) {

        LOGGER.debug("Reporting flattened data for timer: " + mainTimer.getTimerName());
        Snapshot snapshot = mainTimer.getSnapshot();

        final MapMessage map = writeCommonDataInMessage(count, errorCount, mainTimer);
        // timer info - additional info given when the timer was started
        if (mainTimer.getTimerInfo() != null) {
            // Info entries are added after the common fields and before the statistics. So an info
            // key "name" replaces the timer name, while an info key such as DB_min is overwritten
            // by the statistics.
            map.putAll(mainTimer.getTimerInfo());
        }

        addSnapshotInfo(map, snapshot, mainTimer.getTimerCategory());

        if (timerGroup != null) {
            // process child timers
            for (TimerEx childTimer : timerGroup) {
                // A child in the same category as the main timer or another child writes the same
                // keys, so the last one written is kept. For example, a DB child's DB_min replaces
                // that of a DB main timer.
                addSnapshotInfo(map, childTimer.getSnapshot(), childTimer.getTimerCategory());
            }
        }

        LOGGER.trace(map);

        logMetrics(map);
    }

    /**
     * Suffix of the meter that counts a main timer's runs.
     */
    protected String getPrimaryMeterNameSuffix() {
        return FabricTimerConstants.METER_NAME_SUFFIX;
    }

    /**
     * Suffix of the meter whose count is reported under {@link #getSecondaryCountKey()}.
     */
    protected String getSecondaryMeterNameSuffix() {
        return FabricTimerConstants.ERROR_NAME_SUFFIX;
    }

    protected String getSecondaryCountKey() {
        return FabricTimerConstants.ERROR_COUNT;
    }

    /**
     * getCount is the running total of marks. Because reported amounts are subtracted afterwards,
     * it equals the marks made since the last report.
     */
    protected long getMeterCount(final Meter meter) {
        // Using the count method, instead of using getOneMinuteRate
        return meter.getCount();
    }

    private void reportIfNotFlatten(final SortedMap<String, Meter> meters, final SortedMap<String, Timer> timers) {
        LOGGER.debug("Reporting non flatten data.");
        // only main timers have a meter, so child timers are skipped here
        for (Timer timer : timers.values()) {
            TimerEx timerEx = (TimerEx) timer;
            Meter meter = meters.get(timerEx.getTimerName() + getPrimaryMeterNameSuffix());
            Meter errorMeter = meters.get(timerEx.getTimerName() + getSecondaryMeterNameSuffix());

            // Skips timers whose run meter is missing or at zero. This drops child timers, which
            // never get a run meter, and main timers that have not run since the last report.
            if (meter != null && getMeterCount(meter) != 0) {
                long count = getMeterCount(meter);
                report(count, getErrorCountAndReset(errorMeter), timerEx);
                // reduce the meter by count
                meter.mark(-count);
            }
        }
    }

    private void reportFlattened(final SortedMap<String, Meter> meters, final SortedMap<String, Timer> timers) {
        LOGGER.debug("Reporting flattened data.");
        // all timers are stored in one registry, so group them by parent timer
        Map<String, List<TimerEx>> timerGroups = timers.values().stream()
                .map(t -> (TimerEx) t)
                .collect(Collectors.groupingBy(TimerEx::getParentTimerName));

        // Main timers are the ones whose parent name is "".
        List<TimerEx> mainTimers = timerGroups.get("");
        if (mainTimers != null) {
            for (TimerEx mainTimer : mainTimers) {
                String timerName = mainTimer.getTimerName();
                Meter meter = meters.get(timerName + getPrimaryMeterNameSuffix());
                Meter errorMeter = meters.get(timerName + getSecondaryMeterNameSuffix());
                if (meter == null || getMeterCount(meter) == 0) {
                    // nothing recorded for this timer since the last report
                    continue;
                }
                long count = getMeterCount(meter);
                // Passes the timers whose parent is exactly this name, or null when there are
                // none, which report accepts.
                report(count, getErrorCountAndReset(errorMeter), mainTimer, timerGroups.get(timerName));
                // reduce the meter by count
                meter.mark(-count);
            }
        }
    }

    /**
     * A null meter means no error was ever marked for that timer, which gives 0. Otherwise the
     * count is read and subtracted, just like the run meter.
     */
    private long getErrorCountAndReset(final Meter errorMeter) {
        long errorCount = 0;
        if (errorMeter != null) {
            // get error count
            errorCount = getMeterCount(errorMeter);

            // reset error count
            errorMeter.mark(-errorCount);
        }
        return errorCount;
    }

    /**
     * Flattened messages use category-specific keys so that several timers fit in one map. The
     * other layout uses the generic metric attribute codes.
     */
    private void addSnapshotInfo(MapMessage map, Snapshot snapshot, FabricTimerCategory category) {
        if (isFlattened()) {
            map.put(category.getMinKey(), convertDurationToString(snapshot.getMin()));
            map.put(category.getMaxKey(), convertDurationToString(snapshot.getMax()));
            map.put(category.getMeanKey(), convertDurationToString(snapshot.getMean()));
            map.put(category.getStddevKey(), convertDurationToString(snapshot.getStdDev()));
            map.put(category.getP95Key(), convertDurationToString(snapshot.get95thPercentile()));
            map.put(category.getP99Key(), convertDurationToString(snapshot.get99thPercentile()));
        } else {
            map.put(MetricAttribute.MIN.getCode(), convertDurationToString(snapshot.getMin()));
            map.put(MetricAttribute.MAX.getCode(), convertDurationToString(snapshot.getMax()));
            map.put(MetricAttribute.MEAN.getCode(), convertDurationToString(snapshot.getMean()));
            map.put(MetricAttribute.STDDEV.getCode(), convertDurationToString(snapshot.getStdDev()));
            map.put(MetricAttribute.P95.getCode(), convertDurationToString(snapshot.get95thPercentile()));
            map.put(MetricAttribute.P99.getCode(), convertDurationToString(snapshot.get99thPercentile()));
        }
    }

    /**
     * Writes into a new MapMessage common data without regard for flattened or not.
     *
     * @param count
     * @param errorCount
     * @param timer
     * @return the new MapMessage
     */
    private MapMessage writeCommonDataInMessage(long count, long errorCount, final TimerEx timer) {
        final MapMessage map = new MapMessage();
        map.put(FabricTimerConstants.NAME, getTimerNameToWrite(timer.getTimerName()));
        map.put(FabricPerfUtil.INSTANCE_ID, getInstanceIdentifier());
        map.put(MetricAttribute.COUNT.getCode(), String.valueOf(count));
        map.put(getSecondaryCountKey(), String.valueOf(errorCount));
        // The day key is written only when a data purge is configured on the base reporter.
        if (getFabricPerfDataPurge() != null) {
            map.put(FabricPerfUtil.DAY_KEY, String.valueOf(getFabricPerfDataPurge().getCurrentDayKey()));
        }
        return map;
    }

    private String convertDurationToString(double duration) {
        // The value from convertDuration is rounded half up to a whole number, so 12.5 becomes 13.
        return String.valueOf(Math.round(convertDuration(duration)));
    }

    /**
     * truncates names longer than {@link FabricTimerConstants#TIMER_NAME_MAX_LENGTH}
     */
    private static String getTimerNameToWrite(final String timerName) {
        // A 600-character name keeps only its first 512 characters; a name of exactly 512 is
        // unchanged.
        return timerName.length() > FabricTimerConstants.TIMER_NAME_MAX_LENGTH
                ? timerName.substring(0, FabricTimerConstants.TIMER_NAME_MAX_LENGTH)
                : timerName;
    }

}
