/*
 * Frost power that goes over every cell within range() of the target, cooling it, adding a little
 * moisture and freezing some open water into snow, then adds a pale blue pulse and spark burst and
 * writes a log entry.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.world.BiomeType

class FreezePower : AbstractDivinePower(
    "freeze", "Frost", "Laesst Gewaesser zufrieren und unterdrueckt Braende.", "RAIN", 22f, 48, 4, 0,
    PowerTargetType.AREA, PowerAlignment.NEUTRAL,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { _, _, cell ->
            cell.coolDown(0.45f)
            cell.setMoisture((cell.moisture() + 0.04f).coerceAtMost(1f))
            // Only WATER and SHALLOW_WATER cells draw a random number here. Each has a 45% chance
            // to become SNOW in both tile and biome, so repeated casts freeze more of a lake.
            if ((cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER) &&
                context.random().nextFloat() < 0.45f
            ) {
                cell.setTileType(TileType.SNOW)
                cell.setBiomeType(BiomeType.SNOW)
            }
        }
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.75f, 0.89f, 1f, 1f), 4.6f, 0.9f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 22, Color(0.88f, 0.96f, 1f, 1f), 1.7f, 0.72f)
        context.messageLog().add("Frost breitet sich aus bei ($targetX,$targetY)")
    }
}
