/*
 * Rain power that soaks and cools every cell within range() and turns wet enough desert into soil.
 * It forces rain weather once per cast, then shows effects and logs.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.simulation.WeatherType
import com.evlelor.godsim.tiles.TileType

class RainPower : AbstractDivinePower(
    "rain", "Regen", "Erhoeht Feuchtigkeit, loescht Feuer und macht Wueste zu Boden.", "RAIN", 16f, 24, 4, 1,
    PowerTargetType.AREA, PowerAlignment.BENEFICIAL,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { _, _, cell ->
            cell.setMoisture((cell.moisture() + 0.35f).coerceAtMost(1f))
            cell.coolDown(0.45f)
            // The check reads moisture after the +0.35, so a desert cell converts only if it
            // started above 0.07. At exactly 0.07 it reaches 0.42 and stays desert.
            if (cell.tileType() == TileType.DESERT && cell.moisture() > 0.42f) {
                cell.setTileType(TileType.SOIL)
            }
        }
        context.simulationContext().weatherSystem().forceWeather(WeatherType.RAIN, 80)
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.36f, 0.62f, 1f, 1f), 4.8f, 0.8f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 18, Color(0.45f, 0.7f, 1f, 1f), 1.6f, 0.6f)
        context.messageLog().add("Regen segnet das Land bei ($targetX,$targetY)")
    }
}
