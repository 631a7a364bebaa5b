/*
 * Peace power that calms villages within range() + 5 of the target and collects their kingdoms.
 * When a diplomacy manager exists, it forces a truce between each pair of those kingdoms.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.VillageEntity

class PeacePower : AbstractDivinePower(
    "peace", "Frieden", "Entschaerft Konflikte und erzwingt regionale Waffenstillstaende.", "BLSG", 30f, 78, 6, 0,
    PowerTargetType.AREA, PowerAlignment.BENEFICIAL,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        // A linked set drops repeated ids from several villages of one kingdom and keeps the order
        // in which they were found.
        val affectedKingdoms = linkedSetOf<String>()
        context.entities().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - targetX
            val dy = village.y() - targetY
            if (dx * dx + dy * dy <= (range() + 5f) * (range() + 5f)) {
                village.adjustAggression(-10f)
                village.adjustFear(-5f)
                village.adjustSatisfaction(5f)
                if (village.kingdomId().isNotBlank()) {
                    affectedKingdoms += village.kingdomId()
                }
            }
        }
        // Without a diplomacy manager, the village changes above still stand and only the truces
        // are skipped.
        context.simulationContext().diplomacyManager()?.let { diplomacy ->
            val realmIds = affectedKingdoms.toList()
            // Force a truce between every pair of affected kingdoms
            for (i in realmIds.indices) {
                // Starting j at i + 1 visits each pair once and never pairs a kingdom with itself.
                // Three kingdoms give three truces; one or none give none.
                for (j in i + 1 until realmIds.size) {
                    diplomacy.enforceTruce(realmIds[i], realmIds[j], context.simulationContext(), 260)
                }
            }
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.65f, 0.95f, 0.72f, 1f), 6.3f, 1f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 28, Color(0.73f, 1f, 0.81f, 1f), 2f, 0.82f)
        context.messageLog().add("Friedensaura aktiviert bei ($targetX,$targetY)")
    }
}
