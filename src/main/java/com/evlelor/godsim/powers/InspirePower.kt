/*
 * Inspiration power that changes no tiles. It scans all villages and all humans and keeps those
 * within a squared-distance limit of the target. It raises village mood or heals those humans,
 * then shows effects and logs.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity

class InspirePower : AbstractDivinePower(
    "inspire", "Inspiration", "Erhoeht Moral, Glauben und Aufbaugeschwindigkeit in einem Gebiet.", "LIFE", 18f, 34, 4, 0,
    PowerTargetType.AREA, PowerAlignment.BENEFICIAL,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.entities().byType(VillageEntity::class.java).forEach { village ->
            val dx = village.x() - targetX
            val dy = village.y() - targetY
            // Comparing squared distances avoids a square root. Villages get a wider reach of
            // range() + 5, so with a range of 4 any village with dx² + dy² up to 81, that is up to
            // 9 tiles away, qualifies.
            if (dx * dx + dy * dy <= (range() + 5f) * (range() + 5f)) {
                village.adjustSatisfaction(7f)
                village.adjustFaith(4f)
                village.adjustAggression(-2f)
            }
        }
        context.entities().byType(HumanEntity::class.java).forEach { human ->
            val dx = human.x() - targetX
            val dy = human.y() - targetY
            if (dx * dx + dy * dy <= (range() + 1f) * (range() + 1f)) {
                human.heal(4f)
            }
        }
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.86f, 0.98f, 0.52f, 1f), 4.3f, 0.9f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 20, Color(0.92f, 1f, 0.61f, 1f), 1.7f, 0.75f)
        context.messageLog().add("Inspiration verbreitet sich bei ($targetX,$targetY)")
    }
}
