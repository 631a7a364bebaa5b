/*
 * Tests world generation, tile walkability, chunk layout and the calendar with its seasons. Each
 * test builds its own objects and shares no state with the others.
 */
package com.evlelor.godsim.world;

import com.evlelor.godsim.simulation.DayNightCycle;
import com.evlelor.godsim.simulation.Season;
import com.evlelor.godsim.simulation.SeasonCycle;
import com.evlelor.godsim.simulation.WorldCalendar;
import com.evlelor.godsim.tiles.TileType;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorldGeneratorTest {

    @Test
    void generatesWorldOfAskedSizeWithLandAndWaterSameForSameSeed() {
        // Two generators with the same seed and the same size must produce the same tile type on
        // every cell.
        World world = new WorldGenerator(122734512L).generate(96, 64);
        World again = new WorldGenerator(122734512L).generate(96, 64);
        assertEquals(96, world.width());
        assertEquals(64, world.height());
        int land = 0;
        int water = 0;
        for (int y = 0; y < world.height(); y++) {
            for (int x = 0; x < world.width(); x++) {
                WorldCell cell = world.cell(x, y);
                assertNotNull(cell);
                assertEquals(cell.tileType(), again.cell(x, y).tileType());
                // Both WATER and SHALLOW_WATER count as water, and every other tile counts as
                // land.
                if (cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER) {
                    water++;
                } else {
                    land++;
                }
            }
        }
        assertTrue(land > 0 && water > 0, "land " + land + " water " + water);
    }

    @Test
    void walkabilityFollowsTileRegistryAndBounds() {
        // The one-row raster gives one walkable tile followed by two tiles that cannot be walked
        // on.
        World world = RasterWorldFactory.fromTerrainRows(3, 1, List.of("g~m"));
        assertTrue(world.isWalkable(0, 0));
        assertFalse(world.isWalkable(1, 0));
        assertFalse(world.isWalkable(2, 0));
        // Coordinates outside the world on either side cannot be walked on.
        assertFalse(world.isWalkable(3, 0));
        assertFalse(world.isWalkable(-1, 0));
    }

    @Test
    void chunksCoverTheWorldInSixteenTileBlocks() {
        World world = new World(40, 20);
        // With 16-tile chunks, a 40x20 world needs 3 columns (40/16 rounded up) times 2 rows
        // (20/16 rounded up), which makes 6 chunks.
        assertEquals(3 * 2, world.chunks().size());
        WorldChunk edge = world.chunkAt(39, 19);
        assertEquals(new ChunkCoord(2, 1), edge.coord());
        // The last chunk column starts at x 32 and is cut off at x 39 and y 19, the world's edges.
        assertEquals(32, edge.startX());
        assertEquals(39, edge.endX());
        assertEquals(19, edge.endY());
        // A coordinate outside the world has no chunk and returns null.
        assertEquals(null, world.chunkAt(40, 0));
    }

    @Test
    void calendarAdvancesMonthsYearsAndSeasons() {
        DayNightCycle cycle = new DayNightCycle();
        WorldCalendar calendar = new WorldCalendar(cycle, -499);
        SeasonCycle seasons = new SeasonCycle();
        assertTrue(calendar.historicalTimeline());
        assertEquals(Season.WINTER, seasons.currentSeason(calendar));
        for (int month = 0; month < 14; month++) {
            // Each month takes 20 * 60 = 1200 advances. Fourteen months from month 1 of year -499
            // reach month 3 of year -498, which is spring.
            for (int tick = 0; tick < 20 * 60; tick++) {
                cycle.advance();
            }
        }
        assertEquals(3, calendar.monthOfYear());
        assertEquals(-498, calendar.year());
        assertEquals(Season.SPRING, seasons.currentSeason(calendar));
    }
}
