/*
 * Runs the full sandbox through SimulationEngine and checks outcomes across the whole world. These
 * are the passing of the calendar and seasons, pause and speed, a save-and-load round trip, raids
 * during war, fish kept in their water, and movement at the map edge. setUp builds a fresh sandbox
 * for every test. The private helpers read finished building levels, living residents, birth
 * counts from the village's selection info, and the number of living entities.
 */
package com.evlelor.godsim.simulation;

import com.badlogic.gdx.math.Vector2;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.entities.AnimalEntity;
import com.evlelor.godsim.entities.HumanActivityState;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.TreeEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.kingdom.DiplomacyState;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.save.GameState;
import com.evlelor.godsim.save.SaveService;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.util.AppPaths;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;
import com.evlelor.godsim.world.WorldGenerator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The normal sandbox as MainGameScreen joins it: a SimulationContext with its systems, run by SimulationEngine. */
class SandboxSimulationTest {

    /**
     * The session config must equal the one NormalSandbox builds, because the save test uses it to
     * regenerate the same world.
     */
    private final GameSessionConfig session = GameSessionConfig.normalDefault();
    private NormalSandbox sandbox;
    private SimulationContext context;
    private SimulationEngine engine;
    private EntityManager entityManager;

    @BeforeEach
    void setUp() {
        sandbox = new NormalSandbox();
        context = sandbox.context();
        engine = sandbox.engine();
        entityManager = context.entityManager();
    }

    @Test
    void sandboxAdvancesCalendarAndSeasonsWhilePeopleWorkAndVillagesBuild() {
        // At the start there are six villages, each with its own kingdom, and at least six humans
        // per village.
        assertEquals(6, entityManager.byType(VillageEntity.class).size);
        assertEquals(6, context.kingdomManager().kingdoms().size);
        assertTrue(entityManager.byType(HumanEntity.class).size >= 6 * 6, "each village has its settlers");
        assertTrue(entityManager.byType(AnimalEntity.class).size > 0);
        assertTrue(entityManager.byType(TreeEntity.class).size > 0);
        assertEquals(Season.WINTER, context.seasonCycle().currentSeason(context.worldCalendar()));
        Map<String, Integer> levelsAtStart = new HashMap<>();
        boolean working = false;
        boolean night = false;
        // two days: month 1 (winter) to month 3 (spring)
        while (context.tickClock().tick() < 2 * 1200 + 10) {
            // Each update covers 0.2 seconds. The loop runs past tick 2400, which is two 1200-tick
            // days.
            engine.update(0.2f);
            // Building levels are recorded after the first tick, so the final comparison measures
            // change made during the run.
            if (context.tickClock().tick() == 1) {
                levelsAtStart.putAll(standingLevels());
            }
            night |= context.dayNightCycle().isNight();
            for (HumanEntity human : entityManager.byType(HumanEntity.class)) {
                // A human in the WORK state only counts as working when the current task is not
                // "Freie Bewegung".
                working |= human.currentStateValue() == HumanActivityState.WORK && !"Freie Bewegung".equals(human.currentTaskValue());
            }
        }
        assertEquals(3, context.worldCalendar().monthOfYear());
        assertEquals(Season.SPRING, context.seasonCycle().currentSeason(context.worldCalendar()));
        assertTrue(night, "days pass through the night");
        assertTrue(working, "people took up work");
        assertTrue(entityManager.byType(HumanEntity.class).size > 0, "people live on");
        // The check passes if any building id ends above its starting level. Ids that were missing
        // at the start count as level 0, so a newly finished building also passes.
        assertTrue(standingLevels().entrySet().stream().anyMatch(built -> built.getValue() > levelsAtStart.getOrDefault(built.getKey(), 0)),
                "villages built or upgraded");
    }

    @Test
    void pauseStopsTimeAndSpeedChangesItsPace() {
        engine.setPaused(true);
        runSeconds(2f);
        // While paused, twenty 0.1-second updates advance no ticks at all.
        assertEquals(0L, context.tickClock().tick());
        assertEquals("Pause", engine.speedDisplayLabel());
        // togglePaused returns the new paused state, so false here means running again.
        assertFalse(engine.togglePaused());
        runSeconds(2f);
        long normal = context.tickClock().tick();
        // At normal speed, 2 seconds give about 10 ticks, allowing one tick either way.
        assertEquals(10, normal, 1.0);
        for (int i = 0; i < 5; i++) {
            // Five steps up reach MAX, which gives about 80 ticks in 2 seconds, eight times the
            // normal pace.
            engine.adjustSpeed(1);
        }
        assertEquals(GameSpeedOption.MAX, engine.speedOption());
        runSeconds(2f);
        assertEquals(80, context.tickClock().tick() - normal, 1.0);
        engine.adjustSpeed(-1);
        assertEquals(GameSpeedOption.FASTER, engine.speedOption());
        assertTrue(engine.togglePaused());
        long paused = context.tickClock().tick();
        runSeconds(1f);
        assertEquals(paused, context.tickClock().tick());
    }

