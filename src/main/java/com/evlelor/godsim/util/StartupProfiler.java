/*
 * Times application startup: a phase is measured either from construction (mark) or around a
 * supplied task (measure), and each duration is stored in milliseconds under its name and logged
 * through DevLogger. Recording and reads are synchronized, so phases may be recorded from several
 * threads.
 */
package com.evlelor.godsim.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class StartupProfiler {
    private final long bootStartNanos;
    /**
     * Keeps insertion order; recording the same name again overwrites the value but keeps its
     * original position.
     */
    private final Map<String, Long> phaseDurationsMs;

    public StartupProfiler() {
        this.bootStartNanos = System.nanoTime();
        this.phaseDurationsMs = new LinkedHashMap<>();
        DevLogger.info("BOOT", "startup profiling initialized");
    }

    public synchronized long recordPhase(String phaseName, long startNanos) {
        long durationMs = nanosToMs(System.nanoTime() - startNanos);
        phaseDurationsMs.put(phaseName, durationMs);
        DevLogger.info("BOOT", phaseName + ": " + durationMs + "ms");
        return durationMs;
    }

    public void mark(String phaseName) {
        recordPhase(phaseName, bootStartNanos);
    }

    public <T> T measure(String phaseName, Supplier<T> supplier) {
        long start = System.nanoTime();
        // The finally block records the phase even when the task throws, so failed phases still
        // appear.
        try {
            return supplier.get();
        } finally {
            recordPhase(phaseName, start);
        }
    }

    public void measure(String phaseName, Runnable runnable) {
        long start = System.nanoTime();
        try {
            runnable.run();
        } finally {
            recordPhase(phaseName, start);
        }
    }

    public synchronized void logMainMenuReady() {
        DevLogger.info("BOOT", "Main menu ready after " + sinceBootMs() + "ms");
    }

    public synchronized void logGameplayReady(String modeName) {
        DevLogger.info("BOOT", "Gameplay assets ready for " + modeName + " after " + sinceBootMs() + "ms");
    }

    public synchronized long sinceBootMs() {
        return nanosToMs(System.nanoTime() - bootStartNanos);
    }

    public synchronized Map<String, Long> snapshot() {
        return new LinkedHashMap<>(phaseDurationsMs);
    }

    private long nanosToMs(long nanos) {
        // Integer division truncates, e.g. 1_999_999 ns gives 1 ms; negatives are clamped to 0.
        return Math.max(0L, nanos / 1_000_000L);
    }
}
