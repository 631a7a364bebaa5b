/*
 * Tabs of the building inspector, each holding the label text shown for it.
 */
package com.evlelor.godsim.rendering;

public enum BuildingInspectorTab {
    OVERVIEW("Overview"),
    TASKS("Tasks"),
    ACCESS("Access"),
    HUMANS("Humans");

    private final String label;

    BuildingInspectorTab(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
