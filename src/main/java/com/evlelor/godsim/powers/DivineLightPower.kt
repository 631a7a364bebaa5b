/*
 * Purifies land and heals creatures around the target. Each cell in range is cooled and gains
 * fertility, and it may randomly be turned from burnt to soil or from ruin to holy site. Then
 * every entity within a slightly wider float radius is healed if it is damageable, and villages
 * also gain faith and satisfaction and lose fear. The pass ends with visual effects and a log
 * entry.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.tiles.TileType

class DivineLightPower : AbstractDivinePower(
    "divine_light",
    "Goettliches Licht",
    "Reinigt Land, heilt Wesen und staerkt den Glauben.",
    "BLSG",
    34f,
    82,
    6,
    0,
    PowerTargetType.AREA,
    PowerAlignment.BENEFICIAL
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { _, _, cell ->
            cell.coolDown(0.8f)
            cell.setFertility((cell.fertility() + 0.1f).coerceAtMost(1f))
            // Each burnt cell has a 40% chance per cast to become soil. A separate roll then gives
            // a ruin a 20% chance to become a holy site, and the two checks never affect the same
            // cell in one pass.
            if (cell.tileType() == TileType.BURNT && context.random().nextFloat() < 0.4f) {
                cell.setTileType(TileType.SOIL)
            }
            if (cell.tileType() == TileType.RUIN && context.random().nextFloat() < 0.2f) {
                cell.setTileType(TileType.HOLY_SITE)
            }
        }

        // The entity radius is 6.8 for range 6, so entities standing just past the last cell row
        // are still reached.
        context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), range() + 0.8f).forEach { entity ->
            (entity as? Damageable)?.heal(22f + context.random().nextFloat() * 12f)
            if (entity is VillageEntity) {
                entity.adjustFaith(8f)
                entity.adjustFear(-7f)
                entity.adjustSatisfaction(5f)
            }
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(1.0f, 0.97f, 0.75f, 1f), 7.1f, 1.2f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 40, Color(1.0f, 1.0f, 0.84f, 1f), 2.5f, 1.0f)
        context.messageLog().add("Goettliches Licht erscheint bei ($targetX,$targetY)")
    }
}
