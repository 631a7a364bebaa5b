/*
 * Runs a one-shot migration as a timed world event. On start it announces the incident on the
 * event bus, draws a pulse effect and logs a message. On the first tick that finds any village it
 * acts once. The most populous village is the source and the least populous is the target. When
 * both are the same village, settlers found a new village near the event center instead.
 */
package com.evlelor.godsim.events

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.util.RandomNameGenerator
import java.util.UUID

class MigrationEvent(centerX: Int, centerY: Int, radius: Int, durationTicks: Int) :
    TimedWorldEvent("event_migration", "Migration", centerX, centerY, radius, durationTicks) {

    /**
     * Set after the first tick that finds a village, even when no settlement could be placed, so
     * applyTick acts at most once.
     */
    private var settled = false

    override fun onStart(context: SimulationContext) {
        context.eventBus().publish(
            WorldIncidentEvent(IncidentType.MIGRATION, centerX, centerY, radius, true)
        )
        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.62f, 0.84f, 1.0f, 1f), radius + 1.4f, 1.0f)
        context.messageLog().add("Migration startet bei ($centerX,$centerY)")
    }

    override fun applyTick(context: SimulationContext) {
        if (settled) return
        val villages = context.entityManager().byType(VillageEntity::class.java)
        val source = villages.maxByOrNull { it.population }
        val target = villages.minByOrNull { it.population }
        // With no village there is no source, and returning before settled is set lets a later
        // tick try again.
        if (source == null) return
        // Gibt es kein anderes Zieldorf, gruenden die Migranten eine neue Siedlung.
        if (target == null || target.id() == source.id()) {
            // Keeps the founding site one tile off the map edge; for example, centerX 0 on width
            // 50 becomes 1, and centerX 60 becomes 48.
            val tx = centerX.coerceIn(1, context.world().width() - 2)
            val ty = centerY.coerceIn(1, context.world().height() - 2)
            val tile = context.world().cell(tx, ty)
            if (tile != null && tile.tileType() != TileType.WATER && tile.tileType() != TileType.MOUNTAIN) {
                val villageId = "village-${UUID.randomUUID()}"
                val newVillage = VillageEntity(villageId, RandomNameGenerator.villageName(context.random()), tx.toFloat(), ty.toFloat(), source.faction)
                // The new village joins the source's kingdom only when the source has a non-blank
                // kingdom id. If the kingdom manager is null, only the village records the
                // kingdom.
                if (source.kingdomId().isNotBlank()) {
                    newVillage.assignKingdom(source.kingdomId(), source.kingdomName(), source.culture(), false)
                    context.kingdomManager()?.assignVillageToKingdom(villageId, source.kingdomId())
                }
                context.entityManager().add(newVillage)
                // Places up to three settlers, each offset by -2..2 per axis, because nextInt(5)
                // yields 0..4. Positions that are not walkable are skipped, so fewer settlers may
                // appear.
                repeat(3) {
                    val hx = (tx + context.random().nextInt(5) - 2).coerceIn(0, context.world().width() - 1)
                    val hy = (ty + context.random().nextInt(5) - 2).coerceIn(0, context.world().height() - 1)
                    if (context.world().isWalkable(hx, hy)) context.entityManager().add(HumanEntity("human-${UUID.randomUUID()}", "Siedler", hx.toFloat(), hy.toFloat(), villageId))
                }
                context.messageLog().add("Neue Siedlung gegruendet: ${newVillage.name()}")
            }
        } else {
            repeat(2) {
                // The offset is added to float coordinates and then truncated, so x 10.7 + 4 - 2
                // becomes 12.
                val sx = (target.x() + context.random().nextInt(5) - 2).toInt().coerceIn(0, context.world().width() - 1)
                val sy = (target.y() + context.random().nextInt(5) - 2).toInt().coerceIn(0, context.world().height() - 1)
                if (context.world().isWalkable(sx, sy)) {
                    context.entityManager().add(HumanEntity("human-${UUID.randomUUID()}", "Migrant", sx.toFloat(), sy.toFloat(), target.id()))
                    // Population counts change only for migrants actually placed, so the totals
                    // match the humans that were added.
                    target.onCitizenBorn()
                    source.onCitizenDeath()
                }
            }
            // This boost applies even if no migrant found a walkable tile.
            target.adjustSatisfaction(2.0f)
            target.adjustFaith(1.0f)
        }
        settled = true
    }
}
