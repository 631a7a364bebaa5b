/*
 * Dries out the area around the target. Each cell in range loses moisture and fertility, dry soil
 * becomes desert, and a small random share of cells catch fire. Afterwards the global weather is
 * forced to drought and a DroughtEvent is started at the target, followed by visual effects and a
 * log entry.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.events.DroughtEvent
import com.evlelor.godsim.simulation.WeatherType
import com.evlelor.godsim.tiles.TileType

class DroughtPower : AbstractDivinePower(
    "drought_power",
    "Duerre",
    "Entzieht Land und Siedlungen Feuchtigkeit und stresst die Natur.",
    "FIRE",
    28f,
    60,
    5,
    0,
    PowerTargetType.AREA,
    PowerAlignment.DESTRUCTIVE
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { _, _, cell ->
            cell.setMoisture((cell.moisture() - 0.30f).coerceAtLeast(0f))
            cell.setFertility((cell.fertility() - 0.15f).coerceAtLeast(0f))
            // The moisture check reads the value already lowered above. Soil at 0.45 drops to
            // 0.15, falls under 0.20, and becomes desert in the same cast.
            if (cell.tileType() == TileType.SOIL && cell.moisture() < 0.20f) {
                cell.setTileType(TileType.DESERT)
            }
            // Each cell has an independent 2% chance to ignite, so a range-5 area can catch fire
            // in a few scattered cells.
            if (context.random().nextFloat() < 0.02f) {
                cell.ignite(0.2f)
            }
        }

        // Forcing the weather acts on the whole weather system, not just the targeted area. The
        // event below is given range() + 1, which is 6, and 80 as its final argument.
        context.simulationContext().weatherSystem().forceWeather(WeatherType.DROUGHT, 110)

        context.simulationContext().eventManager().startEvent(
            DroughtEvent(targetX, targetY, range() + 1, 80),
            context.simulationContext()
        )

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.94f, 0.62f, 0.33f, 1f), 5.2f, 0.95f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 22, Color(0.97f, 0.71f, 0.4f, 1f), 1.6f, 0.75f)
        context.messageLog().add("Duerre beginnt bei ($targetX,$targetY)")
    }
}
