/*
 * Mutable state for one tile: tile type, biome, the fertility, moisture, fire and water depth
 * values, and a fixed variation value. Setters and ignite clamp to [0,1] with libGDX MathUtils,
 * while the constructor stores its values unclamped and always starts fire at 0.
 */
package com.evlelor.godsim.world;

import com.badlogic.gdx.math.MathUtils;
import com.evlelor.godsim.tiles.TileType;

public final class WorldCell {
    private TileType tileType;
    private BiomeType biomeType;
    private float fertility;
    private float moisture;
    private float fire;
    private float waterDepth;
    private final int variation;

    public WorldCell(TileType tileType, BiomeType biomeType, float fertility, float moisture, float waterDepth, int variation) {
        this.tileType = tileType;
        this.biomeType = biomeType;
        this.fertility = fertility;
        this.moisture = moisture;
        this.waterDepth = waterDepth;
        this.variation = variation;
        this.fire = 0f;
    }

    public TileType tileType() {
        return tileType;
    }

    /**
     * Leaves biomeType as it is, so code that changes terrain must update the biome separately.
     */
    public void setTileType(TileType tileType) {
        this.tileType = tileType;
    }

    public BiomeType biomeType() {
        return biomeType;
    }

    public void setBiomeType(BiomeType biomeType) {
        this.biomeType = biomeType;
    }

    public float fertility() {
        return fertility;
    }

    public void setFertility(float fertility) {
        this.fertility = MathUtils.clamp(fertility, 0f, 1f);
    }

    public float moisture() {
        return moisture;
    }

    public void setMoisture(float moisture) {
        this.moisture = MathUtils.clamp(moisture, 0f, 1f);
    }

    public float fire() {
        return fire;
    }

    /**
     * Adds and clamps, e.g. fire 0.8 plus 0.5 gives 1.0.
     */
    public void ignite(float amount) {
        fire = MathUtils.clamp(fire + amount, 0f, 1f);
    }

    /**
     * Lowers fire and floors it at 0, e.g. 0.3 minus 0.5 gives 0.
     */
    public void coolDown(float amount) {
        fire = Math.max(0f, fire - amount);
    }

    public float waterDepth() {
        return waterDepth;
    }

    public void setWaterDepth(float waterDepth) {
        this.waterDepth = MathUtils.clamp(waterDepth, 0f, 1f);
    }

    public int variation() {
        return variation;
    }
}
