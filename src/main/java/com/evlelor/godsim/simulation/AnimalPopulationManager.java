/*
 * Decides whether animals of a species may appear or breed at a tile. canSpawn rejects tiles whose
 * biome does not fit the species. It then counts living animals world-wide, in the same biome and
 * within radius 8, and compares them to caps from PopulationBalanceConfig and the client settings.
 * reproductionChanceModifier counts only same-species animals in that radius and lowers the
 * breeding multiplier as they approach the regional cap. Both scan every AnimalEntity on each
 * call.
 */
package com.evlelor.godsim.simulation;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.PopulationBalanceConfig;
import com.evlelor.godsim.entities.AnimalEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.world.BiomeType;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class AnimalPopulationManager {
    private AnimalPopulationManager() {
    }

    /**
     * Returns false for a null cell. The biome of each counted animal is read from its own tile,
     * so animals on a null cell still count globally and locally but not for any biome.
     */
    public static boolean canSpawn(World world, EntityManager entityManager, ClientSettings settings, String species, int x, int y) {
        WorldCell cell = world.cell(x, y);
        if (cell == null) {
            return false;
        }
        BiomeType biome = cell.biomeType();
        if (!speciesMatchesBiome(species, biome)) {
            return false;
        }

        int globalAnimals = 0;
        int biomeAnimals = 0;
        int localAnimals = 0;
        int localSpecies = 0;
        for (AnimalEntity animal : entityManager.byType(AnimalEntity.class)) {
            if (!animal.alive()) {
                continue;
            }
            globalAnimals++;
            WorldCell animalCell = world.cell(animal.tileX(), animal.tileY());
            if (animalCell != null && animalCell.biomeType() == biome) {
                biomeAnimals++;
            }
            float dx = animal.x() - x;
            float dy = animal.y() - y;
            float distSq = dx * dx + dy * dy;
            if (distSq <= 8f * 8f) {
                localAnimals++;
                if (species.equals(animal.speciesId())) {
                    localSpecies++;
                }
            }
        }

        // Example: a 200 by 140 world gives 28000 / 280 = 100, a spawn rate of 50 makes it 50, and
        // peaceful mode makes it 45.
        int globalCap = Math.max(24, (world.width() * world.height()) / 280);
        globalCap = Math.max(24, Math.round(globalCap * (settings.animalSpawnRate / 100f)));
        if (settings.peacefulPopulationMode) {
            globalCap = Math.max(20, Math.round(globalCap * 0.90f));
        }
        int biomeCap = PopulationBalanceConfig.biomeAnimalCap(biome, world.width() * world.height(), settings);
        int regionalCap = PopulationBalanceConfig.regionalAnimalCap(species, biome, settings);

        if (globalAnimals >= globalCap) {
            return false;
        }
        if (biomeAnimals >= biomeCap) {
            return false;
        }
        // Nearby animals of all species may reach twice the regional cap, while the species itself
        // may reach only the cap. With a cap of 4, spawning stops at 8 animals, or at 4 of this
        // species, in range.
        if (localAnimals >= regionalCap * 2) {
            return false;
        }
        return localSpecies < regionalCap;
    }

    public static float reproductionChanceModifier(World world, EntityManager entityManager, ClientSettings settings, String species, int x, int y) {
        WorldCell cell = world.cell(x, y);
        if (cell == null) {
            return 0f;
        }
        BiomeType biome = cell.biomeType();
        // Clamped to at least 1 so the ratio below never divides by zero.
        int regionalCap = Math.max(1, PopulationBalanceConfig.regionalAnimalCap(species, biome, settings));
        int localSpecies = 0;
        for (AnimalEntity animal : entityManager.byType(AnimalEntity.class)) {
            if (!animal.alive() || !species.equals(animal.speciesId())) {
                continue;
            }
            float dx = animal.x() - x;
            float dy = animal.y() - y;
            if (dx * dx + dy * dy <= 8f * 8f) {
                localSpecies++;
            }
        }
        float ratio = (float) localSpecies / (float) regionalCap;
        if (ratio >= 1f) {
            return 0f;
        }
        // Example: a cap of 4 with 2 nearby gives ratio 0.5 and 1 - 0.45 = 0.55. A Wolf in
        // peaceful mode gets 0.55 * 0.82 = 0.451.
        float modifier = Math.max(0.03f, 1f - ratio * 0.90f);
        if (settings.peacefulPopulationMode && "Wolf".equals(species)) {
            modifier *= 0.82f;
        }
        return modifier;
    }

    /**
     * Unlisted species use the default branch, which allows any biome except desert, mountain and
     * water.
     */
    private static boolean speciesMatchesBiome(String species, BiomeType biome) {
        return switch (species) {
            case "Hase", "Hirsch", "Wildschwein", "Schaf" -> biome == BiomeType.GRASSLAND || biome == BiomeType.FOREST || biome == BiomeType.SWAMP;
            case "Wolf" -> biome == BiomeType.FOREST || biome == BiomeType.GRASSLAND || biome == BiomeType.SNOW || biome == BiomeType.MOUNTAIN;
            case "Fisch" -> biome == BiomeType.WATER;
            default -> biome != BiomeType.DESERT && biome != BiomeType.MOUNTAIN && biome != BiomeType.WATER;
        };
    }
}
