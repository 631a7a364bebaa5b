/*
 * Growth power that enriches every cell in range with fertility and moisture and cools it. It
 * turns some desert into soil and now and then plants a sapling tree, then shows green effects and
 * logs the cast.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.TreeEntity
import com.evlelor.godsim.tiles.TileRegistry
import com.evlelor.godsim.tiles.TileType
import java.util.UUID

class GrowthPower : AbstractDivinePower(
    "growth", "Wachstum", "Beschleunigt Pflanzenwachstum und belebt erschoepfte Boeden.", "LIFE", 20f, 38, 4, 0,
    PowerTargetType.AREA, PowerAlignment.BENEFICIAL,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { x, y, cell ->
            cell.setFertility((cell.fertility() + 0.2f).coerceAtMost(1f))
            cell.setMoisture((cell.moisture() + 0.08f).coerceAtMost(1f))
            cell.coolDown(0.18f)
            // A desert cell converted here is looked up again on the next line, so it can sprout a
            // tree in the same cast if SOIL allows growth.
            if (cell.tileType() == TileType.DESERT && context.random().nextFloat() < 0.5f) {
                cell.setTileType(TileType.SOIL)
            }
            val def = TileRegistry.get(cell.tileType())
            // Occasionally sprout a tree on free tiles that allow growth
            if (def.growthPossible() && context.entities().entityAtTile(x, y) == null &&
                context.random().nextFloat() < 0.05f
            ) {
                // The random UUID suffix gives each sapling its own id, even when several sprout
                // in one cast.
                context.entities().add(TreeEntity("tree-${UUID.randomUUID()}", "Spross", x.toFloat(), y.toFloat()))
            }
        }
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.45f, 0.97f, 0.36f, 1f), 4.8f, 0.9f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 24, Color(0.58f, 1f, 0.45f, 1f), 1.8f, 0.8f)
        context.messageLog().add("Wachstumsschub bei ($targetX,$targetY)")
    }
}