    @Test
    void savedWorldLoadsBackEqual() throws Exception {
        SaveService saveService = new SaveService();
        // Any earlier latest save is deleted first, so loadLatest must return null before anything
        // is saved.
        Files.deleteIfExists(saveService.latestSaveFile());
        assertNull(saveService.loadLatest(), "no save yet");
        sandbox.runTicks(200);
        WorldCell changed = context.world().cell(10, 10);
        // Cell (10,10) is made a burning ruin, so the saved world differs from a freshly generated
        // one at a known cell.
        changed.setTileType(TileType.RUIN);
        changed.ignite(0.6f);
        assertTrue(saveService.saveLatest(context));
        assertEquals(AppPaths.savesDir().resolve("latest.sav"), saveService.latestSaveFile());

        // A game started to load it: the world of the same seed, then the latest save applied
        GameSessionConfig loading = new GameSessionConfig(session.mode(), session.sessionName(), session.sessionDescription(),
                session.worldSeed(), session.worldWidth(), session.worldHeight(), session.startYear(), session.timelineScale(), true, null, null);
        // The loading config copies every session value but sets the load-latest flag to true.
        assertTrue(loading.loadLatestSave());
        World loaded = new WorldGenerator(loading.worldSeed()).generate(loading.worldWidth(), loading.worldHeight());
        // A new SaveService reads the file back, so the result depends on what was written and not
        // on state held by the saving instance.
        GameState state = new SaveService().loadLatest();
        assertNotNull(state);
        assertEquals(200L, state.tick);
        // The save must hold as many entities as are alive at save time.
        assertEquals(countAlive(), state.entityState.entities.size());
        // Applying the saved world state to a fresh world of the same seed must reproduce every
        // cell's tile, biome, fertility, moisture, fire and water depth.
        SaveService.applyWorldState(loaded, state.worldState);
        World saved = context.world();
        for (int y = 0; y < saved.height(); y++) {
            for (int x = 0; x < saved.width(); x++) {
                WorldCell a = saved.cell(x, y);
                WorldCell b = loaded.cell(x, y);
                assertEquals(a.tileType(), b.tileType(), "tile " + x + "," + y);
                assertEquals(a.biomeType(), b.biomeType());
                assertEquals(a.fertility(), b.fertility());
                assertEquals(a.moisture(), b.moisture());
                assertEquals(a.fire(), b.fire());
                assertEquals(a.waterDepth(), b.waterDepth());
            }
        }

        // A save of another size leaves the world as it is; an unreadable file loads as nothing
        World small = new WorldGenerator(loading.worldSeed()).generate(32, 24);
        // The 32x24 world differs in size from the saved one, so applying the state leaves cell
        // (10,10) as generated.
        SaveService.applyWorldState(small, state.worldState);
        assertNotEquals(TileType.RUIN, small.cell(10, 10).tileType());
        // Text that is not a save makes loadLatest return null rather than throw.
        Files.writeString(saveService.latestSaveFile(), "kein Spielstand");
        assertNull(saveService.loadLatest());
    }

    @Test
    void warBetweenTwoHostileKingdomsChangesTheirVillages() {
        sandbox.runTicks(1);
        VillageEntity a = entityManager.byType(VillageEntity.class).get(0);
        VillageEntity b = entityManager.byType(VillageEntity.class).get(1);
        // The first two villages are expected to belong to different kingdoms, since each of the
        // six villages starts with its own.
        context.diplomacyManager().declareWar(a.kingdomId(), b.kingdomId(), context);
        assertEquals(DiplomacyState.WAR, context.diplomacyManager().stateBetween(a.kingdomId(), b.kingdomId()));
        String raid = null;
        Map<VillageEntity, int[]> before = new HashMap<>();
        Map<VillageEntity, List<HumanEntity>> peopleBefore = new HashMap<>();
        // For up to 1200 ticks, one tick at a time, each village's population, births and rounded
        // health are recorded before the tick. When the raid message appears, the maps therefore
        // hold the state from just before the raid tick.
        for (int i = 0; i < 1200 && raid == null; i++) {
            for (VillageEntity village : List.of(a, b)) {
                before.put(village, new int[]{village.getPopulation(), births(village), Math.round(village.health())});
                peopleBefore.put(village, people(village));
            }
            sandbox.runTicks(1);
            for (GameMessageLog.Entry entry : context.messageLog().entries()) {
                // A raid message starts with "Krieg: " and names both villages, each followed by "
                // (".
                if (entry.text().startsWith("Krieg: ") && entry.text().contains(a.name() + " (") && entry.text().contains(b.name() + " (")) {
                    raid = entry.text();
                }
            }
        }
        assertNotNull(raid, "the hostile villages raid each other");
        // The defender is the village whose name follows "ueberfaellt ".
        VillageEntity defender = raid.contains("ueberfaellt " + a.name() + " (") ? a : b;
        VillageEntity attacker = defender == a ? b : a;
        int[] was = before.get(defender);
        // Lost people are counted as the fall in population plus the rise in births, so a birth in
        // the same tick cannot hide a death. For example, if population stayed at 10 while births
        // rose by 1, then 0 + 1 = 1 person was lost.
        assertTrue(was[0] - defender.getPopulation() + births(defender) - was[1] >= 1, "the raided village lost people");
        assertTrue(peopleBefore.get(defender).stream().anyMatch(human -> !human.alive()), "its people were killed");
        assertTrue(defender.health() < was[2], "and it was damaged");
        // Right after the raid, neither village may raid.
        assertFalse(attacker.canRaid(), "the raiders recover first");
        assertFalse(defender.canRaid());
    }

