/*
 * Derives repeatable visual choices for world tiles from a cell's type, biome and variation and
 * from tile coordinates: texture keys, up to three decoration keys, forest patch membership and a
 * coastline strength. Every choice comes from the private coordinate hash, so the same tile gets
 * the same result every frame and nothing is stored; only water textures also depend on the tick.
 * VegetationRenderer calls the decoration-key methods for each visible tile and treats a null key
 * as nothing to draw.
 */
package com.evlelor.godsim.rendering;

import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class TileVisualResolver {
    private static final int VARIANT_COUNT = 5;

    private TileVisualResolver() {
    }

    /**
     * floorMod keeps the variant in 0..4 even for a negative variation, e.g. variation -1 gives
     * variant 4 and key tile_grass_4 for a GRASS cell.
     */
    public static String tileTextureKey(WorldCell cell, long tick) {
        TileType tileType = cell.tileType();
        int baseVariant = Math.floorMod(cell.variation(), VARIANT_COUNT);
        if (tileType == TileType.WATER || tileType == TileType.SHALLOW_WATER) {
            // Water steps to the next variant every 7 ticks, starting from the cell's own variant
            // so neighbouring water tiles stay out of step: base 3 at tick 14 gives (3 + 2) mod 5
            // = 0.
            int animated = Math.floorMod(baseVariant + (int) (tick / 7L), VARIANT_COUNT);
            return "tile_" + tileType.name().toLowerCase() + "_" + animated;
        }
        return "tile_" + tileType.name().toLowerCase() + "_" + baseVariant;
    }

    /**
     * Picks a detail overlay by tile type; the first modulus that divides the signal wins, so a
     * GRASS signal divisible by both 19 and 41 yields a flower, not a tuft, and smaller moduli
     * mean more frequent decorations.
     */
    public static String decorationKey(WorldCell cell, int tileX, int tileY) {
        int signal = hash(tileX, tileY, cell.variation());
        return switch (cell.tileType()) {
            case FOREST -> signal % 23 == 0 ? "deco_forest_shrub" : (signal % 41 == 0 ? "deco_grass_tuft" : null);
            case MOUNTAIN -> signal % 21 == 0 ? "deco_mountain_stone" : (signal % 47 == 0 ? "deco_mountain_peak" : null);
            case DESERT -> signal % 17 == 0 ? "deco_desert_rock" : null;
            case SWAMP -> signal % 13 == 0 ? "deco_swamp_reed" : (signal % 29 == 0 ? "deco_swamp_lily" : null);
            case GRASS -> signal % 19 == 0 ? "deco_grass_flower" : (signal % 27 == 0 ? "deco_grass_bush" : (signal % 41 == 0 ? "deco_grass_tuft" : null));
            case SNOW -> signal % 27 == 0 ? "deco_snow_crystal" : null;
            case RUIN -> signal % 9 == 0 ? "deco_ruin_rubble" : (signal % 23 == 0 ? "deco_ruin_pillar" : null);
            case HOLY_SITE -> signal % 2 == 0 ? "deco_holy_sigil" : (signal % 7 == 0 ? "deco_holy_banner" : null);
            default -> null;
        };
    }

    public static String secondaryDecorationKey(WorldCell cell, int tileX, int tileY) {
        // Scaling and offsetting the inputs gives a different signal than decorationKey for the
        // same tile, so this layer does not repeat the first layer's picks; the switch runs on
        // biome, not tile type.
        int signal = hash(tileX * 3 + 7, tileY * 5 + 11, cell.variation() + 17);
        return switch (cell.biomeType()) {
            case FOREST -> signal % 5 == 0 ? "deco_bush" : (signal % 9 == 0 ? "deco_grass_tuft" : null);
            case GRASSLAND -> signal % 7 == 0 ? "deco_grass_tuft" : null;
            case SWAMP -> signal % 6 == 0 ? "deco_swamp_reed" : null;
            case MOUNTAIN -> signal % 13 == 0 ? "deco_mountain_stone" : null;
            case DESERT -> signal % 17 == 0 ? "deco_desert_rock" : null;
            case WATER -> signal % 6 == 0 ? "deco_water_ripple" : null;
            case SNOW -> signal % 11 == 0 ? "deco_snow_crystal" : null;
        };
    }

    public static String vegetationDecorationKey(WorldCell cell, int tileX, int tileY) {
        int signal = hash(tileX, tileY, cell.variation());
        int density = signal % 100;
        // Water tiles get a ripple or nothing whatever their biome, so no trees are placed on
        // water.
        if (cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER) {
            return density < 22 ? "deco_water_ripple" : null;
        }
        return switch (cell.biomeType()) {
            case FOREST -> {
                // Forest bands: density 0..77 is a tree (pink or purple inside a magic patch,
                // otherwise green below 28 and dark from 28), 78..89 a bush, 90..99 nothing; e.g.
                // density 50 outside a patch gives deco_tree_dark.
                if (density < 78) {
                    if (isMagicForestPatch(tileX, tileY)) {
                        yield (signal & 1) == 0 ? "deco_tree_pink" : "deco_tree_purple";
                    }
                    yield density < 28 ? "deco_tree_green" : "deco_tree_dark";
                }
                yield density < 90 ? "deco_bush" : null;
            }
            case GRASSLAND -> {
                if (density < 17) {
                    yield density < 9 ? "deco_tree_green" : "deco_tree_dark";
                }
                yield density < 42 ? "deco_bush" : null;
            }
            case SWAMP -> density < 22 ? "deco_tree_dead" : (density < 49 ? "deco_bush" : null);
            case MOUNTAIN -> density < 7 ? "deco_tree_dead" : null;
            case DESERT -> density < 5 ? "deco_tree_dead" : null;
            case WATER -> density < 22 ? "deco_water_ripple" : null;
            case SNOW -> density < 4 ? "deco_tree_dead" : null;
        };
    }

    public static boolean isMagicForestPatch(int tileX, int tileY) {
        // Integer division groups tiles into 5 by 5 blocks that share one hash, so a whole block
        // is magic or not and patches appear as clusters.
        int macro = hash(tileX / 5, tileY / 5, 17);
        return macro % 6 == 0;
    }

    public static int visualSignal(int x, int y, int variation) {
        return hash(x, y, variation);
    }

    /**
     * Counts the eight surrounding cells whose water status differs from the centre's, skipping
     * null neighbours, and scales the count to a strength from 0 to 0.48; the world must be
     * non-null.
     */
    public static float coastStrength(World world, int x, int y, WorldCell centerCell) {
        if (centerCell == null) {
            return 0f;
        }
        int oppositeTypeNeighbors = 0;
        boolean centerIsWater = isWater(centerCell.tileType());
        for (int oy = -1; oy <= 1; oy++) {
            for (int ox = -1; ox <= 1; ox++) {
                if (ox == 0 && oy == 0) {
                    continue;
                }
                WorldCell neighbor = world.cell(x + ox, y + oy);
                if (neighbor == null) {
                    continue;
                }
                boolean neighborIsWater = isWater(neighbor.tileType());
                if (centerIsWater != neighborIsWater) {
                    oppositeTypeNeighbors++;
                }
            }
        }
        if (oppositeTypeNeighbors == 0) {
            return 0f;
        }
        // Each differing neighbour adds 0.08, so three give 0.24 and six or more reach the 0.48
        // cap.
        float base = oppositeTypeNeighbors * 0.08f;
        return Math.min(0.48f, base);
    }

    public static boolean isWater(TileType type) {
        return type == TileType.WATER || type == TileType.SHALLOW_WATER;
    }

    private static int hash(int x, int y, int variation) {
        // Large multipliers with wrapping int overflow, combined by XOR, scatter neighbouring
        // coordinates to unrelated values.
        int h = x * 73856093 ^ y * 19349663 ^ variation * 83492791;
        return Math.abs(h);
    }
}
