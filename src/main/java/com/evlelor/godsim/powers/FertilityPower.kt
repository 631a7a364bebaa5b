/*
 * Enriches soil around the target and supports nearby villages. Each cell in range gains fertility
 * and moisture and is cooled slightly. Every village on the map is then checked, and those within
 * range + 5 of the target get food, satisfaction and faith. Visual effects and a log entry follow.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.resources.ResourceType

class FertilityPower : AbstractDivinePower(
    "fertility",
    "Fruchtbarkeit",
    "Staerkt Boeden und hebt landwirtschaftliche Ertraege in Siedlungsnaehe.",
    "BLSG",
    21f,
    46,
    4,
    0,
    PowerTargetType.AREA,
    PowerAlignment.BENEFICIAL
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { _, _, cell ->
            cell.setFertility((cell.fertility() + 0.24f).coerceAtMost(1f))
            cell.setMoisture((cell.moisture() + 0.12f).coerceAtMost(1f))
            cell.coolDown(0.12f)
        }

        // All villages are scanned rather than only those in a radius query. The squared distance
        // is compared with (4 + 5)² = 81, so a village at offset (6, 6) with 72 qualifies, while
        // one at (7, 6) with 85 does not.
        context.entities().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - targetX
            val dy = village.y() - targetY
            if (dx * dx + dy * dy <= (range() + 5f) * (range() + 5f)) {
                // Each qualifying village gains 6 food plus the mood changes, and this happens
                // once per cast no matter how close it is.
                village.storage().add(ResourceType.FOOD, 6)
                village.adjustSatisfaction(4f)
                village.adjustFaith(2f)
            }
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.73f, 1.0f, 0.51f, 1f), 4.2f, 0.85f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 20, Color(0.82f, 1.0f, 0.6f, 1f), 1.6f, 0.7f)
        context.messageLog().add("Fruchtbarkeit gestaerkt bei ($targetX,$targetY)")
    }
}
