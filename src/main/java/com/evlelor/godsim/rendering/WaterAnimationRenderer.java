/*
 * Overlays animated light bands on water cells in an inclusive cell rectangle, animated by the
 * tick. A per-cell signal from TileVisualResolver shifts each cell's wave phase, band row and
 * width, so neighbouring tiles shimmer out of step.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class WaterAnimationRenderer {
    public void render(ShapeRenderer shapeRenderer, World world, int minX, int maxX, int minY, int maxY, long tick) {
        // At 0.08 per tick, one full sine cycle takes about 79 ticks.
        float time = tick * 0.08f;
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                WorldCell cell = world.cell(x, y);
                if (cell == null || !TileVisualResolver.isWater(cell.tileType())) {
                    continue;
                }
                int signal = TileVisualResolver.visualSignal(x, y, cell.variation());
                // Maps the sine into 0..1; the signal's low four bits add a 0 to 15 radian offset.
                float phase = 0.5f + 0.5f * MathUtils.sin(time + x * 0.42f + y * 0.28f + (signal & 0b1111));
                float alpha = cell.tileType() == TileType.SHALLOW_WATER ? 0.18f : 0.14f;
                shapeRenderer.setColor(0.72f, 0.95f, 1f, alpha + phase * 0.05f);
                // Signal bits 2-3 pick one of four rows, from y+0.18 up to y+0.51.
                float bandY = y + 0.18f + ((signal >> 2) & 0b11) * 0.11f;
                float bandW = 0.20f + ((signal >> 5) & 0b11) * 0.12f;
                shapeRenderer.rect(x + 0.10f + phase * 0.12f, bandY, bandW, 0.035f);
                shapeRenderer.rect(x + 0.56f - phase * 0.08f, bandY + 0.16f, 0.18f + phase * 0.12f, 0.03f);
                if ((signal & 0b111) == 0) {
                    shapeRenderer.setColor(0.94f, 1f, 1f, 0.08f + phase * 0.06f);
                    shapeRenderer.rect(x + 0.30f, y + 0.68f, 0.26f, 0.04f);
                }
            }
        }
    }
}
