/*
 * Tabs of the kingdom inspector, each holding the label text shown for it.
 */
package com.evlelor.godsim.rendering;

public enum KingdomInspectorTab {
    OVERVIEW("Overview"),
    CITIES("Cities"),
    DIPLOMACY("Diplomacy"),
    CULTURE("Culture"),
    SCIENCE("Science"),
    MILITARY("Military");

    private final String label;

    KingdomInspectorTab(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
