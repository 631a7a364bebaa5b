/*
 * Shakes the area around the target with a strength that falls off linearly with distance. The
 * local strength scales the loss of fertility and moisture, the chance of reshaping terrain near
 * the centre, and the fire chance. Damageable entities nearby take random damage. The quake is
 * then published as a WorldIncidentEvent, followed by visual effects and a log entry.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.events.IncidentType
import com.evlelor.godsim.events.WorldIncidentEvent
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.world.BiomeType
import kotlin.math.sqrt

class EarthquakePower : AbstractDivinePower(
    "earthquake",
    "Erdbeben",
    "Laesst den Boden beben, verletzt Wesen und zerstoert Siedlungen.",
    "QUAK",
    31f,
    68,
    5,
    7,
    PowerTargetType.AREA,
    PowerAlignment.DESTRUCTIVE
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { x, y, cell ->
            val dist = sqrt(((x - targetX) * (x - targetX) + (y - targetY) * (y - targetY)).toDouble()).toFloat()
            // For range 5 the divisor is 5.4, so the factor is 1 at the centre, about 0.81 at
            // distance 1, and about 0.074 at distance 5. It only reaches 0 beyond 5.4.
            val factor = (1f - dist / (range() + 0.4f)).coerceAtLeast(0f)
            cell.setFertility((cell.fertility() - 0.22f * factor).coerceAtLeast(0f))
            cell.setMoisture((cell.moisture() - 0.12f * factor).coerceAtLeast(0f))

            // A factor above 0.65 needs a distance under about 1.89. On integer cells that means
            // the centre and its eight neighbours. Water and shallow water are never reshaped.
            if (factor > 0.65f && cell.tileType() != TileType.WATER && cell.tileType() != TileType.SHALLOW_WATER) {
                // There are two separate rolls. An 18% chance raises a mountain; otherwise a 28%
                // chance burns the cell, which is about 23% of all eligible cells.
                if (context.random().nextFloat() < 0.18f) {
                    cell.setTileType(TileType.MOUNTAIN)
                    cell.setBiomeType(BiomeType.MOUNTAIN)
                } else if (context.random().nextFloat() < 0.28f) {
                    cell.setTileType(TileType.BURNT)
                }
            }

            // The ignition chance is 7% at the centre and shrinks toward the edge, for example
            // about 0.5% at distance 5.
            if (context.random().nextFloat() < 0.07f * factor) {
                cell.ignite(0.35f)
            }
        }

        // Entities within 5.6 take between 16 and 50 damage, drawn once per entity, and distance
        // does not change the amount.
        context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), range() + 0.6f).forEach { entity ->
            (entity as? Damageable)?.applyDamage(16f + context.random().nextFloat() * 34f)
        }

        context.events().publish(
            WorldIncidentEvent(IncidentType.EARTHQUAKE, targetX, targetY, range(), false)
        )

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.83f, 0.58f, 0.36f, 1f), 6.1f, 1.1f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 34, Color(0.9f, 0.66f, 0.42f, 1f), 2.4f, 1.0f)
        context.messageLog().add("Erdbeben erschuettert die Welt bei ($targetX,$targetY)")
    }
}
