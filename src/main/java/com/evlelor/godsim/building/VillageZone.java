/*
 * Describes one zone of a village: its type, a weight shown as a percentage, and a focus text
 * defaulting to "-".
 */
package com.evlelor.godsim.building;

public final class VillageZone {

    private final ZoneType type;
    private final int weight;
    private final String focus;

    public VillageZone(ZoneType type, int weight, String focus) {
        this.type = type;
        // Negative weights become 0; no upper limit is enforced.
        this.weight = Math.max(0, weight);
        this.focus = focus != null ? focus : "-";
    }

    public ZoneType type() {
        return type;
    }

    public int weight() {
        return weight;
    }

    public String focus() {
        return focus;
    }

    public String summary() {
        // A weight of 30 shows as the zone label followed by "30%".
        return type.label() + " " + weight + "%";
    }
}
