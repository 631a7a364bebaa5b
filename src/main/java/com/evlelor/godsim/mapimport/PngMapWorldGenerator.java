/*
 * Builds a World from an imported map by passing its size and terrain rows to RasterWorldFactory.
 */
package com.evlelor.godsim.mapimport;

import com.evlelor.godsim.world.RasterWorldFactory;
import com.evlelor.godsim.world.World;

public final class PngMapWorldGenerator {
    public World generate(ImportedMapDefinition map) {
        return RasterWorldFactory.fromTerrainRows(map.width(), map.height(), map.terrainRows());
    }
}
