/*
 * Building zone categories, each carrying a fixed German display label that label() returns
 * unchanged.
 */
package com.evlelor.godsim.building;

public enum ZoneType {
    RESIDENTIAL("Wohnen"),
    FOOD("Nahrung"),
    STORAGE("Lager"),
    INDUSTRY("Industrie"),
    DEFENSE("Verteidigung"),
    CIVIC("Zentrum");

    private final String label;

    ZoneType(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
