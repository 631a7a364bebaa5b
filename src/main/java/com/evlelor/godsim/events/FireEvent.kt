/*
 * A timed event that sets a region burning. onStart announces it once. Each applyTick ignites
 * every cell within the radius and dries it.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.simulation.SimulationContext

class FireEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_fire",
    worldEventName = "Waldbrand",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(WorldIncidentEvent(IncidentType.FIRE, centerX, centerY, radius, false))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(1f, 0.3f, 0.1f, 1f), radius + 1.4f, 0.9f)
        context.messageLog().add("Waldbrand breitet sich aus bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.world().forEachInRadius(centerX, centerY, radius) { _, _, cell ->
            val base = if (remainingTicks() > 20) 0.04f else 0.02f
            cell.ignite(base + context.random().nextFloat() * 0.08f)
            cell.setMoisture((cell.moisture() - 0.01f).coerceAtLeast(0f))
        }
    }
}
