/*
 * Names the technology eras, each with an English display name and a minimum science value. The
 * values rise in declaration order, from 0 for PRIMITIVE to 1180 for ADVANCED.
 */
package com.evlelor.godsim.technology;

public enum TechnologyEra {
    PRIMITIVE("Primitive Age", 0),
    AGRARIAN("Agricultural Age", 40),
    CRAFT("Craft Age", 110),
    URBAN("Urban Age", 220),
    INDUSTRIAL("Industrial Age", 420),
    ELECTRICAL("Electrical Age", 650),
    MODERN("Modern Age", 900),
    ADVANCED("Advanced Age", 1180);

    private final String displayName;
    private final int minimumScience;

    TechnologyEra(String displayName, int minimumScience) {
        this.displayName = displayName;
        this.minimumScience = minimumScience;
    }

    public String displayName() {
        return displayName;
    }

    public int minimumScience() {
        return minimumScience;
    }
}
