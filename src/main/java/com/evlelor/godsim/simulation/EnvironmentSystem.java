/*
 * Runs one environment step over every cell in row order: weather moisture, fire burn-down and
 * spread, moisture and tile changes around water, weather-driven biome shifts, and regrowth with
 * fertility drift. Fire spread into neighbours is collected as FireDelta entries and ignited only
 * after the scan, so fire lit this step cannot burn or spread again in the same step. A FireBudget
 * shared by the whole pass caps neighbour spread attempts per update.
 */
package com.evlelor.godsim.simulation;

import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.BiomeType;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

import java.util.ArrayList;
import java.util.List;

public final class EnvironmentSystem {
    private static final float MIN_FIRE_TO_SPREAD = 0.20f;
    private static final float MAX_SPREAD_CHANCE = 0.17f;

    private static final class FireDelta {
        private final int x;
        private final int y;
        private final float amount;

        private FireDelta(int x, int y, float amount) {
            this.x = x;
            this.y = y;
            this.amount = amount;
        }
    }

    private static final class FireBudget {
        private int remaining;

        private FireBudget(int remaining) {
            this.remaining = Math.max(0, remaining);
        }

        private boolean consume() {
            if (remaining <= 0) {
                return false;
            }
            remaining--;
            return true;
        }
    }

    public void update(SimulationContext context) {
        World world = context.world();
        List<FireDelta> pendingFire = new ArrayList<>();
        // Example: a 200 by 140 world allows 28000 / 220 = 127 spread attempts per update, and
        // never fewer than 20.
        int spreadCap = Math.max(20, (world.width() * world.height()) / 220);
        FireBudget fireBudget = new FireBudget(spreadCap);
        for (int y = 0; y < world.height(); y++) {
            for (int x = 0; x < world.width(); x++) {
                WorldCell cell = world.cell(x, y);
                if (cell == null) {
                    continue;
                }
                updateMoisture(cell, context);
                updateFire(world, x, y, cell, context, pendingFire, fireBudget);
                updateWaterSpread(world, x, y, cell);
                updateBiomeDynamics(cell, context);
                updateRegrowth(cell, context);
            }
        }
        for (FireDelta delta : pendingFire) {
            WorldCell cell = world.cell(delta.x, delta.y);
            // The tile is checked again because the target may have burned out to BURNT during the
            // scan. Several deltas for the same cell each ignite it.
            if (cell != null && isCombustible(cell.tileType())) {
                cell.ignite(delta.amount);
            }
        }
    }

    private void updateMoisture(WorldCell cell, SimulationContext context) {
        float rain = context.weatherSystem().rainFactor();
        float drought = context.weatherSystem().droughtFactor();
        if (rain > 0f) {
            cell.setMoisture(cell.moisture() + 0.010f * rain);
        }
        if (drought > 0f) {
            cell.setMoisture(cell.moisture() - 0.012f * drought);
        }
        // Water, shallow water and swamp are reset to full moisture after the weather change, so
        // weather has no lasting effect on them.
        if (cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER || cell.tileType() == TileType.SWAMP) {
            cell.setMoisture(1f);
        }
    }

