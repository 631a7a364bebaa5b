/*
 * Builds the playable world for a historical scenario straight from its earth map. It passes
 * width, height and terrain rows to RasterWorldFactory; states and cities are not placed here.
 */
package com.evlelor.godsim.historical;

import com.evlelor.godsim.util.DevLogger;
import com.evlelor.godsim.world.RasterWorldFactory;
import com.evlelor.godsim.world.World;

public final class HistoricalWorldGenerator {
    public World generate(HistoricalScenarioDefinition scenario) {
        EarthMapDefinition earthMap = scenario.earthMap();
        DevLogger.info("IRL", "world generation / scenario=" + scenario.id() + " / map=" + earthMap.id()
                + " / size=" + earthMap.width() + "x" + earthMap.height());
        return RasterWorldFactory.fromTerrainRows(earthMap.width(), earthMap.height(), earthMap.terrainRows());
    }
}
