/*
 * Plague power that wounds some Damageable entities near the target at once. It then starts a
 * DiseaseEvent centred on the same spot through the simulation's event manager, followed by
 * effects and a log entry.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.events.DiseaseEvent

class PlaguePower : AbstractDivinePower(
    "plague", "Seuche", "Verbreitet Krankheit unter Bewohnern und schwaecht Siedlungen.", "QUAK", 33f, 72, 5, 0,
    PowerTargetType.AREA, PowerAlignment.DESTRUCTIVE,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), range() + 0.6f).forEach { entity ->
            if (entity is Damageable && context.random().nextFloat() < 0.5f) {
                entity.applyDamage(6f + context.random().nextFloat() * 10f)
            }
        }
        context.simulationContext().eventManager().startEvent(
            DiseaseEvent(targetX, targetY, range(), 130),
            context.simulationContext(),
        )

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.63f, 0.86f, 0.37f, 1f), 5.6f, 1f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 30, Color(0.73f, 0.92f, 0.45f, 1f), 1.9f, 0.8f)
        context.messageLog().add("Seuche entfesselt bei ($targetX,$targetY)")
    }
}
