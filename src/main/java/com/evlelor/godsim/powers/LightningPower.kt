/*
 * Lightning power that sets fire to cells around the strike point, hardest at the centre. It then
 * damages and may kill entities within a fixed radius of 1.8 that does not depend on range(),
 * before showing effects and logging.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.TreeEntity
import com.evlelor.godsim.entity.Damageable

class LightningPower : AbstractDivinePower(
    "lightning", "Blitz", "Schlaegt punktuell ein, setzt Feuer und toetet fragile Wesen.", "LGT", 20f, 36, 2, 2,
    PowerTargetType.ENTITY, PowerAlignment.DESTRUCTIVE,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { x, y, cell ->
            val dist = kotlin.math.abs(targetX - x) + kotlin.math.abs(targetY - y)
            // A Manhattan distance of at most 1 covers the centre and its four orthogonal
            // neighbours, which get the strong ignite. Diagonal and farther cells get 0.35.
            if (dist <= 1) {
                cell.ignite(0.95f)
            } else {
                cell.ignite(0.35f)
            }
        }

        context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), 1.8f).forEach { entity ->
            if (entity is Damageable) {
                // Damage lies in [38, 56). The kill roll below is separate from this damage, so it
                // also reaches entities that are not Damageable.
                entity.applyDamage(38f + context.random().nextFloat() * 18f)
            }
            // Trees always die, anything else only by chance
            if (entity is TreeEntity || context.random().nextFloat() < 0.2f) {
                entity.kill()
            }
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(1f, 0.96f, 0.38f, 1f), 2.7f, 0.55f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 26, Color(1f, 0.95f, 0.45f, 1f), 2.6f, 0.5f)
        context.messageLog().add("Ein Blitz trifft bei ($targetX,$targetY)")
    }
}
