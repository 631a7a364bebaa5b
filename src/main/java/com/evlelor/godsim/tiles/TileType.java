/*
 * The twelve terrain kinds, each with one definition in TileRegistry.
 */
package com.evlelor.godsim.tiles;

public enum TileType {
    GRASS,
    FOREST,
    WATER,
    SHALLOW_WATER,
    MOUNTAIN,
    DESERT,
    SWAMP,
    SNOW,
    SOIL,
    BURNT,
    HOLY_SITE,
    RUIN
}
