/*
 * Immutable record of a divine power used at a tile, with a radius and two independent flags for
 * helpful and destructive effects.
 */
package com.evlelor.godsim.events;

public final class DivineInterventionEvent implements GameEvent {
    private final String powerId;
    private final int tileX;
    private final int tileY;
    private final int radius;
    /**
     * Both flags are stored as given, so an event can be beneficial and destructive at once, or
     * neither.
     */
    private final boolean beneficial;
    private final boolean destructive;

    public DivineInterventionEvent(String powerId, int tileX, int tileY, int radius, boolean beneficial, boolean destructive) {
        this.powerId = powerId;
        this.tileX = tileX;
        this.tileY = tileY;
        this.radius = radius;
        this.beneficial = beneficial;
        this.destructive = destructive;
    }

    public String powerId() { return powerId; }
    public int tileX() { return tileX; }
    public int tileY() { return tileY; }
    public int radius() { return radius; }
    public boolean beneficial() { return beneficial; }
    public boolean destructive() { return destructive; }
}
