/*
 * Fixed set of village inspector tabs, each carrying its display label.
 */
package com.evlelor.godsim.rendering;

public enum VillageInspectorTab {
    OVERVIEW("Overview"),
    BUILDINGS("Buildings"),
    RESOURCES("Resources"),
    POPULATION("Population"),
    DEFENSE("Defense"),
    GROWTH("Growth");

    private final String label;

    VillageInspectorTab(String label) {
        this.label = label;
    }

    /**
     * Returns the text passed to the constructor.
     */
    public String label() {
        return label;
    }
}
