/*
 * Kinds of settlement need, each with a display label, which SettlementNeedsAnalyzer returns as an
 * ordered list.
 */
package com.evlelor.godsim.building;

public enum InfrastructurePriority {
    FOOD("Nahrung"),
    HOUSING("Wohnraum"),
    REPAIR("Reparatur"),
    STORAGE("Lager"),
    ROADS("Wege"),
    DEFENSE("Verteidigung"),
    SCIENCE("Wissen"),
    POWER("Strom"),
    CIVIC("Zivilbau");

    private final String label;

    InfrastructurePriority(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
