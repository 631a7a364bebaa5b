/*
 * Sets up the starting content of a world: it registers a fixed set of powers, places six villages
 * with settlers around them, and then spreads animals and trees. Each village site is the best of
 * many random samples, scored on fertility, moisture, tile type, nearby water and distance to
 * villages already placed. spawnInitialEntities ends by calling spawnAmbientNature, so nature is
 * placed after villages and settlers. All placement choices draw from the one Random passed in,
 * but entity ids come from UUID.randomUUID and do not follow that seed.
 */
package com.evlelor.godsim.entities

import com.evlelor.godsim.config.ClientSettings
import com.evlelor.godsim.config.PopulationBalanceConfig
import com.evlelor.godsim.entity.EntityManager
import com.evlelor.godsim.powers.BlessingPower
import com.evlelor.godsim.powers.CreateLifePower
import com.evlelor.godsim.powers.CreateWaterPower
import com.evlelor.godsim.powers.DivineLightPower
import com.evlelor.godsim.powers.DroughtPower
import com.evlelor.godsim.powers.EarthquakePower
import com.evlelor.godsim.powers.FertilityPower
import com.evlelor.godsim.powers.FirePower
import com.evlelor.godsim.powers.FreezePower
import com.evlelor.godsim.powers.GrowthPower
import com.evlelor.godsim.powers.HealingPower
import com.evlelor.godsim.powers.InspirePower
import com.evlelor.godsim.powers.LightningPower
import com.evlelor.godsim.powers.MeteorPower
import com.evlelor.godsim.powers.PeacePower
import com.evlelor.godsim.powers.PlaguePower
import com.evlelor.godsim.powers.PowerManager
import com.evlelor.godsim.powers.RainPower
import com.evlelor.godsim.powers.RaiseLandPower
import com.evlelor.godsim.powers.ShieldPower
import com.evlelor.godsim.powers.SpawnAnimalPower
import com.evlelor.godsim.powers.SpawnHumanPower
import com.evlelor.godsim.powers.StormPower
import com.evlelor.godsim.simulation.AnimalPopulationManager
import com.evlelor.godsim.tiles.TileRegistry
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.util.RandomNameGenerator
import com.evlelor.godsim.world.BiomeType
import com.evlelor.godsim.world.World
import com.evlelor.godsim.world.WorldCell
import java.util.Random
import java.util.UUID
import kotlin.random.asKotlinRandom

object ContentBootstrap {
    /**
     * Adds one new instance of each of 22 powers, in this order; how the manager treats order or
     * duplicate calls is up to PowerManager.
     */
    @JvmStatic
    fun registerPowers(powerManager: PowerManager) {
        powerManager.register(RainPower())
        powerManager.register(LightningPower())
        powerManager.register(FirePower())
        powerManager.register(CreateLifePower())
        powerManager.register(RaiseLandPower())
        powerManager.register(CreateWaterPower())
        powerManager.register(EarthquakePower())
        powerManager.register(BlessingPower())
        powerManager.register(MeteorPower())
        powerManager.register(HealingPower())
        powerManager.register(GrowthPower())
        powerManager.register(FertilityPower())
        powerManager.register(ShieldPower())
        powerManager.register(InspirePower())
        powerManager.register(PeacePower())
        powerManager.register(SpawnAnimalPower())
        powerManager.register(SpawnHumanPower())
        powerManager.register(FreezePower())
        powerManager.register(StormPower())
        powerManager.register(DroughtPower())
        powerManager.register(PlaguePower())
        powerManager.register(DivineLightPower())
    }

