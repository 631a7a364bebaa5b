/*
 * Models a storm over a circular area. onStart forces storm weather and announces the event. Every
 * tick then wets and cools each tile in the radius, can turn desert into soil, and rarely sets
 * land tiles on fire.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.simulation.WeatherType
import com.evlelor.godsim.tiles.TileType

class StormEvent(centerX: Int, centerY: Int, radius: Int, durationTicks: Int) :
    TimedWorldEvent("event_storm", "Sturm", centerX, centerY, radius, durationTicks) {

    override fun onStart(context: SimulationContext) {
        // Uses the counter kept by TimedWorldEvent, so the weather is requested for as many ticks
        // as the event has left when it starts.
        context.weatherSystem().forceWeather(WeatherType.STORM, remainingTicks())
        context.eventBus().publish(
            WorldIncidentEvent(IncidentType.STORM, centerX, centerY, radius, false)
        )
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.50f, 0.62f, 0.92f, 1f), radius + 1.0f, 1.2f)
        context.messageLog().add("Sturmfront zieht auf bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.world().forEachInRadius(centerX, centerY, radius) { x, y, tile ->
            tile.setMoisture((tile.moisture() + 0.020f).coerceAtMost(1f))
            tile.coolDown(0.060f)
            // Moisture is raised just above this check, so a desert tile at 0.39 reaches 0.41 in
            // the same tick and becomes soil.
            if (tile.tileType() == TileType.DESERT && tile.moisture() > 0.40f) {
                tile.setTileType(TileType.SOIL)
            }
            // Each tile that is neither WATER nor SHALLOW_WATER has a 0.18% chance per tick to
            // catch fire, marked by a small pulse at its own coordinates.
            if (context.random().nextFloat() < 0.0018f && tile.tileType() != TileType.WATER && tile.tileType() != TileType.SHALLOW_WATER) {
                tile.ignite(0.45f)
                context.effectManager().addPulse(x.toFloat(), y.toFloat(), Color(1.0f, 0.95f, 0.40f, 1f), 1.2f, 0.45f)
            }
        }
    }
}
