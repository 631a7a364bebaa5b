/*
 * An elliptical landmass whose elevation bias fades from its center to zero at its edge.
 */
package com.evlelor.godsim.historical;

public record HistoricalLandmassDefinition(
        String id,
        float centerX,
        float centerY,
        float radiusX,
        float radiusY,
        float elevationBias
) {
    public float strengthAt(float nx, float ny) {
        float dx = (nx - centerX) / Math.max(0.001f, radiusX);
        float dy = (ny - centerY) / Math.max(0.001f, radiusY);
        // Example: a point half the x-radius from the center gives 0.25, so the result is 0.75
        // times elevationBias.
        float distance = (dx * dx) + (dy * dy);
        if (distance >= 1f) {
            return 0f;
        }
        return (1f - distance) * elevationBias;
    }
}
