/*
 * Models a war around a point between two villages named by id. onStart announces it. Each tick
 * then randomly wounds humans near the center, sets fire to tiles in the radius and drains their
 * fertility, and shifts the moods of both villages.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.SimulationContext

class WarOutbreakEvent(
    private val attackerVillageId: String,
    private val defenderVillageId: String,
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent("event_war", "Krieg", centerX, centerY, radius, durationTicks) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(
            WorldIncidentEvent(IncidentType.WAR, centerX, centerY, radius, false)
        )
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.92f, 0.38f, 0.25f, 1f), radius + 1.8f, 1.2f)
        context.messageLog().add("Kriegsausbruch zwischen Doerfern")
    }

    override fun applyTick(context: SimulationContext) {
        // Only HumanEntity instances in range can be hurt, with a 5% chance each tick of 5 to just
        // under 13 damage. The 0.4 added to the radius widens the entity search slightly beyond
        // the tile circle.
        context.entityManager().inRadius(centerX.toFloat(), centerY.toFloat(), radius + 0.4f).forEach { entity ->
            if (entity is HumanEntity && context.random().nextFloat() < 0.05f) {
                entity.applyDamage(5f + context.random().nextFloat() * 8f)
            }
        }
        context.world().forEachInRadius(centerX, centerY, radius) { _, _, tile ->
            if (context.random().nextFloat() < 0.02f) {
                tile.ignite(0.15f)
            }
            // Fertility falls by 0.003 per tile per tick and is clamped at 0, so a tile at 0.002
            // ends at 0 rather than going negative.
            tile.setFertility((tile.fertility() - 0.003f).coerceAtLeast(0f))
        }
        // Both villages are looked up again every tick. A missing id or a non-village entity
        // yields null, and that side's adjustments are skipped. These changes do not depend on
        // where the villages stand.
        val attacker = context.entityManager().getById(attackerVillageId) as? VillageEntity
        val defender = context.entityManager().getById(defenderVillageId) as? VillageEntity
        attacker?.adjustAggression(0.30f)
        attacker?.adjustFear(0.20f)
        defender?.adjustFear(0.50f)
        defender?.adjustSatisfaction(-0.40f)
    }
}
