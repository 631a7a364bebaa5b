/*
 * Lists the three window modes with display labels, cycles through them and parses a stored name
 * back into a mode for the launcher's window setup.
 */
package com.evlelor.godsim.config;

public enum WindowModeOption {
    WINDOWED("Fenster"),
    BORDERLESS("Borderless"),
    FULLSCREEN("Fullscreen");

    private final String label;

    WindowModeOption(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public WindowModeOption next(int direction) {
        WindowModeOption[] values = values();
        // Moves one place by the sign of direction and wraps, so FULLSCREEN.next(1) returns
        // WINDOWED.
        int index = ordinal() + Integer.signum(direction);
        if (index < 0) {
            index = values.length - 1;
        } else if (index >= values.length) {
            index = 0;
        }
        return values[index];
    }

    /**
     * Compares the trimmed text with constant names, ignoring case, so the label "Fenster" does
     * not match; null or unknown input falls back to WINDOWED.
     */
    public static WindowModeOption fromName(String raw) {
        if (raw == null) {
            return WINDOWED;
        }
        for (WindowModeOption mode : values()) {
            if (mode.name().equalsIgnoreCase(raw.trim())) {
                return mode;
            }
        }
        return WINDOWED;
    }
}
