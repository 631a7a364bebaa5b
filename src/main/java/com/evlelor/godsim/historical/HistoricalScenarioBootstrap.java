/*
 * Builds a playable historical scenario in an existing world. It first registers one kingdom per
 * scenario state, with a generated culture profile and leader profile. It then stamps the
 * scenario's territory rows as historical ownership. Next it places each city as a village on or
 * near its tile, with citizens. Last, it recomputes territories and spawns ambient nature. Cities
 * find their kingdom through the state-id map filled in the first pass, so states must be
 * processed before cities.
 */
package com.evlelor.godsim.historical;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entities.ContentBootstrap;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.PersonSex;
import com.evlelor.godsim.entities.PersonTrait;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.kingdom.CultureProfile;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomBootstrap;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.kingdom.LeaderProfile;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.World;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class HistoricalScenarioBootstrap {
    public void populate(
            HistoricalScenarioDefinition scenario,
            World world,
            EntityManager entityManager,
            KingdomManager kingdomManager,
            ClientSettings settings,
            GameMessageLog messageLog,
            Random random
    ) {
        // Keyed by state id in scenario order; the city loop uses it to find the kingdom created
        // for a city's state.
        Map<String, Kingdom> kingdomsById = new LinkedHashMap<>();
        for (HistoricalStateDefinition state : scenario.states()) {
            HistoricalCultureDefinition culture = scenario.cultureById(state.cultureId());
            HistoricalReligionDefinition religion = scenario.religionById(state.religionId());
            // When no culture or religion definition matches, the raw id from the state is used as
            // the display name.
            String cultureName = culture != null ? culture.label() : state.cultureId();
            String religionName = religion != null ? religion.label() : state.religionId();

            Kingdom kingdom = new Kingdom(
                    state.id(),
                    state.name(),
                    cultureName,
                    state.color(),
                    String.valueOf(state.key())
            );
            CultureProfile cultureProfile = KingdomBootstrap.createCultureProfile(cultureName, random);
            LeaderProfile leaderProfile = new LeaderProfile(
                    state.nameSet().personalName(random) + " von " + state.name(),
                    state.leaderTitle(),
                    religionName,
                    64f + (random.nextFloat() * 18f)
            );
            kingdom.setCultureProfile(cultureProfile);
            kingdom.setLeaderProfile(leaderProfile);
            kingdom.setDominantReligion(religionName);
            kingdomManager.registerKingdom(kingdom);
            kingdomsById.put(state.id(), kingdom);
        }

        // Runs once every state's kingdom has been registered.
        applyHistoricalOwnership(scenario, kingdomManager);

        for (HistoricalCityDefinition city : scenario.cities()) {
            // Cities with no acceptable tile within radius 6 are skipped silently, as are cities
            // whose state or kingdom cannot be found.
            int[] location = resolveSpawnLocation(world, city.tileX(), city.tileY());
            if (location == null) {
                continue;
            }
            HistoricalStateDefinition state = scenario.stateById(city.stateId());
            if (state == null) {
                continue;
            }
            Kingdom kingdom = kingdomsById.get(state.id());
            if (kingdom == null) {
                continue;
            }
            HistoricalCultureDefinition culture = scenario.cultureById(city.cultureId());
            // A city's own culture wins over its state's. The fallback is the state's raw culture
            // id, not a looked-up label.
            String cultureName = culture != null ? culture.label() : state.cultureId();
            String villageId = "hist-village-" + UUID.randomUUID();
            VillageEntity village = new VillageEntity(
                    villageId,
                    city.name(),
                    location[0],
                    location[1],
                    state.name()
            );
            // Calls onCitizenBorn population minus five times. A population of 12 gives 7 calls,
            // and a population of 5 or less gives none.
            for (int i = 0; i < Math.max(0, city.population() - 5); i++) {
                village.onCitizenBorn();
            }
            village.assignKingdom(kingdom.id(), kingdom.name(), cultureName, city.type() == HistoricalCityType.CAPITAL);
            entityManager.add(village);
            kingdomManager.assignVillageToKingdom(village.id(), kingdom.id());
            // The first village of a kingdom becomes its capital until a CAPITAL city is placed.
            // If several cities are CAPITAL, the last one placed wins.
            if (city.type() == HistoricalCityType.CAPITAL || kingdom.capitalVillageId() == null) {
                kingdom.setCapitalVillageId(village.id());
            }
            spawnCitizens(world, entityManager, village, state, city, random);
            messageLog.add("IRL-Stadt geladen: " + city.name() + " / " + state.name(), 260);
        }

        // Territories are recomputed only after every village has been added, so all villages take
        // part.
        kingdomManager.recomputeTerritories(world, entityManager.byType(VillageEntity.class));
        ContentBootstrap.spawnAmbientNature(world, entityManager, random, settings);
    }

    private void applyHistoricalOwnership(HistoricalScenarioDefinition scenario, KingdomManager kingdomManager) {
        kingdomManager.clearHistoricalOwnership();
        EarthMapDefinition earthMap = scenario.earthMap();
        for (int imageRow = 0; imageRow < scenario.territoryRows().size(); imageRow++) {
            String row = scenario.territoryRows().get(imageRow);
            // Territory rows are stored north-up, so each image row is mirrored into world y. With
            // a map height of 100, image row 0 becomes world y 99.
            int worldY = earthMap.imageRowToWorldY(imageRow);
            for (int x = 0; x < row.length(); x++) {
                String ownerId = scenario.territoryOwnerAt(x, imageRow);
                if (ownerId != null) {
                    kingdomManager.setHistoricalOwner(ownerId, x, worldY, 8.5f);
                }
            }
        }
        // The active flag is set only after the old ownership has been cleared and the whole grid
        // has been stamped.
        kingdomManager.setHistoricalOwnershipActive(true);
    }

    /**
     * Returns the exact tile if it is in bounds, walkable, has a cell and is not a mountain.
     * Otherwise it scans square rings of radius 1 to 6. Each ring is scanned top row first, left
     * to right, and the first match is returned. Returns null if no tile qualifies.
     */
    private int[] resolveSpawnLocation(World world, int tileX, int tileY) {
        if (world.inBounds(tileX, tileY) && world.isWalkable(tileX, tileY)
                && world.cell(tileX, tileY) != null && world.cell(tileX, tileY).tileType() != TileType.MOUNTAIN) {
            return new int[]{tileX, tileY};
        }
        for (int radius = 1; radius <= 6; radius++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    int x = tileX + dx;
                    int y = tileY + dy;
                    if (world.inBounds(x, y) && world.isWalkable(x, y) && world.cell(x, y) != null
                            && world.cell(x, y).tileType() != TileType.MOUNTAIN) {
                        return new int[]{x, y};
                    }
                }
            }
        }
        return null;
    }

    private void spawnCitizens(
            World world,
            EntityManager entityManager,
            VillageEntity village,
            HistoricalStateDefinition state,
            HistoricalCityDefinition city,
            Random random
    ) {
        // At least six placement attempts are made. A population of 3 still gets 6 attempts.
        // Attempts that land on a rejected tile are skipped rather than retried, so fewer citizens
        // may be created.
        int count = Math.max(6, city.population());
        for (int i = 0; i < count; i++) {
            // nextInt(7) - 3 gives an offset of -3 to 3. Clamping keeps the coordinate inside the
            // world before the tile checks run.
            int hx = clamp(village.tileX() + random.nextInt(7) - 3, 0, world.width() - 1);
            int hy = clamp(village.tileY() + random.nextInt(7) - 3, 0, world.height() - 1);
            if (!world.isWalkable(hx, hy) || world.cell(hx, hy) == null || world.cell(hx, hy).tileType() == TileType.MOUNTAIN) {
                continue;
            }
            String humanId = "human-" + UUID.randomUUID();
            HumanEntity human = new HumanEntity(
                    humanId,
                    state.nameSet().personalName(random),
                    hx,
                    hy,
                    village.id(),
                    14 + random.nextInt(25),
                    PersonSex.Companion.fromSeed(humanId.hashCode()),
                    PersonTrait.Companion.fromSeed(humanId.hashCode()),
                    PersonTrait.Companion.fromSeed(humanId.hashCode() * 31 + 7),
                    null,
                    null
            );
            entityManager.add(human);
        }
    }

    /**
     * Keeps value within [min, max]; 0 stays 0 when min is 0.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
