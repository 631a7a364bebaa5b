/*
 * Draws shoreline strips along each cell edge where water meets non-water, through the
 * ShapeRenderer the caller passes in. For every cell in the inclusive x and y range it compares
 * the four direct neighbours. Water cells get pale foam strips, while land cells get sandy strips
 * tinted by moisture, and phase drives the alpha of both.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class CoastlineRenderer {
    public void render(ShapeRenderer shapeRenderer, World world, int minX, int maxX, int minY, int maxY, float phase) {
        // Phase scales the alphas: at phase 0 foam is 0.18 and shore 0.12, and at phase 1 they
        // reach 0.30 and 0.17.
        float foamAlpha = 0.18f + phase * 0.12f;
        float shoreAlpha = 0.12f + phase * 0.05f;

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                WorldCell cell = world.cell(x, y);
                if (cell == null) {
                    continue;
                }

                boolean water = TileVisualResolver.isWater(cell.tileType());
                boolean east = hasOppositeType(world, x + 1, y, water);
                boolean west = hasOppositeType(world, x - 1, y, water);
                boolean north = hasOppositeType(world, x, y + 1, water);
                boolean south = hasOppositeType(world, x, y - 1, water);
                // A cell whose four neighbours all match its type, or lie outside the world, draws
                // nothing.
                if (!east && !west && !north && !south) {
                    continue;
                }

                float thickness = water ? 0.11f : 0.09f;
                float inset = water ? 0.05f : 0.02f;
                if (water) {
                    shapeRenderer.setColor(0.86f, 0.97f, 1f, foamAlpha);
                } else {
                    // Moister land gets a stronger red channel: moisture 0.5 gives 0.72 + 0.08 =
                    // 0.80, and the result is clamped to 1.
                    float warmth = MathUtils.clamp(0.72f + cell.moisture() * 0.16f, 0f, 1f);
                    shapeRenderer.setColor(warmth, 0.78f, 0.53f, shoreAlpha);
                }

                if (east) {
                    // Each strip hugs the side facing the opposite type and stays inset from the
                    // cell border; the east strip starts at x + 1 - thickness - inset, so it ends
                    // one inset short of the edge.
                    shapeRenderer.rect(x + 1f - thickness - inset, y + inset, thickness, 1f - inset * 2f);
                }
                if (west) {
                    shapeRenderer.rect(x + inset, y + inset, thickness, 1f - inset * 2f);
                }
                if (north) {
                    shapeRenderer.rect(x + inset, y + 1f - thickness - inset, 1f - inset * 2f, thickness);
                }
                if (south) {
                    shapeRenderer.rect(x + inset, y + inset, 1f - inset * 2f, thickness);
                }

                // A water cell that borders the other type on two adjacent sides also gets a
                // centered foam square at 70% of the foam alpha.
                if (water && ((east && north) || (west && north) || (east && south) || (west && south))) {
                    shapeRenderer.setColor(0.92f, 1f, 1f, foamAlpha * 0.7f);
                    shapeRenderer.rect(x + 0.18f, y + 0.18f, 0.64f, 0.64f);
                }
            }
        }
    }

    private boolean hasOppositeType(World world, int x, int y, boolean centerIsWater) {
        WorldCell neighbor = world.cell(x, y);
        // Positions outside the world count as the same type, so map edges get no shoreline.
        if (neighbor == null) {
            return false;
        }
        return TileVisualResolver.isWater(neighbor.tileType()) != centerIsWater;
    }
}