    @Test
    void fishStayInTheirWaterAndFeedThere() {
        sandbox.runTicks(1);
        VillageEntity village = sandbox.settledVillage();
        // The pond sits 6 tiles west of and 6 tiles south of a settled village.
        int px = village.tileX() - 6;
        int py = village.tileY() + 6;
        // A pond of one tile on a meadow: every step a fish could take leads onto land
        context.world().forEachInRadius(px, py, 2, (x, y, cell) -> cell.setTileType(TileType.GRASS));
        context.world().cell(px, py).setTileType(TileType.WATER);
        // Wolves are killed before the run because the fish must still be alive at the end.
        for (AnimalEntity animal : entityManager.byType(AnimalEntity.class)) {
            if ("Wolf".equals(animal.speciesId())) {
                animal.kill();
            }
        }
        // The fish is placed in the middle of the pond tile.
        AnimalEntity fish = new AnimalEntity("animal-fish", "Fisch", px + 0.5f, py + 0.5f, "Fisch");
        entityManager.add(fish);
        // and a fish in water on the map's west edge
        context.world().forEachInRadius(0, py, 1, (x, y, cell) -> cell.setTileType(TileType.WATER));
        AnimalEntity edgeFish = new AnimalEntity("animal-fish-edge", "Fisch", 0.5f, py + 0.5f, "Fisch");
        entityManager.add(edgeFish);
        // After every tick, the pond fish must still be on its one tile and the edge fish must
        // never reach a tile below x = 0.
        for (int tick = 0; tick < 600; tick++) {
            sandbox.runTicks(1);
            assertEquals(px, fish.tileX(), "tick " + tick);
            assertEquals(py, fish.tileY(), "tick " + tick);
            assertTrue(edgeFish.tileX() >= 0, "tick " + tick);
        }
        assertTrue(fish.alive());
        // Hunger is parsed from the fish's selection info and must end below 54.
        assertTrue(Integer.parseInt(fish.selectionInfo().lines().get("Hunger")) < 54, "fed in the water");
    }

    @Test
    void stepOverTheMapEdgeStaysOnTheEdgeTile() {
        // Tile (0,5) is made grass so it can be walked on.
        context.world().cell(0, 5).setTileType(TileType.GRASS);
        AnimalEntity deer = new AnimalEntity("animal-deer", "Hirsch", 0.5f, 5.5f, "Hirsch");
        // A step to x = -0.5 is accepted, but the deer stays on edge tile 0.
        assertTrue(entityManager.moveIfWalkable(deer, new Vector2(-0.5f, 5.5f), context));
        assertEquals(0, deer.tileX());
        assertEquals(5, deer.tileY());
    }

    /**
     * Maps each building id to its level, skipping buildings still under construction.
     */
    private Map<String, Integer> standingLevels() {
        Map<String, Integer> levels = new HashMap<>();
        for (VillageEntity village : entityManager.byType(VillageEntity.class)) {
            for (VillageBuilding building : village.buildings()) {
                if (!building.underConstruction()) {
                    levels.put(building.id(), building.level());
                }
            }
        }
        return levels;
    }

    /**
     * Lists the living humans whose village matches the given one.
     */
    private List<HumanEntity> people(VillageEntity village) {
        List<HumanEntity> people = new ArrayList<>();
        for (HumanEntity human : entityManager.byType(HumanEntity.class)) {
            if (human.alive() && human.matchesVillage(village.id())) {
                people.add(human);
            }
        }
        return people;
    }

    /**
     * Parses the birth count from the "Geburten" line of the village's selection info.
     */
    private int births(VillageEntity village) {
        return Integer.parseInt(village.selectionInfo().lines().get("Geburten"));
    }

    private int countAlive() {
        int count = 0;
        for (int i = 0; i < entityManager.all().size; i++) {
            if (entityManager.all().get(i).alive()) {
                count++;
            }
        }
        return count;
    }

    private void runSeconds(float seconds) {
        // Each second becomes ten updates of 0.1 seconds, so 2f gives 20 updates.
        for (int i = 0; i < Math.round(seconds * 10f); i++) {
            engine.update(0.1f);
        }
    }
}
