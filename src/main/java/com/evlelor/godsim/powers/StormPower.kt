/*
 * Summons a storm at the target. It forces STORM weather through the weather system and starts a
 * StormEvent covering range() around the target. It then deals an immediate random hit to some
 * nearby damageable entities, and finally plays effects and logs the action.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.events.StormEvent
import com.evlelor.godsim.simulation.WeatherType

class StormPower : AbstractDivinePower(
    "storm_power",
    "Sturm",
    "Beschwoert einen Sturm mit Blitzen und chaotischem Wetter.",
    "LGT",
    32f,
    70,
    6,
    0,
    PowerTargetType.AREA,
    PowerAlignment.DESTRUCTIVE
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.simulationContext().weatherSystem().forceWeather(WeatherType.STORM, 130)
        context.simulationContext().eventManager().startEvent(
            StormEvent(targetX, targetY, range(), 120),
            context.simulationContext()
        )

        for (entity in context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), range() + 0.8f)) {
            // Each damageable entity within range()+0.8 rolls independently with a 35% chance of
            // being hit. Damage falls in [4, 13).
            if (entity is Damageable && context.random().nextFloat() < 0.35f) {
                entity.applyDamage(4f + context.random().nextFloat() * 9f)
            }
        }

        // Effects and the log entry run whether or not any entity was damaged.
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.58f, 0.74f, 1.0f, 1f), 6.8f, 1.1f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 34, Color(0.77f, 0.86f, 1.0f, 1f), 2.4f, 0.95f)
        context.messageLog().add("Sturm beschworen bei ($targetX,$targetY)")
    }
}
