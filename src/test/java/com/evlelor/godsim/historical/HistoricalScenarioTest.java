/*
 * Loads the bundled historical scenario, generates its world and populates it, checking that the
 * map size, territory rows, city tiles, kingdoms, capitals and ownership agree. A second test
 * gives the loader a stub repository with a cut-off scenario text and checks the message of the
 * error it throws.
 */
package com.evlelor.godsim.historical;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.World;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HistoricalScenarioTest {
    @Test
    void bundledScenarioPlacesEveryCityOnLandOfTheEarthMapWorld() {
        HistoricalScenarioDefinition scenario = new HistoricalScenarioLoader().defaultScenario();
        World world = new HistoricalWorldGenerator().generate(scenario);

        // The world takes the earth map's size and has one territory row per world row.
        assertEquals(scenario.earthMap().width(), world.width());
        assertEquals(scenario.earthMap().height(), world.height());
        assertEquals(world.height(), scenario.territoryRows().size());
        assertTrue(scenario.startYear() <= 0, "start year lies BC");
        assertFalse(scenario.states().isEmpty());
        assertFalse(scenario.cities().isEmpty());
        for (HistoricalCityDefinition city : scenario.cities()) {
            int x = city.tileX();
            int y = city.tileY();
            assertNotNull(scenario.stateById(city.stateId()), city.name());
            // inBounds is checked first, so cell() is never asked for a tile off the map.
            assertTrue(world.inBounds(x, y) && world.isWalkable(x, y), city.name() + " stands on walkable ground");
            TileType tile = world.cell(x, y).tileType();
            assertTrue(tile != TileType.MOUNTAIN && tile != TileType.SHALLOW_WATER, city.name() + " stands on " + tile);
            // World y is turned into an image row before the territory lookup, which is indexed by
            // image row.
            int imageRow = scenario.earthMap().worldYToImageRow(y);
            assertEquals(city.stateId(), scenario.territoryOwnerAt(x, imageRow), city.name() + " lies in its state's borders");
        }
    }

    @Test
    void damagedScenarioFileGivesAClearError() {
        HistoricalCacheRepository broken = new HistoricalCacheRepository() {
            @Override
            public String loadBundledText(String resourcePath) {
                // The JSON text breaks off inside the first state, so parsing cannot finish.
                return "{\"id\": \"kaputt\", \"states\": [ {\"id\": ";
            }

            @Override
            public Optional<String> loadCachedText(String key) {
                // An empty cache makes the loader fall back to the bundled text.
                return Optional.empty();
            }

            @Override
            public void storeCachedText(String key, String text) {
            }

            @Override
            public Path cacheRoot() {
                return Path.of("unused");
            }
        };
        HistoricalScenarioLoader loader = new HistoricalScenarioLoader(broken, new NoopHistoricalApiClient());

        // The failure must surface as an IllegalStateException whose message starts with the
        // scenario path prefix and contains "beschaedigt".
        IllegalStateException error = assertThrows(IllegalStateException.class, loader::defaultScenario);
        assertTrue(error.getMessage().startsWith("Szenariodatei historical/"), error.getMessage());
        assertTrue(error.getMessage().contains("beschaedigt"), error.getMessage());
    }

    @Test
    void bootstrapRaisesOneKingdomPerStateWithItsCitiesPeopleAndBorders() {
        HistoricalScenarioDefinition scenario = new HistoricalScenarioLoader().defaultScenario();
        World world = new HistoricalWorldGenerator().generate(scenario);
        EntityManager entities = new EntityManager();
        KingdomManager kingdoms = new KingdomManager(world.width(), world.height());

        // A fixed seed makes the populated result repeatable.
        new HistoricalScenarioBootstrap().populate(scenario, world, entities, kingdoms, new ClientSettings(), new GameMessageLog(), new Random(7L));

        // One kingdom per state and one village per city.
        assertEquals(scenario.states().size(), kingdoms.kingdoms().size);
        assertEquals(scenario.cities().size(), entities.byType(VillageEntity.class).size);
        // A total check rather than one per city: 10 cities need at least 30 people in all.
        assertTrue(entities.byType(HumanEntity.class).size >= scenario.cities().size() * 3);
        for (HistoricalStateDefinition state : scenario.states()) {
            // Every state's kingdom must name a capital village.
            assertNotNull(kingdoms.getById(state.id()).capitalVillageId(), state.name() + " has a capital");
        }
        for (HistoricalCityDefinition city : scenario.cities()) {
            // Each city's tile must be owned by its own state's kingdom.
            assertEquals(city.stateId(), kingdoms.ownerIdAt(city.tileX(), city.tileY()), city.name() + " is held by its state");
        }
    }
}
