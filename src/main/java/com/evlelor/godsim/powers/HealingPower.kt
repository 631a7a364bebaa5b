/*
 * Healing power that works in two passes. First it cools and enriches every cell within range().
 * Then it heals Damageable entities and calms villages within range() + 0.7. Last, it publishes a
 * HEALING incident before the visual effects and the log entry.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.events.IncidentType
import com.evlelor.godsim.events.WorldIncidentEvent

class HealingPower : AbstractDivinePower(
    "healing", "Heilung", "Heilt Wesen, beruhigt Doerfer und loescht lokale Braende.", "HEAL", 23f, 44, 4, 0,
    PowerTargetType.AREA, PowerAlignment.BENEFICIAL,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { _, _, cell ->
            cell.coolDown(0.55f)
            cell.setFertility((cell.fertility() + 0.08f).coerceAtMost(1f))
            cell.setMoisture((cell.moisture() + 0.1f).coerceAtMost(1f))
        }

        context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), range() + 0.7f).forEach { entity ->
            if (entity is Damageable) {
                // The heal amount is 26 plus up to 18, so it falls in [26, 44); for example, a
                // random draw of 0.5 heals 35.
                entity.heal(26f + context.random().nextFloat() * 18f)
            }
            // This check does not depend on the one above, so an entity that is both Damageable
            // and a VillageEntity is healed and also calmed.
            if (entity is VillageEntity) {
                entity.adjustFear(-6f)
                entity.adjustSatisfaction(5f)
                entity.adjustFaith(4f)
            }
        }
        context.events().publish(WorldIncidentEvent(IncidentType.HEALING, targetX, targetY, range(), true))

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.48f, 1f, 0.62f, 1f), 5.3f, 0.95f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 26, Color(0.6f, 1f, 0.7f, 1f), 1.7f, 0.8f)
        context.messageLog().add("Heilung wirkt bei ($targetX,$targetY)")
    }
}
