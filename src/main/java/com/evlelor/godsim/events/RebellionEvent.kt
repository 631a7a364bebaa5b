/*
 * Models a rebellion as a timed area event. onStart announces it once through the event bus, a
 * visual pulse and the message log. Each tick after that pushes nearby villages toward aggression,
 * discontent and fear, and now and then damages villages and humans.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.SimulationContext

class RebellionEvent(centerX: Int, centerY: Int, radius: Int, durationTicks: Int) :
    TimedWorldEvent("event_rebellion", "Rebellion", centerX, centerY, radius, durationTicks) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(
            WorldIncidentEvent(IncidentType.REBELLION, centerX, centerY, radius, false)
        )
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.96f, 0.4f, 0.30f, 1f), radius + 1.4f, 1.0f)
        context.messageLog().add("Rebellion bricht aus bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.entityManager().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - centerX
            val dy = village.y() - centerY
            // Villages are affected within radius + 4, a wider ring than humans get. With radius
            // 3, a village up to 7 tiles away (squared distance 49) still counts. Comparing
            // squared distances avoids a square root, and return@forEach skips only this village.
            if (dx * dx + dy * dy > (radius + 4f) * (radius + 4f)) return@forEach
            village.adjustAggression(0.85f)
            village.adjustSatisfaction(-0.7f)
            village.adjustFear(0.55f)
            // Each village in range has a 2% chance per tick of taking 3 to just under 10 damage.
            if (context.random().nextFloat() < 0.02f) {
                village.applyDamage(3f + context.random().nextFloat() * 7f)
            }
        }
        context.entityManager().byType(HumanEntity::class.java).forEach { human ->
            val dx = human.x() - centerX
            val dy = human.y() - centerY
            // Humans are hit only inside the plain radius, with a 4% chance of 2 to just under 7
            // damage.
            if (dx * dx + dy * dy > radius * radius) return@forEach
            if (context.random().nextFloat() < 0.04f) human.applyDamage(2f + context.random().nextFloat() * 5f)
        }
    }
}
