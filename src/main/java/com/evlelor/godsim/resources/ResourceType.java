/*
 * Lists the four resource kinds that storage keeps a count for.
 */
package com.evlelor.godsim.resources;

public enum ResourceType {
    WOOD,
    STONE,
    FOOD,
    WATER
}