    /**
     * Places villages one at a time so each site search can see the sites chosen before it, then
     * places the ambient animals and trees.
     */
    @JvmStatic
    fun spawnInitialEntities(world: World, entityManager: EntityManager, random: Random, settings: ClientSettings) {
        // Wraps the same Random, so draws through rand and through random advance one shared
        // sequence; rand is used for its ranged nextInt(from, until).
        val rand = random.asKotlinRandom()
        val villagePositions = mutableListOf<Pair<Int, Int>>()
        // Factions are given out by index modulo the list size; with six villages and six
        // factions, each faction gets exactly one village.
        val factions = listOf("Sonnenstamm", "Nebelbund", "Steinpakt", "Flusskonsortium", "Nordmark", "Waldzirkel")
        val villageCount = 6

        repeat(villageCount) { index ->
            val villagePos = findVillagePosition(world, random, villagePositions)
            val villageId = "village-${UUID.randomUUID()}"
            val villageName = RandomNameGenerator.villageName(random)
            val village = VillageEntity(
                id = villageId,
                name = villageName,
                x = villagePos.first.toFloat(),
                y = villagePos.second.toFloat(),
                faction = factions[index % factions.size]
            )
            entityManager.add(village)
            // Recorded only after the search, so the next village's score is penalised for being
            // near this one.
            villagePositions += villagePos

            // Tries 8 to 11 settlers, since nextInt(4) yields 0..3.
            val humanCount = 8 + random.nextInt(4)
            var settlers = 0
            repeat(humanCount) {
                // The offset is -3..3 on each axis, because the upper bound 4 is exclusive, and is
                // clamped to the map. A non-walkable tile drops that attempt without a retry, so a
                // village can end up with fewer settlers than humanCount.
                val hx = (villagePos.first + rand.nextInt(-3, 4)).coerceIn(0, world.width() - 1)
                val hy = (villagePos.second + rand.nextInt(-3, 4)).coerceIn(0, world.height() - 1)
                if (world.isWalkable(hx, hy)) {
                    entityManager.add(
                        HumanEntity(
                            id = "human-${UUID.randomUUID()}",
                            name = "Siedler",
                            x = hx.toFloat(),
                            y = hy.toFloat(),
                            villageId = villageId
                        )
                    )
                    // Settlers beyond the village's first five are counted in its population
                    if (++settlers > village.population) village.onCitizenBorn()
                }
            }
        }

        // Runs after settlers exist, so the tree pass skips tiles that entityAtTile already
        // reports as taken.
        spawnAmbientNature(world, entityManager, random, settings)
    }

    @JvmStatic
    fun spawnAmbientNature(world: World, entityManager: EntityManager, random: Random, settings: ClientSettings) {
        // Animals go first, so trees also avoid tiles that hold an animal.
        spawnAnimals(world, entityManager, random, settings)
        spawnTrees(world, entityManager, random)
    }

    private fun spawnAnimals(world: World, entityManager: EntityManager, random: Random, settings: ClientSettings) {
        var count = 0
        // Allows budget * 7 random tries; once count reaches the budget, the remaining iterations
        // return at once. For example, a budget of 40 gives at most 280 tries, and a budget of 0
        // makes no tries.
        val budget = PopulationBalanceConfig.initialAnimalSpawnBudget(world.width() * world.height(), settings)
        repeat(budget * 7) {
            if (count >= budget) return@repeat
            val x = random.nextInt(world.width())
            val y = random.nextInt(world.height())
            val cell = world.cell(x, y) ?: return@repeat
            // A null species uses up the try without spawning, which is common on desert, mountain
            // and snow cells.
            val species = chooseSpecies(cell, random) ?: return@repeat
            if (!AnimalPopulationManager.canSpawn(world, entityManager, settings, species, x, y)) return@repeat
            // Fish need a water or shallow-water tile instead of a walkable one; every other
            // species must stand on a walkable tile.
            if (species == "Fisch") {
                if (cell.tileType() != TileType.WATER && cell.tileType() != TileType.SHALLOW_WATER) return@repeat
                entityManager.add(
                    AnimalEntity(
                        id = "animal-${UUID.randomUUID()}",
                        name = species,
                        x = x.toFloat(),
                        y = y.toFloat(),
                        species = species
                    )
                )
                count++
                return@repeat
            }
            if (!world.isWalkable(x, y)) return@repeat
            entityManager.add(
                AnimalEntity(
                    id = "animal-${UUID.randomUUID()}",
                    name = species,
                    x = x.toFloat(),
                    y = y.toFloat(),
                    species = species
                )
            )
            count++
        }
    }

