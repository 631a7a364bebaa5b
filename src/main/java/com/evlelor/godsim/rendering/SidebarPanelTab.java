/*
 * Enumerates the sidebar's panel tabs, each with a short label and a description; declaration
 * order is the order values() returns them in.
 */
package com.evlelor.godsim.rendering;

public enum SidebarPanelTab {
    WORLD("World", "Klima, Wetter und globale Lage"),
    SELECTION("Selection", "Direkte Auswahl und Tile-Info"),
    BUILDINGS("Buildings", "Bauwerke, Slots und Baustellen"),
    KINGDOMS("Kingdoms", "Reiche, Politik und Fortschritt"),
    VILLAGES("Villages", "Siedlungen, Gebaeude und Planung"),
    HUMANS("Humans", "Einzelpersonen, KI und Beduerfnisse"),
    LAWS("Laws", "Weltgesetze und Regeln");

    /**
     * Both strings are set once per constant and are exposed only through the accessors below.
     */
    private final String label;
    private final String description;

    SidebarPanelTab(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }
}
