/*
 * A timed event that improves a circular region. onStart announces it once through the event bus,
 * a pulse effect and the message log. Each applyTick then enriches the cells within the radius and
 * raises faith and satisfaction in villages near the center.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.TreeEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileRegistry
import java.util.UUID

class BlessingEvent(
    centerX: Int,
    centerY: Int,
    radius: Int,
    durationTicks: Int
) : TimedWorldEvent(
    worldEventId = "event_blessing",
    worldEventName = "Segen",
    centerX = centerX,
    centerY = centerY,
    radius = radius,
    durationTicks = durationTicks
) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(WorldIncidentEvent(IncidentType.BLESSING, centerX, centerY, radius, true))
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.85f, 1f, 0.52f, 1f), radius + 2f, 1.2f)
        context.messageLog().add("Ein Segen legt sich ueber die Region ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.world().forEachInRadius(centerX, centerY, radius) { x, y, cell ->
            cell.setFertility((cell.fertility() + 0.015f).coerceAtMost(1f))
            cell.setMoisture((cell.moisture() + 0.01f).coerceAtMost(1f))
            cell.coolDown(0.05f)

            val tile = TileRegistry.get(cell.tileType())
            // A tree needs three things: a tile that allows growth, no entity on the cell, and a
            // roll below 0.002. The random UUID keeps tree ids distinct.
            if (tile.growthPossible() && context.entityManager().entityAtTile(x, y) == null &&
                context.random().nextFloat() < 0.002f
            ) {
                context.entityManager().add(TreeEntity("tree-${UUID.randomUUID()}", "Gesegneter Baum", x.toFloat(), y.toFloat()))
            }
        }

        context.entityManager().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - centerX
            val dy = village.y() - centerY
            // Comparing squared distances avoids a square root. With radius 6, a village 9 tiles
            // east still counts, because 81 <= 10 squared.
            if (dx * dx + dy * dy <= (radius + 4f) * (radius + 4f)) {
                village.adjustFaith(0.7f)
                village.adjustSatisfaction(0.5f)
            }
        }
    }
}
