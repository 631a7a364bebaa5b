/*
 * Static lookup from each tile type to its definition, filled once when the class loads and not
 * changed afterwards. All 12 TileType constants are registered, so get returns a definition for
 * any of them.
 */
package com.evlelor.godsim.tiles;

import java.util.EnumMap;
import java.util.Map;

public final class TileRegistry {
    private static final Map<TileType, TileDefinition> DEFINITIONS = new EnumMap<>(TileType.class);

    static {
        register(new TileDefinition(TileType.GRASS, true, true, false, true, true, 1.0f, 1.0f));
        register(new TileDefinition(TileType.FOREST, true, true, false, true, true, 1.2f, 1.2f));
        // The impassable tiles, WATER and MOUNTAIN, are not walkable and carry a movement cost of
        // 999 rather than an infinite value.
        register(new TileDefinition(TileType.WATER, false, false, true, false, false, 999f, 0.0f));
        register(new TileDefinition(TileType.SHALLOW_WATER, true, false, true, true, false, 1.8f, 0.2f));
        register(new TileDefinition(TileType.MOUNTAIN, false, false, false, false, false, 999f, 0.1f));
        register(new TileDefinition(TileType.DESERT, true, false, false, true, false, 1.30f, 0.2f));
        register(new TileDefinition(TileType.SWAMP, true, true, true, true, true, 2.10f, 1.1f));
        register(new TileDefinition(TileType.SNOW, true, false, false, true, false, 1.55f, 0.45f));
        register(new TileDefinition(TileType.SOIL, true, true, false, true, true, 1.00f, 1.35f));
        register(new TileDefinition(TileType.BURNT, true, false, false, true, false, 1.15f, 0.1f));
        register(new TileDefinition(TileType.HOLY_SITE, true, true, false, false, true, 1.00f, 1.4f));
        register(new TileDefinition(TileType.RUIN, true, false, false, true, false, 1.25f, 0.25f));
    }

    private TileRegistry() {
    }

    private static void register(TileDefinition definition) {
        // A second registration for the same type would replace the first, since the map keeps one
        // entry per key.
        DEFINITIONS.put(definition.type(), definition);
    }

    public static TileDefinition get(TileType type) {
        return DEFINITIONS.get(type);
    }
}
