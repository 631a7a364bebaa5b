/*
 * Exposes a developer-mode flag, computed once at class load from a system property or environment
 * variable, plus a fixed housing upgrade interval.
 */
package com.evlelor.godsim.util;

public final class DevMode {
    private static final String PROPERTY_KEY = "godsim.devMode";
    private static final boolean ENABLED = readEnabled();
    private static final int HOUSING_UPGRADE_INTERVAL_TICKS = 300;

    private DevMode() {
    }

    public static boolean enabled() {
        return ENABLED;
    }

    public static int housingUpgradeIntervalTicks() {
        return HOUSING_UPGRADE_INTERVAL_TICKS;
    }

    private static boolean readEnabled() {
        String property = System.getProperty(PROPERTY_KEY, "false");
        // Only 1, or true/yes in any case, count; a property of false still lets the environment
        // variable turn the mode on.
        if ("1".equals(property) || "true".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property)) {
            return true;
        }
        String env = System.getenv("GODSIM_DEV_MODE");
        return "1".equals(env) || "true".equalsIgnoreCase(env) || "yes".equalsIgnoreCase(env);
    }
}
