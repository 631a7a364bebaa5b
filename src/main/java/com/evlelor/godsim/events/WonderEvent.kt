/*
 * Models a beneficial wonder over an area. onStart announces it with a WorldIncidentEvent whose
 * last flag is true, unlike the other events here. Each tick enriches and cools the tiles in the
 * radius, may consecrate tiles or grow trees, heals damageable entities nearby, and raises the
 * faith and satisfaction of villages in a wider ring.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.TreeEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileRegistry
import com.evlelor.godsim.tiles.TileType
import java.util.UUID

class WonderEvent(centerX: Int, centerY: Int, radius: Int, durationTicks: Int) :
    TimedWorldEvent("event_wonder", "Wunder", centerX, centerY, radius, durationTicks) {

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(
            WorldIncidentEvent(IncidentType.WONDER, centerX, centerY, radius, true)
        )
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.95f, 1.0f, 0.66f, 1f), radius + 2.2f, 1.3f)
        context.messageLog().add("Ein seltenes Wunder erscheint bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        context.world().forEachInRadius(centerX, centerY, radius) { x, y, tile ->
            tile.setFertility((tile.fertility() + 0.018f).coerceAtMost(1f))
            tile.setMoisture((tile.moisture() + 0.010f).coerceAtMost(1f))
            tile.coolDown(0.050f)
            // Each tile has a 0.15% chance per tick to become HOLY_SITE; WATER and MOUNTAIN tiles
            // are exempt.
            if (context.random().nextFloat() < 0.0015f && tile.tileType() != TileType.WATER && tile.tileType() != TileType.MOUNTAIN) {
                tile.setTileType(TileType.HOLY_SITE)
            }
            // The definition is looked up after the possible conversion, so a tile just turned
            // into HOLY_SITE is judged by that type's growthPossible.
            val def = TileRegistry.get(tile.tileType())
            // A tree is added only on a tile with no entity, at a 0.22% chance. The random UUID
            // keeps each tree id distinct.
            if (def.growthPossible() && context.entityManager().entityAtTile(x, y) == null && context.random().nextFloat() < 0.0022f) {
                context.entityManager().add(TreeEntity("tree-${UUID.randomUUID()}", "Wunderbaum", x.toFloat(), y.toFloat()))
            }
        }
        // Any entity implementing Damageable within radius + 0.7 heals 1.8 per tick; the safe cast
        // skips all others.
        context.entityManager().inRadius(centerX.toFloat(), centerY.toFloat(), radius + 0.7f).forEach { entity ->
            (entity as? Damageable)?.heal(1.8f)
        }
        context.entityManager().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - centerX
            val dy = village.y() - centerY
            // Villages count within radius + 5. With radius 4 that reaches up to 9 tiles away, a
            // squared distance of 81.
            if (dx * dx + dy * dy <= (radius + 5f) * (radius + 5f)) {
                village.adjustFaith(0.80f)
                village.adjustSatisfaction(0.60f)
            }
        }
    }
}
