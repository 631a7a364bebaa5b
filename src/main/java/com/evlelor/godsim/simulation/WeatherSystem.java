/*
 * Holds the current weather and how many more updates it lasts. While a spell is running, update
 * counts it down and reverts it to CLEAR when it ends. Otherwise update may start rain or drought
 * on every 180th tick. The factor methods expose the current weather as multipliers.
 */
package com.evlelor.godsim.simulation;

import java.util.Random;

public final class WeatherSystem {
    private WeatherType weather = WeatherType.CLEAR;
    private int forcedTicks;

    public WeatherType weather() {
        return weather;
    }

    public void forceWeather(WeatherType weather, int ticks) {
        this.weather = weather;
        // Clamped to 1, so a zero or negative duration still keeps the weather until the next
        // update.
        this.forcedTicks = Math.max(1, ticks);
    }

    public void update(Random random, TickClock tickClock) {
        if (forcedTicks > 0) {
            forcedTicks--;
            if (forcedTicks == 0 && weather != WeatherType.CLEAR) {
                weather = WeatherType.CLEAR;
            }
            return;
        }

        if (tickClock.tick() % 180L != 0L) {
            return;
        }

        // One roll gives a 12% chance of rain for 120 updates and a 3% chance of drought for 150;
        // otherwise the sky stays clear until the next 180th tick.
        float roll = random.nextFloat();
        if (weather == WeatherType.CLEAR) {
            if (roll < 0.12f) {
                weather = WeatherType.RAIN;
                forcedTicks = 120;
            } else if (roll < 0.15f) {
                weather = WeatherType.DROUGHT;
                forcedTicks = 150;
            }
        }
    }

    public float rainFactor() {
        return switch (weather) {
            case RAIN -> 1f;
            case STORM -> 1.25f;
            default -> 0f;
        };
    }

    public float droughtFactor() {
        return weather == WeatherType.DROUGHT ? 1f : 0f;
    }
}
