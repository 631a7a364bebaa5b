/*
 * Sets every cell within range alight, with heat falling off from the centre, and dries each cell
 * by 0.15. Visual effects and a log entry follow.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import kotlin.math.sqrt

class FirePower : AbstractDivinePower(
    "fire",
    "Feuer",
    "Entfacht ein lokales Inferno, das sich ausbreiten kann.",
    "FIRE",
    14f,
    20,
    3,
    3,
    PowerTargetType.AREA,
    PowerAlignment.DESTRUCTIVE
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { x, y, cell ->
            val distance = sqrt(((x - targetX) * (x - targetX) + (y - targetY) * (y - targetY)).toDouble()).toFloat()
            // With range 3 the divisor is 3.2, so the centre ignites at 0.58. A cell at distance 3
            // would get about 0.06, but the 0.15 floor raises it to 0.15, and it ignites at about
            // 0.087.
            val intensity = (1f - distance / (range() + 0.2f)).coerceAtLeast(0.15f)
            cell.ignite(0.58f * intensity)
            cell.setMoisture((cell.moisture() - 0.15f).coerceAtLeast(0f))
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(1f, 0.35f, 0.1f, 1f), 3.9f, 0.7f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 20, Color(1f, 0.4f, 0.15f, 1f), 2.2f, 0.75f)
        context.messageLog().add("Feuer entfacht bei ($targetX,$targetY)")
    }
}
