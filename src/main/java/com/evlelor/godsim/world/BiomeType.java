/*
 * Coarse terrain categories that each world cell carries alongside its tile type.
 */
package com.evlelor.godsim.world;

public enum BiomeType {
    GRASSLAND,
    FOREST,
    WATER,
    MOUNTAIN,
    DESERT,
    SWAMP,
    SNOW
}