    private void updateFire(World world, int x, int y, WorldCell cell, SimulationContext context, List<FireDelta> pendingFire, FireBudget fireBudget) {
        if (cell.fire() <= 0f) {
            return;
        }

        // Example: no rain and moisture 0.5 give 0.032 + 0.0085 = 0.0405 per step, plus 0.02 on
        // snow.
        float extinguish = 0.032f + 0.040f * context.weatherSystem().rainFactor() + 0.017f * cell.moisture();
        if (cell.tileType() == TileType.SNOW) {
            extinguish += 0.02f;
        }
        if (cell.tileType() == TileType.BURNT || cell.tileType() == TileType.RUIN || cell.tileType() == TileType.SOIL) {
            extinguish += 0.015f;
        }
        cell.coolDown(extinguish);
        cell.setMoisture(cell.moisture() - 0.015f);
        cell.setFertility(cell.fertility() - 0.003f);

        // Hohe Brandintensitaet verbrennt Vegetation stabil in Asche.
        if (cell.fire() > 0.64f && (cell.tileType() == TileType.FOREST || cell.tileType() == TileType.GRASS || cell.tileType() == TileType.SWAMP)
            && context.random().nextFloat() < 0.028f) {
            // BURNT is not combustible, so this cell can no longer be a spread target. The extra
            // 0.55 cool-down weakens the fire before the spread threshold is checked.
            cell.setTileType(TileType.BURNT);
            cell.coolDown(0.55f);
        }

        // Begrenztes Spillover auf Nachbarn nur bei ausreichender Brandstaerke.
        if (cell.fire() < MIN_FIRE_TO_SPREAD) {
            return;
        }
        // Maps fire from the 0.20 threshold up to 1.0 onto 0 to 1, so a fire of 0.6 gives 0.5.
        // With moisture 0.3 and no rain, the chance is 0.01 + 0.045 + 0.056 = 0.111, below the
        // 0.17 cap.
        float intensity = Math.max(0f, Math.min(1f, (cell.fire() - MIN_FIRE_TO_SPREAD) / (1f - MIN_FIRE_TO_SPREAD)));
        float spreadChance = 0.010f + 0.090f * intensity + 0.080f * (1f - cell.moisture()) - 0.080f * context.weatherSystem().rainFactor();
        if (cell.tileType() == TileType.SWAMP) {
            spreadChance -= 0.03f;
        }
        spreadChance = Math.max(0f, Math.min(MAX_SPREAD_CHANCE, spreadChance));
        if (spreadChance <= 0f || fireBudget.remaining <= 0) {
            return;
        }

        // Copied into a new local because spreadChance is reassigned above, and a lambda may only
        // capture effectively final variables.
        float spreadChanceFinal = spreadChance;
        world.forEachNeighbor4(x, y, (nx, ny, neighbor) -> {
            if (neighbor.fire() > MIN_FIRE_TO_SPREAD || !isCombustible(neighbor.tileType())) {
                return;
            }
            // The budget is spent for each eligible neighbour before the random roll, so failed
            // rolls also use it up.
            if (!fireBudget.consume()) {
                return;
            }
            if (context.random().nextFloat() < spreadChanceFinal) {
                float igniteAmount = 0.090f + 0.120f * intensity + context.random().nextFloat() * 0.030f;
                pendingFire.add(new FireDelta(nx, ny, igniteAmount));
            }
        });
    }

    private void updateWaterSpread(World world, int x, int y, WorldCell cell) {
        if (cell.tileType() != TileType.WATER && cell.tileType() != TileType.SHALLOW_WATER) {
            return;
        }

        // Changes hit neighbours immediately. A cell touching several water cells gains 0.012
        // moisture from each, and cells later in the scan already see the new tile types.
        world.forEachNeighbor4(x, y, (nx, ny, neighbor) -> {
            neighbor.setMoisture(neighbor.moisture() + 0.012f);
            if (neighbor.tileType() == TileType.DESERT && neighbor.moisture() > 0.46f) {
                neighbor.setTileType(TileType.SOIL);
                neighbor.setBiomeType(BiomeType.GRASSLAND);
            }
            if (neighbor.tileType() == TileType.GRASS && neighbor.moisture() > 0.82f) {
                neighbor.setTileType(TileType.SWAMP);
                neighbor.setBiomeType(BiomeType.SWAMP);
            }
        });
    }

    private void updateBiomeDynamics(WorldCell cell, SimulationContext context) {
        // Snow melts only during DROUGHT weather, with a 0.8% chance per step. Swamps below 0.45
        // moisture dry out at 0.5% per step.
        if (cell.tileType() == TileType.SNOW && context.weatherSystem().weather() == WeatherType.DROUGHT && context.random().nextFloat() < 0.008f) {
            cell.setTileType(TileType.SOIL);
            cell.setBiomeType(BiomeType.GRASSLAND);
        }
        if (cell.tileType() == TileType.SWAMP && cell.moisture() < 0.45f && context.random().nextFloat() < 0.005f) {
            cell.setTileType(TileType.SOIL);
            cell.setBiomeType(BiomeType.GRASSLAND);
        }
    }

    private void updateRegrowth(WorldCell cell, SimulationContext context) {
        float fertilityDrift;
        // A burnt cell can become soil and then, in the same call, grass or swamp, because the
        // second check reads the updated tile.
        if (cell.tileType() == TileType.BURNT && cell.moisture() > 0.32f && context.random().nextFloat() < 0.0035f) {
            cell.setTileType(TileType.SOIL);
        }
        if (cell.tileType() == TileType.SOIL && cell.fertility() > 0.46f && context.random().nextFloat() < 0.0030f) {
            cell.setTileType(cell.moisture() > 0.80f ? TileType.SWAMP : TileType.GRASS);
        }
        // This switch over the enum has no default, so adding a BiomeType constant needs a new
        // case here or the code will not compile.
        fertilityDrift = switch (cell.biomeType()) {
            case FOREST, SWAMP -> 0.0012f;
            case GRASSLAND -> 0.0008f;
            case WATER -> 0.0004f;
            case DESERT -> 0.0002f;
            case SNOW, MOUNTAIN -> 0.0001f;
        };
        cell.setFertility(cell.fertility() + fertilityDrift);
    }

    private boolean isCombustible(TileType tileType) {
        return tileType == TileType.FOREST
            || tileType == TileType.GRASS
            || tileType == TileType.SOIL
            || tileType == TileType.SWAMP;
    }
}
