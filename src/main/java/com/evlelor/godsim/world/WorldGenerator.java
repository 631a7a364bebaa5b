/*
 * Builds a seeded tile world in ordered passes over shared WorldCell objects. A first sweep
 * samples four layered-noise fields per cell (elevation, moisture, temperature, fertility), keeps
 * them in flat row-major arrays, and classifies each cell into a biome and a tile. Rivers are then
 * carved downhill from high ground, shorelines and regions are reclassified, and special sites are
 * stamped last. Each pass reads the edits of the passes before it, for example water adjacency
 * after rivers exist. Each pass that uses randomness builds its own Random from the seed XORed
 * with a distinct constant.
 */
package com.evlelor.godsim.world;

import com.evlelor.godsim.rendering.TileVisualResolver;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.util.NoiseUtil;

import java.util.Random;

public final class WorldGenerator {
    private final long seed;

    public WorldGenerator(long seed) {
        this.seed = seed;
    }

    /**
     * Runs the sweep, then the passes in a fixed order. Rivers come before shorelines and regions
     * so that their water counts for adjacency. Special sites come last so that no later pass
     * overwrites them.
     */
    public World generate(int width, int height) {
        World world = new World(width, height);
        // The raw fields are kept because later passes classify from the noise values rather than
        // the clamped, biome-scaled values stored in cells.
        float[] elevationMap = new float[width * height];
        float[] moistureMap = new float[width * height];
        float[] temperatureMap = new float[width * height];
        float[] fertilityMap = new float[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float e = NoiseUtil.layeredNoise(x, y, seed);
                // Shifting both the coordinates and the seed makes each field independent of
                // elevation.
                float m = NoiseUtil.layeredNoise(x + 2000f, y - 900f, seed + 31L);
                float t = NoiseUtil.layeredNoise(x - 1700f, y + 1400f, seed + 71L);
                // Fertility is rescaled, so a noise value of 0.5 gives 0.2 + 0.4 = 0.6 before any
                // biome multiplier.
                float fertility = 0.2f + 0.8f * NoiseUtil.layeredNoise(x - 3000f, y + 1200f, seed + 91L);

                int index = index(width, x, y);
                elevationMap[index] = e;
                moistureMap[index] = m;
                temperatureMap[index] = t;
                fertilityMap[index] = fertility;

                BiomeType biome;
                TileType tile;
                float waterDepth = 0f;

                // Branch order decides overlaps. Water and high peaks win first, and swamp is
                // tested before cold snow, so a wet, cold lowland becomes swamp.
                if (e < 0.28f) {
                    biome = BiomeType.WATER;
                    tile = e < 0.22f ? TileType.WATER : TileType.SHALLOW_WATER;
                    // Deeper for lower elevation: e = 0.1 gives 0.35 + 0.18 * 2 = 0.71.
                    waterDepth = 0.35f + (0.28f - e) * 2.0f;
                    fertility *= 0.3f;
                } else if (e > 0.76f) {
                    if (t < 0.34f) {
                        biome = BiomeType.SNOW;
                        tile = TileType.SNOW;
                        fertility *= 0.3f;
                    } else {
                        biome = BiomeType.MOUNTAIN;
                        tile = TileType.MOUNTAIN;
                        fertility *= 0.2f;
                    }
                } else if (m > 0.78f && e < 0.48f) {
                    biome = BiomeType.SWAMP;
                    tile = TileType.SWAMP;
                    fertility *= 1.15f;
                } else if (t < 0.22f && m > 0.38f) {
                    biome = BiomeType.SNOW;
                    tile = TileType.SNOW;
                    fertility *= 0.55f;
                } else if (m < 0.24f) {
                    biome = BiomeType.DESERT;
                    tile = TileType.DESERT;
                    fertility *= 0.25f;
                } else if (m > 0.62f) {
                    biome = BiomeType.FOREST;
                    tile = TileType.FOREST;
                    fertility *= 1.1f;
                } else {
                    biome = BiomeType.GRASSLAND;
                    tile = TileType.GRASS;
                }

                // The variant comes from the raw float bits of a weighted mix of the cell's
                // values, reduced modulo 13, so equal inputs always give the same variant.
                int variant = Math.abs(Float.floatToIntBits(e * 31f + m * 17f + fertility * 7f + t * 9f)) % 13;
                // Multipliers can push fertility past 1: 0.95 * 1.15 = 1.09 is clamped to 1.
                world.setCell(x, y, new WorldCell(tile, biome, clamp01(fertility), clamp01(m), clamp01(waterDepth), variant));
            }
        }

