/*
 * Lists UI scale modes with display labels, cycles through them in declaration order and parses a
 * stored name back into a mode.
 */
package com.evlelor.godsim.config;

public enum UiScaleMode {
    AUTO("Auto"),
    SMALL("Small"),
    MEDIUM("Medium"),
    LARGE("Large");

    private final String label;

    UiScaleMode(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public UiScaleMode next(int direction) {
        UiScaleMode[] values = values();
        // Steps by the sign of direction and wraps, so AUTO.next(-1) is LARGE and next(0) returns
        // the same mode.
        int index = ordinal() + Integer.signum(direction);
        if (index < 0) {
            index = values.length - 1;
        } else if (index >= values.length) {
            index = 0;
        }
        return values[index];
    }

    /**
     * Matches the trimmed text against constant names, ignoring case, not against labels; null or
     * unmatched input gives AUTO.
     */
    public static UiScaleMode fromName(String raw) {
        if (raw == null) {
            return AUTO;
        }
        for (UiScaleMode mode : values()) {
            if (mode.name().equalsIgnoreCase(raw.trim())) {
                return mode;
            }
        }
        return AUTO;
    }
}
