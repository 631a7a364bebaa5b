/*
 * A timed event that floods a region. onStart announces it once. Each applyTick turns some cells
 * into deep or shallow water and wets and cools every cell within the radius.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.world.BiomeType
import kotlin.math.abs

class FloodEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_flood",
    worldEventName = "Flut",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(WorldIncidentEvent(IncidentType.FLOOD, centerX, centerY, radius, false))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.38f, 0.68f, 1f, 1f), radius + 1.7f, 1.2f)
        context.messageLog().add("Flutwelle rollt durch ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.world().forEachInRadius(centerX, centerY, radius) { x, y, cell ->
            val dist = abs(x - centerX) + abs(y - centerY)
            if (dist <= radius / 2 && cell.tileType() != TileType.MOUNTAIN && context.random().nextFloat() < 0.08f) {
                cell.setTileType(TileType.WATER)
                cell.setBiomeType(BiomeType.WATER)
                cell.setWaterDepth((cell.waterDepth() + 0.50f).coerceAtMost(1f))
            } else if (cell.tileType() != TileType.MOUNTAIN && context.random().nextFloat() < 0.12f) {
                cell.setTileType(TileType.SHALLOW_WATER)
                cell.setBiomeType(BiomeType.WATER)
                cell.setWaterDepth((cell.waterDepth() + 0.30f).coerceAtMost(1f))
            }
            // Moisture and cooling apply to every cell within the radius, flooded or not.
            cell.setMoisture((cell.moisture() + 0.03f).coerceAtMost(1f))
            cell.coolDown(0.08f)
        }
    }
}
