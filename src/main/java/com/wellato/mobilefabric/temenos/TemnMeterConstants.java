/*
 * Holds two fixed lists of memory-reporter map keys: twelve memory gauges and eleven thread
 * counts. The values under these keys are pushed to the metering library's gauges.
 */
package com.wellato.mobilefabric.temenos;

/**
 * Keys of the memory reporter's map whose values are pushed to the metering library.
 */
public final class TemnMeterConstants {

    /**
     * Twelve keys, one for each of init, used, max and committed in total, heap and non-heap
     * memory.
     */
    public static final String[] MEMORY_GAUGE_KEYS = { "memory.total.init", "memory.total.used", "memory.total.max",
            "memory.total.committed", "memory.heap.init", "memory.heap.used", "memory.heap.max",
            "memory.heap.committed", "memory.non-heap.init", "memory.non-heap.used", "memory.non-heap.max",
            "memory.non-heap.committed" };

    /**
     * Eleven thread counts, each ending in count, which with the twelve memory keys makes the 23
     * keys the memory test expects to see pushed.
     */
    public static final String[] THREAD_GAUGE_KEYS = { "thread.count", "thread.daemon.count", "thread.peak.count",
            "thread.total_started.count", "thread.deadlock.count", "thread.new.count", "thread.runnable.count",
            "thread.blocked.count", "thread.waiting.count", "thread.timed_waiting.count",
            "thread.terminated.count" };

    private TemnMeterConstants() {
    }
}
