/*
 * Builds a World from rows of terrain characters, one character per tile. Each character is turned
 * into a tile type, biome, fertility, moisture, water depth and a variation value for its cell.
 * The character and tile mappings are public, so other code can reuse the same table.
 */
package com.evlelor.godsim.world;

import com.evlelor.godsim.tiles.TileType;

import java.util.List;

public final class RasterWorldFactory {
    private RasterWorldFactory() {
    }

    public static World fromTerrainRows(int width, int height, List<String> terrainRows) {
        World world = new World(width, height);
        for (int y = 0; y < height; y++) {
            // World y counts upward while text rows count downward, so with height 4, world y=0
            // reads row 3 and y=3 reads row 0.
            int imageRow = height - 1 - y;
            // A missing row becomes an empty string and a short row runs out early; both fill with
            // '~', so absent data turns into deep water.
            String row = imageRow >= 0 && imageRow < terrainRows.size() ? terrainRows.get(imageRow) : "";
            for (int x = 0; x < width; x++) {
                char token = x < row.length() ? row.charAt(x) : '~';
                TileType tileType = tileTypeFor(token);
                BiomeType biome = biomeFor(tileType);
                float fertility = fertilityFor(token);
                float moisture = moistureFor(token);
                float waterDepth = waterDepthFor(tileType);
                // Derived from position and token alone, so the same map always gives the same
                // per-tile variation, reduced modulo 13.
                int variation = Math.abs((x * 73856093) ^ (y * 19349663) ^ token) % 13;
                world.setCell(x, y, new WorldCell(tileType, biome, fertility, moisture, waterDepth, variation));
            }
        }
        return world;
    }

    /**
     * Any character not listed, such as a space or '.', becomes grass.
     */
    public static TileType tileTypeFor(char token) {
        return switch (token) {
            case '~' -> TileType.WATER;
            case ',' -> TileType.SHALLOW_WATER;
            case 'r' -> TileType.SOIL;
            case 'd' -> TileType.DESERT;
            case 'f' -> TileType.FOREST;
            case 's' -> TileType.SWAMP;
            case 'm' -> TileType.MOUNTAIN;
            case 'n' -> TileType.SNOW;
            default -> TileType.GRASS;
        };
    }

    /**
     * Both water tile types share the WATER biome; tile types not listed become GRASSLAND.
     */
    public static BiomeType biomeFor(TileType tileType) {
        return switch (tileType) {
            case WATER, SHALLOW_WATER -> BiomeType.WATER;
            case FOREST -> BiomeType.FOREST;
            case MOUNTAIN -> BiomeType.MOUNTAIN;
            case DESERT -> BiomeType.DESERT;
            case SWAMP -> BiomeType.SWAMP;
            case SNOW -> BiomeType.SNOW;
            default -> BiomeType.GRASSLAND;
        };
    }

    /**
     * Keyed by character rather than by tile type, so an unlisted character gets the grass value
     * 0.58, as in moistureFor with 0.52.
     */
    public static float fertilityFor(char token) {
        return switch (token) {
            case 'r' -> 0.90f;
            case 's' -> 0.68f;
            case 'f' -> 0.76f;
            case 'n' -> 0.22f;
            case 'm' -> 0.12f;
            case 'd' -> 0.18f;
            case '~', ',' -> 0.05f;
            default -> 0.58f;
        };
    }

    public static float moistureFor(char token) {
        return switch (token) {
            case '~' -> 1.0f;
            case ',' -> 0.95f;
            case 'r' -> 0.92f;
            case 's' -> 0.90f;
            case 'f' -> 0.74f;
            case 'n' -> 0.48f;
            case 'm' -> 0.40f;
            case 'd' -> 0.16f;
            default -> 0.52f;
        };
    }

    /**
     * Only the two water tile types get depth; every other type is dry at 0.
     */
    public static float waterDepthFor(TileType tileType) {
        return switch (tileType) {
            case WATER -> 0.72f;
            case SHALLOW_WATER -> 0.40f;
            default -> 0.0f;
        };
    }
}
