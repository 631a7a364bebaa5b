/*
 * Creates up to three HumanEntity residents around the target and assigns them to the village
 * nearest the target tile. The code applies no distance limit to that choice. Each of three
 * attempts picks a random nearby tile, is dropped if that tile is unwalkable or occupied, and
 * otherwise adds a human and notifies the village.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity

import java.util.UUID

class SpawnHumanPower : AbstractDivinePower(
    "spawn_human",
    "Mensch erschaffen",
    "Erschafft neue Bewohner fuer das naechstgelegene Dorf.",
    "HEAL",
    15f,
    24,
    3,
    0,
    PowerTargetType.TILE,
    PowerAlignment.BENEFICIAL
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        // Comparing squared distances avoids a square root. For example, a village at (13,14) with
        // target (10,10) scores 9+16=25. The result is null when no village exists.
        val nearestVillage = context.entities().byType(VillageEntity::class.java)
            .minByOrNull {
                val dx = it.x() - targetX
                val dy = it.y() - targetY
                dx * dx + dy * dy
            }

        // Without any village, the method returns before spawning, so no effects are played.
        if (nearestVillage == null) {
            context.messageLog().add("Kein Dorf in Reichweite fuer neue Menschen")
            return
        }

        var spawned = 0
        repeat(3) {
            // nextInt(5)-2 yields an offset from -2 to 2, clamped to the map. At targetX 0, an
            // offset of -2 stays at 0.
            val nx = (targetX + context.random().nextInt(5) - 2).coerceIn(0, context.world().width() - 1)
            val ny = (targetY + context.random().nextInt(5) - 2).coerceIn(0, context.world().height() - 1)
            if (!context.world().isWalkable(nx, ny) || context.entities().entityAtTile(nx, ny) != null) {
                return@repeat
            }

            context.entities().add(
                HumanEntity(
                    "human-${UUID.randomUUID()}",
                    "Auserwaehlter",
                    nx.toFloat(),
                    ny.toFloat(),
                    nearestVillage.id()
                )
            )
            // Called once per added human, so the village is told of every successful spawn.
            nearestVillage.onCitizenBorn()
            spawned++
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.61f, 1.0f, 0.74f, 1f), 3.4f, 0.85f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 20, Color(0.72f, 1.0f, 0.82f, 1f), 1.5f, 0.7f)
        context.messageLog().add("Neue Bewohner erschaffen bei ($targetX,$targetY): $spawned")
    }
}
