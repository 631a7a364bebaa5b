/*
 * A timed event that damages a region. onStart announces it once through the event bus, a pulse
 * and the message log. Each applyTick lowers satisfaction and faith and raises fear in nearby
 * villages, sometimes damages them, and turns scattered cells into ruins.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileType

class CollapseEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_collapse",
    worldEventName = "Reichskollaps",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(WorldIncidentEvent(IncidentType.COLLAPSE, centerX, centerY, radius, false))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.72f, 0.36f, 0.32f, 1f), radius + 2f, 1.15f)
        context.messageLog().add("Ein Reich kollabiert in der Region ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.entityManager().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - centerX
            val dy = village.y() - centerY
            // Villages farther than radius + 7 are skipped. The test compares squared distances,
            // so with radius 3 a village exactly 10 tiles away (100 <= 100) is still hit.
            if (dx * dx + dy * dy > (radius + 7f) * (radius + 7f)) {
                return@forEach
            }
            village.adjustSatisfaction(-1.1f)
            village.adjustFear(1.2f)
            village.adjustFaith(-0.4f)
            // On about 4% of ticks a village takes damage from 6 up to just under 16.
            if (context.random().nextFloat() < 0.04f) {
                village.applyDamage(6f + context.random().nextFloat() * 10f)
            }
        }

        context.world().forEachInRadius(centerX, centerY, radius) { _, _, cell ->
            if (context.random().nextFloat() < 0.015f && cell.tileType() != TileType.WATER && cell.tileType() != TileType.MOUNTAIN) {
                cell.setTileType(TileType.RUIN)
            }
        }
    }
}
