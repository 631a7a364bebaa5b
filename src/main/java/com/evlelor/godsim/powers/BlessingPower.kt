/*
 * Casting the blessing changes no cells or entities directly. It starts a BlessingEvent at the
 * target through the simulation's event manager, then adds a pulse and a spark burst and logs a
 * message, so any lasting effect comes from the event.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.events.BlessingEvent

class BlessingPower : AbstractDivinePower(
    "blessing",
    "Segen",
    "Ruft einen goettlichen Segen hervor, der Natur und Duerfer staerkt.",
    "BLSG",
    26f,
    56,
    4,
    8,
    PowerTargetType.AREA,
    PowerAlignment.BENEFICIAL
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        // The event gets range() + 2, which is 6 for this power's range of 4, together with 110 as
        // its final argument.
        context.simulationContext().eventManager().startEvent(
            BlessingEvent(targetX, targetY, range() + 2, 110),
            context.simulationContext()
        )

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.87f, 1.0f, 0.52f, 1f), 5.8f, 0.95f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 28, Color(0.9f, 1.0f, 0.62f, 1f), 1.8f, 0.9f)
        context.messageLog().add("Segen wurde bei ($targetX,$targetY) ausgerufen")
    }
}
