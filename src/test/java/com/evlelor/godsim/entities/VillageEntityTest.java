package com.evlelor.godsim.entities;

import com.evlelor.godsim.building.BuildingType;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.events.EventBus;
import com.evlelor.godsim.events.EventManager;
import com.evlelor.godsim.kingdom.DiplomacyManager;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomBootstrap;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.rendering.EffectManager;
import com.evlelor.godsim.simulation.ConflictSystem;
import com.evlelor.godsim.simulation.DayNightCycle;
import com.evlelor.godsim.simulation.EnvironmentSystem;
import com.evlelor.godsim.simulation.EventTriggerSystem;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.simulation.KingdomSimulationSystem;
import com.evlelor.godsim.simulation.SeasonCycle;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.simulation.SimulationEngine;
import com.evlelor.godsim.simulation.TickClock;
import com.evlelor.godsim.simulation.VillageReactionSystem;
import com.evlelor.godsim.simulation.WeatherSystem;
import com.evlelor.godsim.simulation.WorldCalendar;
import com.evlelor.godsim.technology.Technology;
import com.evlelor.godsim.technology.TechnologyEra;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldGenerator;
import com.evlelor.godsim.worldlaw.WorldLawRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The village's building layer, driven by the same simulation loop the normal sandbox runs. */
class VillageEntityTest {

    private static final int MAX_TICKS = 4000;

    private SimulationContext context;
    private SimulationEngine engine;
    private EntityManager entityManager;
    private KingdomManager kingdomManager;

    @BeforeEach
    void setUp() {
        // Joined as MainGameScreen does for the NORMAL mode, without rendering
        GameSessionConfig session = GameSessionConfig.normalDefault();
        ClientSettings settings = new ClientSettings();
        settings.sanitize();
        Random rnd = new Random(session.worldSeed());
        World world = new WorldGenerator(session.worldSeed()).generate(session.worldWidth(), session.worldHeight());
        entityManager = new EntityManager();
        DayNightCycle dayNightCycle = new DayNightCycle();
        GameMessageLog messageLog = new GameMessageLog();
        kingdomManager = new KingdomManager(session.worldWidth(), session.worldHeight());
        context = new SimulationContext(
                world,
                entityManager,
                new EventBus(),
                new EventManager(),
                new PowerManager(),
                new TickClock(),
                dayNightCycle,
                new WorldCalendar(dayNightCycle, session.startYear()),
                new SeasonCycle(),
                new WeatherSystem(),
                new EffectManager(),
                messageLog,
                kingdomManager,
                new DiplomacyManager(),
                new WorldLawRegistry(),
                settings,
                rnd
        );
        engine = new SimulationEngine(
                context,
                new EnvironmentSystem(),
                new EventTriggerSystem(),
                new KingdomSimulationSystem(),
                new ConflictSystem(),
                session.timelineScale()
        );
        new VillageReactionSystem(context);
        ContentBootstrap.spawnInitialEntities(world, entityManager, rnd, settings);
        KingdomBootstrap.initialize(entityManager.byType(VillageEntity.class), kingdomManager, rnd, messageLog);
    }

    @Test
    void peopleDeliverAndBuildUntilANewBuildingStands() {
        runTicks(1);
        Map<String, Set<String>> founding = new HashMap<>();
        for (VillageEntity village : villagesWithPeopleAndKingdom()) {
            assertFalse(village.buildings().isEmpty(), "founding buildings");
            assertEquals(village.housesCount(), village.count(BuildingType.RESIDENTIAL));
            Set<String> ids = new HashSet<>();
            for (VillageBuilding building : village.buildings()) {
                ids.add(building.id());
            }
            founding.put(village.id(), ids);
        }
        Set<String> planned = new HashSet<>();
        Set<String> reserved = new HashSet<>();
        VillageEntity[] built = new VillageEntity[1];
        runUntil(() -> {
            for (VillageEntity village : villagesWithPeopleAndKingdom()) {
                if (village.hasConstructionNeed()) {
                    planned.add(village.id());
                }
                for (HumanEntity human : entityManager.byType(HumanEntity.class)) {
                    if (human.matchesVillage(village.id()) && !"-".equals(human.reservedTaskLabel())) {
                        reserved.add(village.id());
                    }
                }
                Set<String> before = founding.get(village.id());
                for (VillageBuilding building : village.buildings()) {
                    if (before != null && !before.contains(building.id()) && !building.underConstruction()
                            && planned.contains(village.id()) && reserved.contains(village.id())) {
                        built[0] = village;
                        return true;
                    }
                }
            }
            return false;
        });
        VillageEntity village = built[0];
        assertNotNull(village, "a village planned a project, its people worked on it and a new building stands");
        int standing = 0;
        for (VillageBuilding building : village.buildings()) {
            if (!building.underConstruction()) {
                standing++;
            }
        }
        int counted = 0;
        for (BuildingType type : BuildingType.values()) {
            counted += village.count(type);
        }
        assertEquals(standing, counted, "counts follow the standing buildings");
    }

    @Test
    void decayedBuildingGetsRepaired() {
        runTicks(1);
        VillageEntity village = villagesWithPeopleAndKingdom().get(0);
        VillageBuilding building = village.buildings().get(0);
        building.setCondition(0.2f);
        assertTrue(village.hasCriticalRepairNeed());
        assertEquals(building, village.repairTargetBuilding());
        boolean[] repairing = new boolean[1];
        boolean repaired = runUntil(() -> {
            if (building.repairing()) {
                repairing[0] = true;
                assertTrue(village.repairSummary().contains("in Arbeit"));
            }
            return repairing[0] && !building.repairing() && building.condition() > 0.95f;
        });
        assertTrue(repairing[0], "a repair project was started");
        assertTrue(repaired, "the building was repaired");
        assertFalse(village.hasCriticalRepairNeed());
    }

    @Test
    void researchAndEraFollowTheKingdom() {
        runTicks(1);
        VillageEntity village = villagesWithPeopleAndKingdom().get(0);
        Kingdom kingdom = kingdomManager.getById(village.kingdomId());
        assertEquals(TechnologyEra.PRIMITIVE, village.technologyEraValue());
        kingdom.unlockTechnology(Technology.ELECTRICITY);
        runTicks(120);
        assertEquals(TechnologyEra.ELECTRICAL, kingdom.technologyEra());
        assertEquals(kingdom.technologyEra(), village.technologyEraValue());
        assertTrue(village.researchOutputValue() > 0f);
        assertTrue(kingdom.researchRate() > 0f, "the kingdom researches with its villages' output");
        village.syncKingdomProgress(null);
        assertEquals(TechnologyEra.PRIMITIVE, village.technologyEraValue());
    }

    private List<VillageEntity> villagesWithPeopleAndKingdom() {
        List<VillageEntity> result = new ArrayList<>();
        for (VillageEntity village : entityManager.byType(VillageEntity.class)) {
            if (!village.alive() || village.kingdomId().isBlank()) {
                continue;
            }
            for (HumanEntity human : entityManager.byType(HumanEntity.class)) {
                if (human.alive() && human.matchesVillage(village.id())) {
                    result.add(village);
                    break;
                }
            }
        }
        assertFalse(result.isEmpty(), "the sandbox has villages with people and a kingdom");
        return result;
    }

    private void runTicks(int ticks) {
        long target = context.tickClock().tick() + ticks;
        while (context.tickClock().tick() < target) {
            engine.update(0.2f);
        }
    }

    private boolean runUntil(BooleanSupplier done) {
        for (int i = 0; i < MAX_TICKS; i++) {
            runTicks(1);
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
