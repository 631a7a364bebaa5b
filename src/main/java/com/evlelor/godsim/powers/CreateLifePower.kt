/*
 * Implements a beneficial, tile-targeted power that adds life at the chosen tile. apply looks for
 * the village nearest the target. If hasOccupiedNeighbor(targetX, targetY, 1) holds for that
 * village, a human belonging to it may be spawned beside the target. Otherwise a "Hase" animal may
 * be spawned on the tile, if AnimalPopulationManager allows it. A young tree may then also appear,
 * followed by effects and a log message.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.AnimalEntity
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.TreeEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.simulation.AnimalPopulationManager
import com.evlelor.godsim.tiles.TileRegistry
import java.util.UUID

class CreateLifePower : AbstractDivinePower(
    "create_life",
    "Leben",
    "Erschafft neue Wesen oder regt Naturwachstum an.",
    "LIFE",
    24f,
    45,
    2,
    4,
    PowerTargetType.TILE,
    PowerAlignment.BENEFICIAL
) {

    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        // Squared distance avoids a square root, and only the single nearest village is tested.
        // Example: for target (0,0), villages at (2,0) and (0,3) score 4 and 9, so the first is
        // chosen.
        val nearbyVillage = context.entities().byType(VillageEntity::class.java)
            .minByOrNull { (it.x() - targetX) * (it.x() - targetX) + (it.y() - targetY) * (it.y() - targetY) }
            ?.takeIf { it.hasOccupiedNeighbor(targetX, targetY, 1) }

        if (nearbyVillage != null) {
            // nextInt(3) - 1 gives -1, 0 or 1, which places the human in the 3x3 block around the
            // target.
            val dx = context.random().nextInt(3) - 1
            val dy = context.random().nextInt(3) - 1
            // Clamping keeps the spawn on the map: a target x of 0 with dx -1 stays at 0.
            val spawnX = (targetX + dx).coerceIn(0, context.world().width() - 1)
            val spawnY = (targetY + dy).coerceIn(0, context.world().height() - 1)
            // If the chosen tile is not walkable, no human is added and onCitizenBorn is not
            // called.
            if (context.world().isWalkable(spawnX, spawnY)) {
                context.entities().add(
                    HumanEntity(
                        "human-${UUID.randomUUID()}",
                        "Gesegneter",
                        spawnX.toFloat(),
                        spawnY.toFloat(),
                        nearbyVillage.id()
                    )
                )
                nearbyVillage.onCitizenBorn()
            }
        } else {
            if (
                context.world().isWalkable(targetX, targetY) &&
                AnimalPopulationManager.canSpawn(
                    context.world(),
                    context.entities(),
                    context.simulationContext().clientSettings(),
                    "Hase",
                    targetX,
                    targetY
                )
            ) {
                context.entities().add(AnimalEntity("animal-${UUID.randomUUID()}", "Hase", targetX.toFloat(), targetY.toFloat(), "Hase"))
            }
        }

        val cell = context.world().cell(targetX, targetY)
        // The tree roll runs after either branch, whether or not a creature was added. A null cell
        // skips it, and the 45% chance applies only to tiles whose registered type allows growth.
        if (cell != null && TileRegistry.get(cell.tileType()).growthPossible() && context.random().nextFloat() < 0.45f) {
            context.entities().add(TreeEntity("tree-${UUID.randomUUID()}", "Junger Baum", targetX.toFloat(), targetY.toFloat()))
        }

        // Effects and the message are emitted on every call, even when nothing spawned.
        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.4f, 1.0f, 0.45f, 1f), 3.1f, 0.75f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 18, Color(0.55f, 1.0f, 0.48f, 1f), 1.8f, 0.75f)
        context.messageLog().add("Neues Leben entsteht bei ($targetX,$targetY)")
    }
}