        carveRivers(world, width, height, elevationMap);
        softenShorelines(world, width, height, elevationMap);
        enrichRegions(world, width, height, moistureMap, temperatureMap, fertilityMap);
        placeSpecialSites(world);
        return world;
    }

    /**
     * Draws 7 holy-site and then 12 ruin positions. Rejected draws are not retried, and repeated
     * picks are possible, so those counts are upper bounds. Ruins only replace grass or soil, so
     * they never overwrite a holy site.
     */
    private void placeSpecialSites(World world) {
        Random random = new Random(seed ^ 0xFEEDBEEFL);
        int holySites = 7;
        int ruins = 12;
        for (int i = 0; i < holySites; i++) {
            int x = random.nextInt(world.width());
            int y = random.nextInt(world.height());
            WorldCell cell = world.cell(x, y);
            if (cell == null || TileVisualResolver.isWater(cell.tileType()) || cell.tileType() == TileType.MOUNTAIN) continue;
            cell.setTileType(TileType.HOLY_SITE);
            // Holy sites get a fertility floor of 0.72 and keep any higher value.
            cell.setFertility(Math.max(0.72f, cell.fertility()));
        }
        for (int i = 0; i < ruins; i++) {
            int x = random.nextInt(world.width());
            int y = random.nextInt(world.height());
            WorldCell cell = world.cell(x, y);
            if (cell == null || !(cell.tileType() == TileType.GRASS || cell.tileType() == TileType.SOIL)) continue;
            cell.setTileType(TileType.RUIN);
        }
    }

    private float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void carveRivers(World world, int width, int height, float[] elevationMap) {
        Random random = new Random(seed ^ 0x51A7BEEFL);
        // One river per 2600 cells with a floor of 8: a 200x200 map gives 40000 / 2600 = 15
        // rivers.
        int riverCount = Math.max(8, (width * height) / 2600);
        for (int i = 0; i < riverCount; i++) {
            int[] source = findRiverSource(world, width, height, elevationMap, random);
            // A null source means no sampled cell qualified, and that river is skipped.
            if (source == null) continue;
            carveRiverPath(world, width, height, elevationMap, random, source[0], source[1]);
        }
    }

    /**
     * Samples 260 random cells and keeps the highest score above 0.72. Land must have elevation of
     * at least 0.68. Mountain or snow adds 0.08, and touching water subtracts 0.18. Elevation 0.7
     * on grass beside water scores 0.52 and is rejected, while 0.7 on mountain scores 0.78 and is
     * accepted.
     */
    private int[] findRiverSource(World world, int width, int height, float[] elevationMap, Random random) {
        int bestX = -1;
        int bestY = -1;
        float bestScore = 0.72f;
        for (int i = 0; i < 260; i++) {
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            WorldCell cell = world.cell(x, y);
            if (cell == null || TileVisualResolver.isWater(cell.tileType())) continue;
            float elevation = elevationMap[index(width, x, y)];
            if (elevation < 0.68f) continue;
            float score = elevation;
            if (cell.biomeType() == BiomeType.MOUNTAIN || cell.biomeType() == BiomeType.SNOW) {
                score += 0.08f;
            }
            if (adjacentToWater(world, x, y)) {
                score -= 0.18f;
            }
            if (score > bestScore) {
                bestScore = score;
                bestX = x;
                bestY = y;
            }
        }
        return bestX >= 0 ? new int[] { bestX, bestY } : null;
    }

    /**
     * Walks to the lowest-scoring of the eight neighbours for at most width + height steps. It
     * stops out of bounds, on a null cell, when no neighbour exists, or at water after step 2.
     */
    private void carveRiverPath(World world, int width, int height, float[] elevationMap, Random random, int startX, int startY) {
        int x = startX;
        int y = startY;
        // Visited marks are kept per river and only add a penalty, so loops are discouraged rather
        // than forbidden.
        boolean[] visited = new boolean[width * height];
        for (int step = 0; step < width + height; step++) {
            if (!world.inBounds(x, y)) return;
            WorldCell cell = world.cell(x, y);
            if (cell == null) return;
            visited[index(width, x, y)] = true;
            // Requiring step > 2 guarantees a few carved tiles before a mouth, even when the
            // source lies near water.
            if (step > 2 && adjacentToWater(world, x, y)) {
                carveRiverTile(cell, step, random, true);
                moistenAround(world, x, y, 1);
                return;
            }
            carveRiverTile(cell, step, random, false);
            // The first 8 steps near the source moisten a wider radius of 2.
            moistenAround(world, x, y, step < 8 ? 2 : 1);

            int bestX = x;
            int bestY = y;
            float bestScore = Float.MAX_VALUE;
            for (int oy = -1; oy <= 1; oy++) {
                for (int ox = -1; ox <= 1; ox++) {
                    if (ox == 0 && oy == 0) continue;
                    int nx = x + ox;
                    int ny = y + oy;
                    if (!world.inBounds(nx, ny)) continue;
                    int idx = index(width, nx, ny);
                    WorldCell neighbor = world.cell(nx, ny);
                    if (neighbor == null) continue;
                    float score = elevationMap[idx];
                    // A water neighbour gets a 0.22 bonus, pulling the river toward existing
                    // water.
                    score -= TileVisualResolver.isWater(neighbor.tileType()) ? 0.22f : 0f;
                    score += visited[idx] ? 0.35f : 0f;
                    // Diagonals cost 0.015 extra so orthogonal moves win ties, and the jitter of
                    // up to 0.02 breaks even ground.
                    score += (Math.abs(ox) + Math.abs(oy)) == 2 ? 0.015f : 0f;
                    score += random.nextFloat() * 0.02f;
                    if (score < bestScore) {
                        bestScore = score;
                        bestX = nx;
                        bestY = ny;
                    }
                }
            }
            // With bestScore starting at Float.MAX_VALUE, any valid neighbour wins, so this only
            // triggers when every neighbour is out of bounds or null.
            if (bestX == x && bestY == y) return;
            x = bestX;
            y = bestY;
        }
    }

    /**
     * Depth and moisture are only ever raised through max. Mouths become deep WATER, and tiles
     * past step 10 have a 20% chance of deep water.
     */
    private void carveRiverTile(WorldCell cell, int step, Random random, boolean mouth) {
        cell.setBiomeType(BiomeType.WATER);
        cell.setMoisture(Math.max(cell.moisture(), 0.92f));
        cell.setWaterDepth(Math.max(cell.waterDepth(), mouth ? 0.58f : 0.36f));
        if (mouth || step > 10 && random.nextFloat() < 0.2f) {
            cell.setTileType(TileType.WATER);
        } else {
            cell.setTileType(TileType.SHALLOW_WATER);
        }
    }

    /**
     * Raises moisture and fertility to at least 0.62 and 0.48 within the radius, and turns desert
     * there into soil grassland.
     */
    private void moistenAround(World world, int centerX, int centerY, int radius) {
        world.forEachInRadius(centerX, centerY, radius, (x, y, cell) -> {
            if (cell == null) return;
            cell.setMoisture(Math.max(cell.moisture(), 0.62f));
            cell.setFertility(Math.max(cell.fertility(), 0.48f));
            if (!TileVisualResolver.isWater(cell.tileType()) && cell.tileType() == TileType.DESERT) {
                cell.setTileType(TileType.SOIL);
                cell.setBiomeType(BiomeType.GRASSLAND);
            }
        });
    }

    /**
     * Acts only on cells with 4-neighbour water. Water above elevation 0.22, which includes rivers
     * carved on high land, becomes shallow with depth of at least 0.22. Grass, forest or desert
     * land below elevation 0.38 becomes soil.
     */
    private void softenShorelines(World world, int width, int height, float[] elevationMap) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                WorldCell cell = world.cell(x, y);
                if (cell == null) continue;
                boolean adjacentWater = adjacentToWater(world, x, y);
                if (!adjacentWater) continue;
                float elevation = elevationMap[index(width, x, y)];
                if (TileVisualResolver.isWater(cell.tileType()) && elevation > 0.22f) {
                    cell.setTileType(TileType.SHALLOW_WATER);
                    cell.setWaterDepth(Math.max(0.22f, cell.waterDepth()));
                    continue;
                }
                if (!TileVisualResolver.isWater(cell.tileType()) && elevation < 0.38f) {
                    if (cell.tileType() == TileType.GRASS || cell.tileType() == TileType.FOREST || cell.tileType() == TileType.DESERT) {
                        cell.setTileType(TileType.SOIL);
                        cell.setBiomeType(BiomeType.GRASSLAND);
                    }
                    cell.setMoisture(Math.max(cell.moisture(), 0.54f));
                }
            }
        }
    }

    /**
     * Rules run in sequence on the same cell, so soil can become grass and then forest in one
     * visit. The snow rule needs temperature < 0.22 while the forest rule needs > 0.28, so that
     * chain stops at forest.
     */
    private void enrichRegions(World world, int width, int height, float[] moistureMap, float[] temperatureMap, float[] fertilityMap) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                WorldCell cell = world.cell(x, y);
                if (cell == null || TileVisualResolver.isWater(cell.tileType())) continue;
                int index = index(width, x, y);
                float moisture = moistureMap[index];
                float temperature = temperatureMap[index];
                float fertility = fertilityMap[index];
                boolean nearWater = adjacentToWater(world, x, y);
                if (cell.tileType() == TileType.SOIL && fertility > 0.68f && moisture > 0.52f && !nearWater) {
                    cell.setTileType(TileType.GRASS);
                    cell.setBiomeType(BiomeType.GRASSLAND);
                }
                if (cell.tileType() == TileType.GRASS && moisture > 0.66f && fertility > 0.62f && temperature > 0.28f) {
                    cell.setTileType(TileType.FOREST);
                    cell.setBiomeType(BiomeType.FOREST);
                }
                if (cell.tileType() == TileType.FOREST && temperature < 0.22f) {
                    cell.setTileType(TileType.SNOW);
                    cell.setBiomeType(BiomeType.SNOW);
                }
                if (cell.tileType() == TileType.SOIL && moisture > 0.74f && temperature > 0.38f) {
                    cell.setTileType(TileType.SWAMP);
                    cell.setBiomeType(BiomeType.SWAMP);
                }
            }
        }
    }

    /**
     * A one-element array lets the lambda record a hit. Only the four orthogonal neighbours count.
     */
    private boolean adjacentToWater(World world, int x, int y) {
        boolean[] found = new boolean[] { false };
        world.forEachNeighbor4(x, y, (nx, ny, cell) -> {
            if (cell != null && TileVisualResolver.isWater(cell.tileType())) {
                found[0] = true;
            }
        });
        return found[0];
    }

    /**
     * Row-major layout, matching the flat noise arrays.
     */
    private int index(int width, int x, int y) {
        return y * width + x;
    }
}
