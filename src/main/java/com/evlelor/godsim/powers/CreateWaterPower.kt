/*
 * Turns the cells around the target into water. It uses squared distance from the target to choose
 * between deep and shallow water, leaves mountains standing, and raises moisture and cools every
 * visited cell. After changing the cells it adds a visual pulse and spark burst and logs the
 * spring's position.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.world.BiomeType

class CreateWaterPower : AbstractDivinePower(
    "create_water",
    "Wasser erschaffen",
    "Erzeugt lokale Wasserflaechen und erhoeht die Bodenfeuchte.",
    "WATR",
    18f,
    34,
    3,
    6,
    PowerTargetType.AREA,
    PowerAlignment.BENEFICIAL
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { x, y, cell ->
            val dx = x - targetX
            val dy = y - targetY
            val d2 = dx * dx + dy * dy

            // Mountain cells keep their tile, depth and biome, but they still receive the moisture
            // and cooling further down.
            if (cell.tileType() != TileType.MOUNTAIN) {
                // d2 <= 1 covers only the target and its four orthogonal neighbours. These are set
                // to full depth 1 no matter what depth they had before.
                if (d2 <= 1) {
                    cell.setTileType(TileType.WATER)
                    cell.setWaterDepth(1f)
                    cell.setBiomeType(BiomeType.WATER)
                } else if (d2 <= range() * range()) {
                    cell.setTileType(TileType.SHALLOW_WATER)
                    cell.setWaterDepth((cell.waterDepth() + 0.4f).coerceAtMost(1f))
                    cell.setBiomeType(BiomeType.WATER)
                }
            }

            cell.setMoisture((cell.moisture() + 0.55f).coerceAtMost(1f))
            cell.coolDown(0.6f)
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.25f, 0.78f, 1.0f, 1f), 4.3f, 0.8f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 24, Color(0.42f, 0.82f, 1.0f, 1f), 1.9f, 0.7f)
        context.messageLog().add("Wasserquelle erschaffen bei ($targetX,$targetY)")
    }
}
