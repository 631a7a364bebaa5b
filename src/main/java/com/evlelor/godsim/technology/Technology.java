/*
 * Lists the researchable technologies. Each has a display name used in log messages, the stored
 * kingdom science needed to unlock it, and the era it belongs to.
 */
package com.evlelor.godsim.technology;

public enum Technology {
    /**
     * Thresholds rise in declaration order, and ScienceSystem checks them in that order, so unlock
     * messages within one update run from cheapest to costliest.
     */
    AGRICULTURE("Effiziente Landwirtschaft", 45, TechnologyEra.AGRARIAN),
    MASONRY("Mauerwerk", 95, TechnologyEra.CRAFT),
    STORAGE("Lagerlogistik", 140, TechnologyEra.CRAFT),
    URBAN_PLANNING("Stadtplanung", 220, TechnologyEra.URBAN),
    EDUCATION("Schulwesen", 280, TechnologyEra.URBAN),
    ENGINEERING("Ingenieurswesen", 420, TechnologyEra.INDUSTRIAL),
    MEDICINE("Medizin", 560, TechnologyEra.ELECTRICAL),
    ELECTRICITY("Elektrizitaet", 700, TechnologyEra.ELECTRICAL),
    INDUSTRY("Industrie", 860, TechnologyEra.MODERN),
    MODERN_HOUSING("Moderner Wohnbau", 980, TechnologyEra.MODERN),
    AVIATION("Luftfahrt", 1180, TechnologyEra.ADVANCED);

    private final String displayName;
    private final int scienceThreshold;
    private final TechnologyEra era;

    Technology(String displayName, int scienceThreshold, TechnologyEra era) {
        this.displayName = displayName;
        this.scienceThreshold = scienceThreshold;
        this.era = era;
    }

    public String displayName() {
        return displayName;
    }

    public int scienceThreshold() {
        return scienceThreshold;
    }

    public TechnologyEra era() {
        return era;
    }
}
