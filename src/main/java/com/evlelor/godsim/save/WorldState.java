/*
 * Per-cell world data as flat arrays of length width*height, indexed by World.index(x, y); tile
 * and biome hold enum ordinals.
 */
package com.evlelor.godsim.save;

import java.io.Serializable;

public final class WorldState implements Serializable {
    private static final long serialVersionUID = 1L;

    public int width;
    public int height;
    public int[] tileTypes;
    public int[] biomeTypes;
    public float[] fertility;
    public float[] moisture;
    public float[] fire;
    public float[] waterDepth;

}
