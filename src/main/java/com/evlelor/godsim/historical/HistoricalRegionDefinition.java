/*
 * Immutable description of a historical region: naming strings for its kingdom, culture, religion
 * and leader title, a display color, an ellipse in normalized map coordinates, starting settlement
 * count and population, and a HistoricalNameSet. The constructor clamps both counts and copies the
 * color, and color() returns a new copy, so no caller can change the stored color.
 * containsNormalized tests whether a normalized point lies inside the ellipse.
 */
package com.evlelor.godsim.historical;

import com.badlogic.gdx.graphics.Color;

public final class HistoricalRegionDefinition {
    private final String id;
    private final String label;
    private final String kingdomName;
    private final String cultureName;
    private final String religionName;
    private final String leaderTitle;
    private final Color color;
    private final float centerX;
    private final float centerY;
    private final float radiusX;
    private final float radiusY;
    private final int settlementCount;
    private final int starterPopulation;
    private final HistoricalNameSet nameSet;

    public HistoricalRegionDefinition(
            String id,
            String label,
            String kingdomName,
            String cultureName,
            String religionName,
            String leaderTitle,
            Color color,
            float centerX,
            float centerY,
            float radiusX,
            float radiusY,
            int settlementCount,
            int starterPopulation,
            HistoricalNameSet nameSet
    ) {
        this.id = id;
        this.label = label;
        this.kingdomName = kingdomName;
        this.cultureName = cultureName;
        this.religionName = religionName;
        this.leaderTitle = leaderTitle;
        // Copying here means later changes to the caller's Color do not affect this region.
        this.color = new Color(color);
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        // Example: a settlementCount of 0 becomes 1, and a starterPopulation of 2 becomes 4.
        this.settlementCount = Math.max(1, settlementCount);
        this.starterPopulation = Math.max(4, starterPopulation);
        // The name set is kept by reference, not copied.
        this.nameSet = nameSet;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public String kingdomName() {
        return kingdomName;
    }

    public String cultureName() {
        return cultureName;
    }

    public String religionName() {
        return religionName;
    }

    public String leaderTitle() {
        return leaderTitle;
    }

    public Color color() {
        return new Color(color);
    }

    public float centerX() {
        return centerX;
    }

    public float centerY() {
        return centerY;
    }

    public float radiusX() {
        return radiusX;
    }

    public float radiusY() {
        return radiusY;
    }

    public int settlementCount() {
        return settlementCount;
    }

    public int starterPopulation() {
        return starterPopulation;
    }

    public HistoricalNameSet nameSet() {
        return nameSet;
    }

    public boolean containsNormalized(float nx, float ny) {
        float dx = (nx - centerX) / Math.max(0.001f, radiusX);
        float dy = (ny - centerY) / Math.max(0.001f, radiusY);
        // This is the same normalized-distance test used for landmass strength, but it counts the
        // boundary as inside. Example: the point one radiusX to the right of the center gives
        // exactly 1 and returns true.
        return (dx * dx) + (dy * dy) <= 1f;
    }
}
