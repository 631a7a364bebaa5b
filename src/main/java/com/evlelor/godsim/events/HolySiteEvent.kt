/*
 * A timed event that sanctifies a region. onStart announces it once. Each applyTick enriches the
 * soil, turns some cells into holy sites, and raises faith and satisfaction while lowering fear in
 * villages near the center.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileType

class HolySiteEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_holy_site",
    worldEventName = "Heilige Erweckung",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(WorldIncidentEvent(IncidentType.HOLY_SITE, centerX, centerY, radius, true))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.97f, 0.93f, 0.62f, 1f), radius + 1.5f, 1.25f)
        context.messageLog().add("Heilige Aura erscheint bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.world().forEachInRadius(centerX, centerY, radius) { _, _, cell ->
            cell.setFertility((cell.fertility() + 0.014f).coerceAtMost(1f))
            // Each cell that is not water or mountain has a 2% chance per tick, so holy tiles
            // build up over the event's duration.
            if (context.random().nextFloat() < 0.02f && cell.tileType() != TileType.WATER && cell.tileType() != TileType.MOUNTAIN) {
                cell.setTileType(TileType.HOLY_SITE)
            }
        }

        context.entityManager().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - centerX
            val dy = village.y() - centerY
            // Villages within radius + 6 of the center count. With radius 4, one 8 tiles east and
            // 6 north is included, because 100 <= 100.
            if (dx * dx + dy * dy <= (radius + 6f) * (radius + 6f)) {
                village.adjustFaith(0.9f)
                village.adjustFear(-0.6f)
                village.adjustSatisfaction(0.5f)
            }
        }
    }
}
