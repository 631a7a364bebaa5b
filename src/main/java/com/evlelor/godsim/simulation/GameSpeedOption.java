/*
 * Fixed set of simulation speed choices, each pairing a display label with a float multiplier,
 * from NORMAL at 1x to MAX at 8x.
 */
package com.evlelor.godsim.simulation;

public enum GameSpeedOption {
    NORMAL("1x", 1f),
    FAST("2x", 2f),
    FASTER("4x", 4f),
    MAX("8x", 8f);

    private final String label;
    private final float multiplier;

    GameSpeedOption(String label, float multiplier) {
        this.label = label;
        this.multiplier = multiplier;
    }

    public String label() {
        return label;
    }

    public float multiplier() {
        return multiplier;
    }
}
