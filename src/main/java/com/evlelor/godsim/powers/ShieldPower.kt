/*
 * Strengthens a region around the target tile: every tile within range() is cooled and gains
 * moisture, then each entity in a slightly wider radius is healed if damageable and calmed if it
 * is a village. A pulse, a spark burst and a log entry follow unconditionally.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.entity.Damageable

class ShieldPower : AbstractDivinePower(
    "shield",
    "Schutzschild",
    "Schuetzt eine Region, heilt Einheiten und beruhigt Siedlungen.",
    "HEAL",
    24f,
    52,
    4,
    0,
    PowerTargetType.AREA,
    PowerAlignment.BENEFICIAL
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { _, _, tile ->
            tile.coolDown(0.35f)
            // Moisture rises by 0.07 but is capped at 1, so a tile at 0.98 ends at 1.0 rather than
            // 1.05.
            tile.setMoisture((tile.moisture() + 0.07f).coerceAtMost(1f))
        }
        // The extra 0.8 widens the entity radius beyond the tile radius.
        for (entity in context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), range() + 0.8f)) {
            if (entity is Damageable) {
                // Heal amount lies in [16, 24). The two checks are separate ifs, so an entity
                // matching both types gets both effects.
                entity.heal(16f + context.random().nextFloat() * 8f)
            }
            if (entity is VillageEntity) {
                entity.adjustFear(-8f)
                entity.adjustSatisfaction(6f)
                entity.adjustFaith(3f)
            }
        }
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.5f, 0.95f, 1.0f, 1f), 4.9f, 0.95f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 24, Color(0.6f, 1.0f, 1f, 1f), 1.8f, 0.8f)
        context.messageLog().add("Schutzschild aktiv bei ($targetX,$targetY)")
    }
}
