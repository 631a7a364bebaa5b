/*
 * Kinds of construction task a project splits into, each with a display label used in slot and
 * project summaries.
 */
package com.evlelor.godsim.building;

public enum ConstructionTaskType {
    SITE_PREPARATION("Bauplatz vorbereiten"),
    MATERIAL_DELIVERY("Material liefern"),
    ACTIVE_CONSTRUCTION("Aktiver Bau"),
    REPAIR("Reparatur"),
    UPGRADE("Upgrade");

    private final String label;

    ConstructionTaskType(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
