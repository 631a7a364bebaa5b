/*
 * A timed event that spreads sickness. onStart announces it once through the event bus, a pulse
 * and the message log. Each applyTick exposes humans in the area to disease and frightens nearby
 * villages.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.SimulationContext

class DiseaseEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_disease",
    worldEventName = "Krankheit",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(WorldIncidentEvent(IncidentType.DISEASE, centerX, centerY, radius, false))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.62f, 0.78f, 0.3f, 1f), radius + 1.2f, 1.0f)
        context.messageLog().add("Krankheit breitet sich aus bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        // Only HumanEntity instances are affected. Each has a 4.5% chance to be exposed at 0.35,
        // and 8% of those also take 0.6 damage, about 0.36% per tick overall.
        context.entityManager().inRadius(centerX.toFloat(), centerY.toFloat(), radius + 0.5f).forEach { entity ->
            if (entity is HumanEntity && context.random().nextFloat() < 0.045f) {
                entity.exposeToDisease(0.35f)
                if (context.random().nextFloat() < 0.08f) {
                    entity.applyDamage(0.6f)
                }
            }
        }

        context.entityManager().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - centerX
            val dy = village.y() - centerY
            // Every tick, villages within radius + 5 of the center (compared squared) gain fear
            // and lose satisfaction.
            if (dx * dx + dy * dy <= (radius + 5f) * (radius + 5f)) {
                village.adjustFear(0.7f)
                village.adjustSatisfaction(-0.5f)
            }
        }
    }
}
