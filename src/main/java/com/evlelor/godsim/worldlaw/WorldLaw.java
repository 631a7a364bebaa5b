/*
 * Defines the fixed set of world laws, each pairing a display label with whether it starts
 * enabled; the registry reads that flag to seed states and as a fallback.
 */
package com.evlelor.godsim.worldlaw;

public enum WorldLaw {
    OLD_AGE("Alterung", true),
    DIPLOMACY("Diplomatie", true),
    HUNGER("Hunger", true),
    REPRODUCTION("Fortpflanzung", true),
    DISEASE("Krankheiten", true),
    REBELLIONS("Rebellionen", true),
    /**
     * The last three laws start disabled; the six above start enabled.
     */
    BORDER_DECAY("Grenzverfall", false),
    EROSION("Erosion", false),
    PEACE_MODE("Friedensmodus", false);

    private final String displayName;
    private final boolean defaultEnabled;

    WorldLaw(String displayName, boolean defaultEnabled) {
        this.displayName = displayName;
        this.defaultEnabled = defaultEnabled;
    }

    public String displayName() {
        return displayName;
    }

    public boolean defaultEnabled() {
        return defaultEnabled;
    }
}
