/*
 * Turns the player's percentage settings into population tuning values. reproductionRate and
 * animalSpawnRate are divided by 100 and clamped into fixed factor ranges. Those factors then
 * scale base birth chances, cooldowns, the initial spawn budget, and the per-biome and regional
 * animal caps. Peaceful population mode further damps predator breeding and the regional "Wolf"
 * cap. Every method is static and reads the given ClientSettings on each call.
 */
package com.evlelor.godsim.config;

import com.evlelor.godsim.world.BiomeType;

public final class PopulationBalanceConfig {
    public static final float HUMAN_REPRODUCTION_CHANCE = 0.32f;
    public static final int HUMAN_BIRTH_COOLDOWN_TICKS = 540;

    public static final int TILES_PER_INITIAL_ANIMAL = 340;
    public static final int MIN_INITIAL_ANIMALS = 12;
    public static final int MAX_INITIAL_ANIMALS = 320;
    public static final int TILES_PER_BIOME_ANIMAL = 280;
    public static final int MIN_BIOME_ANIMAL_CAP = 6;

    public static final float PREY_REPRODUCTION_RATE = 0.22f;
    public static final float PREDATOR_REPRODUCTION_RATE = 0.12f;
    public static final int PREY_REPRODUCTION_COOLDOWN = 360;
    public static final int PREDATOR_REPRODUCTION_COOLDOWN = 520;
    public static final int MIN_REPRODUCTION_COOLDOWN = 120;

    private PopulationBalanceConfig() {
    }

    public static float humanReproductionChance(ClientSettings settings) {
        return clamp(HUMAN_REPRODUCTION_CHANCE * reproductionFactor(settings), 0.05f, 0.9f);
    }

    /**
     * Dividing by the factor shortens the cooldown as reproduction rises: 540 ticks become 1080 at
     * factor 0.5 and 360 at factor 1.5.
     */
    public static int humanBirthCooldownTicks(ClientSettings settings) {
        return Math.round(HUMAN_BIRTH_COOLDOWN_TICKS / reproductionFactor(settings));
    }

    /**
     * Gives one animal per 340 tiles, clamped to 12..320. A 65536-tile world at spawn rate 100
     * yields round(192.75) = 193. At rate 175 it yields 337, which is cut to 320.
     */
    public static int initialAnimalSpawnBudget(int worldArea, ClientSettings settings) {
        int budget = Math.round(worldArea / (float) TILES_PER_INITIAL_ANIMAL * spawnFactor(settings));
        return Math.max(MIN_INITIAL_ANIMALS, Math.min(MAX_INITIAL_ANIMALS, budget));
    }

    public static int biomeAnimalCap(BiomeType biome, int worldArea, ClientSettings settings) {
        // The switch expression has no default, so it must name every BiomeType constant; a new
        // biome needs a share here before this compiles.
        float share = switch (biome) {
            case GRASSLAND -> 0.45f;
            case FOREST -> 0.40f;
            case WATER -> 0.25f;
            case SWAMP -> 0.18f;
            case MOUNTAIN, SNOW -> 0.10f;
            case DESERT -> 0.04f;
        };
        // Example: 65536 tiles at rate 100 give 234.06 units, so grassland gets 105 and desert 9.
        // Small worlds are lifted to the floor of 6.
        int cap = Math.round(worldArea / (float) TILES_PER_BIOME_ANIMAL * share * spawnFactor(settings));
        return Math.max(MIN_BIOME_ANIMAL_CAP, cap);
    }

    public static int regionalAnimalCap(String species, BiomeType biome, ClientSettings settings) {
        float cap = switch (species) {
            case "Hase", "Fisch" -> 6f;
            case "Schaf" -> 5f;
            case "Wolf" -> 2f;
            default -> 4f;
        };
        // Biomes other than grassland, forest and water get 70 percent of the species cap. A
        // "Wolf" in desert at rate 100 with peaceful mode gives 2 × 0.7 × 0.75 = 1.05, which
        // rounds to 1.
        if (biome != BiomeType.GRASSLAND && biome != BiomeType.FOREST && biome != BiomeType.WATER) {
            cap *= 0.7f;
        }
        cap *= spawnFactor(settings);
        if (settings.peacefulPopulationMode && "Wolf".equals(species)) {
            cap *= 0.75f;
        }
        return Math.max(1, Math.round(cap));
    }

    public static float animalReproductionRate(boolean predator, ClientSettings settings) {
        float rate = (predator ? PREDATOR_REPRODUCTION_RATE : PREY_REPRODUCTION_RATE) * reproductionFactor(settings);
        if (predator && settings.peacefulPopulationMode) {
            rate *= 0.8f;
        }
        return clamp(rate, 0.02f, 0.6f);
    }

    public static int reproductionCooldown(boolean predator, String species, ClientSettings settings) {
        int speciesSeed = Math.abs(species.hashCode());
        float cooldown = predator
                ? PREDATOR_REPRODUCTION_COOLDOWN + speciesSeed % 241
                : PREY_REPRODUCTION_COOLDOWN + speciesSeed % 201;
        // The species name's hash adds a fixed offset per species. Example: a predator with offset
        // 100 at reproduction rate 150 gets (520 + 100) / 1.5 = 413.3 ticks. With peaceful mode
        // that becomes 475.3, rounded to 475. No result falls below 120.
        cooldown /= reproductionFactor(settings);
        if (predator && settings.peacefulPopulationMode) {
            cooldown *= 1.15f;
        }
        return Math.max(MIN_REPRODUCTION_COOLDOWN, Math.round(cooldown));
    }

    private static float reproductionFactor(ClientSettings settings) {
        return clamp(settings.reproductionRate / 100f, 0.5f, 1.5f);
    }

    private static float spawnFactor(ClientSettings settings) {
        return clamp(settings.animalSpawnRate / 100f, 0.25f, 1.75f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
