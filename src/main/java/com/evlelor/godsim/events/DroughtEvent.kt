/*
 * A timed event that dries out a region. onStart forces drought weather and announces the event.
 * Each applyTick drains moisture and fertility, turns dry soil into desert and starts rare fires.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.simulation.WeatherType
import com.evlelor.godsim.tiles.TileType

class DroughtEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_drought",
    worldEventName = "Duerre",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        // The weather is forced for remainingTicks() as read at start, so it lasts as long as the
        // event has left at that moment.
        context.weatherSystem().forceWeather(WeatherType.DROUGHT, remainingTicks())
        context.eventBus().publish(WorldIncidentEvent(IncidentType.DROUGHT, centerX, centerY, radius, false))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.92f, 0.66f, 0.3f, 1f), radius + 1.6f, 1.3f)
        context.messageLog().add("Duerre beginnt bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.world().forEachInRadius(centerX, centerY, radius) { _, _, cell ->
            cell.setMoisture((cell.moisture() - 0.02f).coerceAtLeast(0f))
            cell.setFertility((cell.fertility() - 0.008f).coerceAtLeast(0f))
            // This check runs after the tick's drain. Soil at 0.16 moisture drops to 0.14 and
            // turns to desert in the same tick.
            if (cell.tileType() == TileType.SOIL && cell.moisture() < 0.15f) {
                cell.setTileType(TileType.DESERT)
            }
            if (context.random().nextFloat() < 0.0015f) {
                cell.ignite(0.15f)
            }
        }
    }
}
