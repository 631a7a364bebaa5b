/*
 * Tries to place at most four animals on tiles within range() of the target. Each visited tile
 * passes through a chain of rejections: an existing entity, unwalkable land, a random roll and a
 * population check from AnimalPopulationManager. Each surviving tile gets a new AnimalEntity. The
 * final count is reported in the log after the visual effects.
 */
package com.evlelor.godsim.powers

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.AnimalEntity
import com.evlelor.godsim.simulation.AnimalPopulationManager
import com.evlelor.godsim.tiles.TileType

import java.util.UUID

class SpawnAnimalPower : AbstractDivinePower(
    "spawn_animal",
    "Tier erschaffen",
    "Beschwoert lokale Tiere passend zum Gelaende.",
    "LIFE",
    12f,
    20,
    2,
    0,
    PowerTargetType.TILE,
    PowerAlignment.NEUTRAL
) {
    override fun apply(context: PowerContext, targetX: Int, targetY: Int) {
        val speciesPoolLand = arrayOf("Schaf", "Hirsch", "Wildschwein", "Wolf")
        val speciesPoolWater = arrayOf("Fisch")
        // The lambda captures and increments this counter. Once it reaches four, the early return
        // only skips each remaining tile, so the radius is still walked to the end.
        var spawned = 0

        context.world().forEachInRadius(targetX, targetY, range()) { x, y, tile ->
            if (spawned >= 4) {
                return@forEachInRadius
            }
            if (context.entities().entityAtTile(x, y) != null) {
                return@forEachInRadius
            }

            val isWater = tile.tileType() == TileType.WATER || tile.tileType() == TileType.SHALLOW_WATER
            // Water and shallow-water tiles skip the walkability test; land tiles must be walkable
            // to be used.
            if (!isWater && !context.world().isWalkable(x, y)) {
                return@forEachInRadius
            }

            // A tile proceeds only when the roll is at most 0.35, roughly a 35% chance per
            // eligible tile.
            if (context.random().nextFloat() > 0.35f) {
                return@forEachInRadius
            }

            // Water always yields "Fisch". Land picks uniformly among the four land species, since
            // nextInt(4) returns 0 to 3.
            val species = if (isWater) {
                speciesPoolWater[0]
            } else {
                speciesPoolLand[context.random().nextInt(speciesPoolLand.size)]
            }

            if (!AnimalPopulationManager.canSpawn(
                    context.world(),
                    context.entities(),
                    context.simulationContext().clientSettings(),
                    species,
                    x,
                    y
                )
            ) {
                return@forEachInRadius
            }

            // A random UUID in the id keeps each spawned animal distinct.
            context.entities().add(AnimalEntity("animal-${UUID.randomUUID()}", species, x.toFloat(), y.toFloat(), species))
            spawned++
        }

        context.effects().addPulse(targetX.toFloat(), targetY.toFloat(), Color(0.56f, 0.91f, 0.46f, 1f), 2.9f, 0.75f)
        context.effects().addSparkBurst(targetX.toFloat(), targetY.toFloat(), 16, Color(0.64f, 1.0f, 0.55f, 1f), 1.4f, 0.65f)
        context.messageLog().add("Tiere erschaffen bei ($targetX,$targetY): $spawned")
    }
}
