/*
 * Drives the normal sandbox tick by tick through runUntil and checks that villages with living
 * people and a kingdom plan, staff and finish buildings, repair a decayed building, and take their
 * era and research from their kingdom. villagesWithPeopleAndKingdom picks the villages to watch
 * and fails the test if none qualify. Progress is recorded in sets and one-element arrays, because
 * lambdas can only capture effectively final locals.
 */
package com.evlelor.godsim.entities;

import com.evlelor.godsim.building.BuildingType;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.simulation.NormalSandbox;
import com.evlelor.godsim.technology.Technology;
import com.evlelor.godsim.technology.TechnologyEra;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The village's building layer, driven by the same simulation loop the normal sandbox runs. */
class VillageEntityTest {

    /**
     * Upper bound on the ticks runUntil waits; when it is reached runUntil returns false and the
     * caller's assertions report the failure.
     */
    private static final int MAX_TICKS = 4000;

    private NormalSandbox sandbox;
    private EntityManager entityManager;
    private KingdomManager kingdomManager;

    @BeforeEach
    void setUp() {
        sandbox = new NormalSandbox();
        entityManager = sandbox.context().entityManager();
        kingdomManager = sandbox.context().kingdomManager();
    }

    @Test
    void peopleDeliverAndBuildUntilANewBuildingStands() {
        // After one tick the founding building ids are stored per village; any id not in that set
        // later counts as new.
        sandbox.runTicks(1);
        Map<String, Set<String>> founding = new HashMap<>();
        for (VillageEntity village : villagesWithPeopleAndKingdom()) {
            assertFalse(village.buildings().isEmpty(), "founding buildings");
            // At founding, the residential count must equal housesCount.
            assertEquals(village.housesCount(), village.count(BuildingType.RESIDENTIAL));
            Set<String> ids = new HashSet<>();
            for (VillageBuilding building : village.buildings()) {
                ids.add(building.id());
            }
            founding.put(village.id(), ids);
        }
        // These sets keep village ids across ticks, so the construction need and the reserved task
        // need not be seen in the same tick as the finished building.
        Set<String> planned = new HashSet<>();
        Set<String> reserved = new HashSet<>();
        VillageEntity[] built = new VillageEntity[1];
        runUntil(() -> {
            for (VillageEntity village : villagesWithPeopleAndKingdom()) {
                if (village.hasConstructionNeed()) {
                    planned.add(village.id());
                }
                for (HumanEntity human : entityManager.byType(HumanEntity.class)) {
                    // A reserved task label other than "-" means a villager has taken on work.
                    if (human.matchesVillage(village.id()) && !"-".equals(human.reservedTaskLabel())) {
                        reserved.add(village.id());
                    }
                }
                Set<String> before = founding.get(village.id());
                for (VillageBuilding building : village.buildings()) {
                    // A village with no founding entry (before is null) never qualifies; a
                    // building counts only once it is no longer under construction.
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
        // Example: five buildings with one still under construction gives standing 4, and the
        // per-type counts must also add up to 4.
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
        sandbox.runTicks(1);
        VillageEntity village = villagesWithPeopleAndKingdom().get(0);
        VillageBuilding building = village.buildings().get(0);
        // Condition 0.2 must create a critical repair need, with this first building as the
        // target.
        building.setCondition(0.2f);
        assertTrue(village.hasCriticalRepairNeed());
        assertEquals(building, village.repairTargetBuilding());
        boolean[] repairing = new boolean[1];
        // repairing latches true on the first tick the building is under repair; the run is done
        // only after repair has stopped and condition exceeds 0.95.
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
        sandbox.runTicks(1);
        VillageEntity village = villagesWithPeopleAndKingdom().get(0);
        Kingdom kingdom = kingdomManager.getById(village.kingdomId());
        assertEquals(TechnologyEra.PRIMITIVE, village.technologyEraValue());
        // Unlocking electricity must lift the kingdom to ELECTRICAL within 120 ticks and the
        // village must follow it.
        kingdom.unlockTechnology(Technology.ELECTRICITY);
        sandbox.runTicks(120);
        assertEquals(TechnologyEra.ELECTRICAL, kingdom.technologyEra());
        assertEquals(kingdom.technologyEra(), village.technologyEraValue());
        assertTrue(village.researchOutputValue() > 0f);
        assertTrue(kingdom.researchRate() > 0f, "the kingdom researches with its villages' output");
        // Syncing with no kingdom puts the village back to PRIMITIVE.
        village.syncKingdomProgress(null);
        assertEquals(TechnologyEra.PRIMITIVE, village.technologyEraValue());
    }

    private List<VillageEntity> villagesWithPeopleAndKingdom() {
        List<VillageEntity> result = new ArrayList<>();
        for (VillageEntity village : entityManager.byType(VillageEntity.class)) {
            // Dead villages and villages with a blank kingdom id are skipped; the break adds each
            // qualifying village once, however many people it has.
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

    /**
     * The condition is first checked after a tick, never before the first one.
     */
    private boolean runUntil(BooleanSupplier done) {
        for (int i = 0; i < MAX_TICKS; i++) {
            sandbox.runTicks(1);
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