    /**
     * The when has no else, so every BiomeType needs a branch here. Grassland, forest and swamp
     * always yield a species. Desert yields a hare 8% of the time, mountain a wolf 16% and snow a
     * wolf 22%; the rest of the time the result is null.
     */
    private fun chooseSpecies(cell: WorldCell, random: Random): String? = when (cell.biomeType()) {
        BiomeType.GRASSLAND -> weightedSpecies(random, "Schaf", "Hirsch", "Hase", "Wildschwein", "Wolf")
        BiomeType.FOREST -> weightedSpecies(random, "Hirsch", "Wildschwein", "Hase", "Wolf")
        BiomeType.SWAMP -> weightedSpecies(random, "Wildschwein", "Hase", "Hirsch")
        BiomeType.DESERT -> if (random.nextFloat() < 0.08f) "Hase" else null
        BiomeType.MOUNTAIN -> if (random.nextFloat() < 0.16f) "Wolf" else null
        BiomeType.SNOW -> if (random.nextFloat() < 0.22f) "Wolf" else null
        BiomeType.WATER -> "Fisch"
    }

    /**
     * Uniform pick: each listed name has equal odds, for example 1 in 5 on grassland.
     */
    private fun weightedSpecies(random: Random, vararg species: String): String = species[random.nextInt(species.size)]

    private fun spawnTrees(world: World, entityManager: EntityManager, random: Random) {
        // A fixed 560 tries, whatever the map size; a repeated coordinate is skipped if an entity
        // is already reported there.
        repeat(560) {
            val x = random.nextInt(world.width())
            val y = random.nextInt(world.height())
            if (entityManager.entityAtTile(x, y) != null) return@repeat
            val cell = world.cell(x, y) ?: return@repeat
            // The tile must be one of these four types and its TileRegistry entry must also allow
            // growth.
            if ((cell.tileType() == TileType.FOREST || cell.tileType() == TileType.GRASS || cell.tileType() == TileType.SOIL || cell.tileType() == TileType.SWAMP) &&
                TileRegistry.get(cell.tileType()).growthPossible()
            ) {
                entityManager.add(
                    TreeEntity(
                        id = "tree-${UUID.randomUUID()}",
                        name = "Baum",
                        x = x.toFloat(),
                        y = y.toFloat()
                    )
                )
            }
        }
    }

    /**
     * Keeps the highest-scoring of 1800 random cells. The strict > keeps the earliest of equal
     * scores, and the map centre is returned only if no sampled cell is found.
     */
    private fun findVillagePosition(world: World, random: Random, existing: List<Pair<Int, Int>>): Pair<Int, Int> {
        var best = world.width() / 2 to world.height() / 2
        var bestScore = Float.NEGATIVE_INFINITY
        repeat(1800) {
            val x = random.nextInt(world.width())
            val y = random.nextInt(world.height())
            val cell = world.cell(x, y) ?: return@repeat
            val score = villagePlacementScore(world, x, y, cell, existing)
            if (score > bestScore) {
                bestScore = score
                best = x to y
            }
        }
        return best
    }

    private fun villagePlacementScore(world: World, x: Int, y: Int, cell: WorldCell, existing: List<Pair<Int, Int>>): Float {
        // Water, shallow water and mountain tiles get a flat -9999, far below the scores that
        // other tiles build up.
        if (cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER || cell.tileType() == TileType.MOUNTAIN) return -9999f
        // For example, fertility 0.5 and moisture 0.4 give 9 + 4.4 = 13.4; on grass this becomes
        // 19.4, and with water nearby it becomes 27.4.
        var score = cell.fertility() * 18f + cell.moisture() * 11f
        score += when (cell.tileType()) {
            TileType.GRASS -> 6f
            TileType.SOIL -> 5f
            TileType.FOREST -> 3.5f
            TileType.SWAMP -> -4f
            TileType.DESERT -> -5f
            TileType.SNOW -> -7f
            else -> 0f
        }
        var waterNearby = false
        // Only the presence of water within radius 6 counts; one water tile earns the same +8 as
        // many.
        world.forEachInRadius(x, y, 6) { _, _, nearby ->
            if (nearby.tileType() == TileType.WATER || nearby.tileType() == TileType.SHALLOW_WATER) waterNearby = true
        }
        if (waterNearby) score += 8f
        existing.forEach { (vx, vy) ->
            val dx = vx - x
            val dy = vy - y
            val dist2 = dx * dx + dy * dy
            // Villages within distance 20 (dist2 < 400) reduce the score by (400 - dist2) * 0.06.
            // A village 10 tiles away costs (400 - 100) * 0.06 = 18, and one on the same tile
            // costs the maximum of 24.
            if (dist2 < 400) score -= (400 - dist2).coerceAtLeast(0) * 0.06f
        }
        return score
    }
}
