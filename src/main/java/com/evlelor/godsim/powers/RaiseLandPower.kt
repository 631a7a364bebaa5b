/*
 * Land-raising power that reshapes every cell within range(). Water becomes dry land, some desert
 * becomes soil, and some grass or soil near the centre rises into mountain. Every cell then gains
 * fertility and loses moisture before the effects and the log entry.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.world.BiomeType

class RaiseLandPower : AbstractDivinePower(
    "raise_land", "Land anheben", "Hebt Gelaende an, trocknet Wasser und formt neue Flaechen.", "LAND", 19f, 40, 3, 5,
    PowerTargetType.AREA, PowerAlignment.NEUTRAL,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { x, y, cell ->
            val ring = kotlin.math.abs(targetX - x) + kotlin.math.abs(targetY - y)
            // Only the first matching branch runs, so a cell converted from water or desert here
            // cannot also become mountain in the same cast.
            when {
                cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER -> {
                    cell.setTileType(if (ring <= 1) TileType.SOIL else TileType.GRASS)
                    cell.setBiomeType(BiomeType.GRASSLAND)
                    cell.setWaterDepth((cell.waterDepth() - 0.7f).coerceAtLeast(0f))
                }

                // When the 55% roll fails, the desert cell falls through to the next branch. That
                // branch does not match desert, so the cell stays unchanged.
                cell.tileType() == TileType.DESERT && context.random().nextFloat() < 0.55f -> {
                    cell.setTileType(TileType.SOIL)
                }

                cell.tileType() == TileType.GRASS || cell.tileType() == TileType.SOIL -> {
                    if (ring <= 1 && context.random().nextFloat() < 0.15f) {
                        cell.setTileType(TileType.MOUNTAIN)
                        cell.setBiomeType(BiomeType.MOUNTAIN)
                    }
                }
            }
            cell.setFertility((cell.fertility() + 0.12f).coerceAtMost(1f))
            cell.setMoisture((cell.moisture() - 0.08f).coerceAtLeast(0f))
        }
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.72f, 0.57f, 0.34f, 1f), 4.2f, 0.9f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 16, Color(0.84f, 0.7f, 0.42f, 1f), 1.5f, 0.7f)
        context.messageLog().add("Land wurde angehoben bei ($targetX,$targetY)")
    }
}
