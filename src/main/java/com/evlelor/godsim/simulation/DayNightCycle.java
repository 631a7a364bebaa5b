/*
 * Tracks time of day as a tick counter that wraps every 1200 ticks and increments the day count,
 * and derives light level and night from the fraction of the day elapsed.
 */
package com.evlelor.godsim.simulation;

public final class DayNightCycle {
    private int dayTick;
    private int dayCount;

    public void advance() {
        dayTick++;
        if (dayTick >= 20 * 60) {
            dayTick = 0;
            dayCount++;
        }
    }

    public float dayProgress() {
        return dayTick / (20f * 60f);
    }

    public int dayCount() {
        return dayCount;
    }

    public float lightLevel() {
        float angle = dayProgress() * ((float) Math.PI * 2f);
        float value = (float) Math.sin(angle - Math.PI / 2);
        // Light runs from 0.35 at progress 0 up to 1.0 at progress 0.5.
        return 0.35f + (value + 1f) * 0.325f;
    }

    public boolean isNight() {
        float progress = dayProgress();
        return progress < 0.20f || progress > 0.78f;
    }
}
