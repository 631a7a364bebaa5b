/*
 * A timed event that starves a region. onStart announces it once. Each applyTick eats village food
 * stores, raises fear and lowers satisfaction nearby, sometimes wounds humans close to the center,
 * and dries the land.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.resources.ResourceType
import com.evlelor.godsim.simulation.SimulationContext

class FamineEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_famine",
    worldEventName = "Hungersnot",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(WorldIncidentEvent(IncidentType.FAMINE, centerX, centerY, radius, false))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.86f, 0.64f, 0.34f, 1f), radius + 1.2f, 1.0f)
        context.messageLog().add("Hungersnot trifft die Region bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.entityManager().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - centerX
            val dy = village.y() - centerY
            // Villages beyond radius + 5 (compared squared) are skipped.
            if (dx * dx + dy * dy > (radius + 5f) * (radius + 5f)) {
                return@forEach
            }
            // nextInt(3) yields 0 to 2, so each nearby village loses 1 to 3 food per tick.
            village.storage().consume(ResourceType.FOOD, 1 + context.random().nextInt(3))
            village.adjustSatisfaction(-0.45f)
            village.adjustFear(0.55f)
        }

        context.entityManager().byType(HumanEntity::class.java).forEach { human ->
            val dx = human.x() - centerX
            val dy = human.y() - centerY
            // Humans must lie within radius + 1, a tighter ring than for villages. A 3% roll deals
            // damage from 3.5 up to just under 6.5.
            if (dx * dx + dy * dy <= (radius + 1f) * (radius + 1f) && context.random().nextFloat() < 0.03f) {
                human.applyDamage(3.5f + context.random().nextFloat() * 3f)
            }
        }

        context.world().forEachInRadius(centerX, centerY, radius) { _, _, cell ->
            cell.setFertility((cell.fertility() - 0.008f).coerceAtLeast(0f))
            cell.setMoisture((cell.moisture() - 0.006f).coerceAtLeast(0f))
        }
    }
}
