/*
 * Immutable record of an incident of a given type at a tile, with a radius and a flag for whether
 * its effect is positive.
 */
package com.evlelor.godsim.events;

public final class WorldIncidentEvent implements GameEvent {
    private final IncidentType type;
    private final int tileX;
    private final int tileY;
    private final int radius;
    private final boolean positive;

    public WorldIncidentEvent(IncidentType type, int tileX, int tileY, int radius, boolean positive) {
        this.type = type;
        this.tileX = tileX;
        this.tileY = tileY;
        this.radius = radius;
        this.positive = positive;
    }

    public IncidentType type() { return type; }
    public int tileX() { return tileX; }
    public int tileY() { return tileY; }
    public int radius() { return radius; }
    public boolean positive() { return positive; }
}
