/*
 * Meteor power that wrecks a disc around the impact. Cells near the centre become ruin or burnt
 * ground and burn fully, while outer cells burn with falling strength and are sometimes scorched.
 * Every cell loses fertility and moisture, and Damageable entities within range() + 0.8 take heavy
 * damage before a METEOR incident is published.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.events.IncidentType
import com.evlelor.godsim.events.WorldIncidentEvent
import com.evlelor.godsim.tiles.TileType

class MeteorPower : AbstractDivinePower(
    "meteor", "Meteor", "Ein gewaltiger Einschlag verwuestet alles im Einschlagsradius.", "METR", 42f, 95, 6, 9,
    PowerTargetType.AREA, PowerAlignment.DESTRUCTIVE,
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        context.world().forEachInRadius(targetX, targetY, range()) { x, y, cell ->
            val dx = x - targetX
            val dy = y - targetY
            val d2 = dx * dx + dy * dy
            // Impact core is wrecked outright, the outer ring burns weaker with distance
            if (d2 <= 3) {
                cell.setTileType(if (context.random().nextFloat() < 0.5f) TileType.RUIN else TileType.BURNT)
                cell.ignite(1f)
            } else {
                // Ignite strength falls with squared distance and never drops below 0.2. With a
                // range of 6, d2 = 9 gives 0.9 - 0.25 = 0.65, and d2 = 36 gives -0.1, which is
                // raised to 0.2.
                cell.ignite((0.9f - (d2.toFloat() / (range() * range()))).coerceAtLeast(0.2f))
                if (context.random().nextFloat() < 0.17f) {
                    cell.setTileType(TileType.BURNT)
                }
            }
            cell.setFertility((cell.fertility() - 0.45f).coerceAtLeast(0f))
            cell.setMoisture((cell.moisture() - 0.35f).coerceAtLeast(0f))
        }

        context.entities().inRadius(targetX.toFloat(), targetY.toFloat(), range() + 0.8f).forEach { entity ->
            if (entity is Damageable) {
                entity.applyDamage(45f + context.random().nextFloat() * 55f)
            }
        }

        context.events().publish(WorldIncidentEvent(IncidentType.METEOR, targetX, targetY, range(), false))
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(1f, 0.42f, 0.12f, 1f), 8.1f, 1.2f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 48, Color(1f, 0.56f, 0.18f, 1f), 3f, 1.2f)
        context.messageLog().add("Meteor eingeschlagen bei ($targetX,$targetY)")
    }
}
