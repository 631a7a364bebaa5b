/*
 * Immutable bundle of the fixed traits of one terrain type: flags for walking, fertility, wetness,
 * destruction and growth, plus a movement cost and a food yield. TileRegistry builds one per type
 * and hands them out by type.
 */
package com.evlelor.godsim.tiles;

public final class TileDefinition {
    private final TileType type;
    private final boolean walkable;
    private final boolean fertile;
    private final boolean wet;
    private final boolean destructible;
    private final boolean growthPossible;
    private final float movementCost;
    private final float foodYield;

    /**
     * Six booleans in a row share one order here, and swapping two at a call site compiles without
     * error. Calls must therefore follow walkable, fertile, wet, destructible, growthPossible.
     */
    public TileDefinition(TileType type, boolean walkable, boolean fertile, boolean wet, boolean destructible,
                          boolean growthPossible, float movementCost, float foodYield) {
        this.type = type;
        this.walkable = walkable;
        this.fertile = fertile;
        this.wet = wet;
        this.destructible = destructible;
        this.growthPossible = growthPossible;
        this.movementCost = movementCost;
        this.foodYield = foodYield;
    }

    public TileType type() {
        return type;
    }

    public boolean walkable() {
        return walkable;
    }

    public boolean fertile() {
        return fertile;
    }

    public boolean wet() {
        return wet;
    }

    public boolean destructible() {
        return destructible;
    }

    public boolean growthPossible() {
        return growthPossible;
    }

    public float movementCost() {
        return movementCost;
    }

    public float foodYield() {
        return foodYield;
    }
}
