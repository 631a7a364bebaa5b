/*
 * Advances kingdom-level simulation on fixed tick intervals, using the villages currently in the
 * entity manager. update reads the managers from the SimulationContext and dispatches to private
 * steps: territory recomputation, stat aggregation, science, diplomacy, war weariness, capital
 * repair, colonization, rebellion and war-front events. Kingdom statistics are rebuilt from live
 * villages each stats cycle, and colonization and rebellion read those stored values later.
 * Colonization and rebellion each act on at most one kingdom per call and then recompute
 * territories so the new village or kingdom owns land immediately.
 */
package com.evlelor.godsim.simulation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.events.WarOutbreakEvent;
import com.evlelor.godsim.kingdom.DiplomacyManager;
import com.evlelor.godsim.kingdom.DiplomacyState;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomBootstrap;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.technology.ScienceSystem;
import com.evlelor.godsim.util.RandomNameGenerator;
import com.evlelor.godsim.worldlaw.WorldLaw;

import java.util.UUID;

public final class KingdomSimulationSystem {

    /**
     * Created once per system, so any state ScienceSystem keeps persists across ticks.
     */
    private final ScienceSystem scienceSystem;

    public KingdomSimulationSystem() {
        this.scienceSystem = new ScienceSystem();
    }

    public void update(SimulationContext context) {
        KingdomManager kingdomManager = context.kingdomManager();
        DiplomacyManager diplomacyManager = context.diplomacyManager();
        // Kingdom simulation is skipped entirely while either manager is absent, and also while no
        // villages exist.
        if (kingdomManager == null || diplomacyManager == null) {
            return;
        }
        Array<VillageEntity> villages = context.entityManager().byType(VillageEntity.class);
        if (villages.size == 0) {
            return;
        }
        long tick = context.tickClock().tick();

        // Each step runs when the tick is a multiple of its own period. Tick 0 is a multiple of
        // all four periods, so every step runs, and tick 770 runs both territories and stats.
        if (tick % 70L == 0L) {
            kingdomManager.recomputeTerritories(context.world(), villages);
        }

        // Order matters: stats reset alliance and war counts to zero, and updateWarWeariness then
        // fills them in again from the diplomacy states.
        if (tick % 110L == 0L) {
            updateKingdomStats(kingdomManager, villages);
            scienceSystem.update(context, kingdomManager, villages);
            diplomacyManager.update(context, kingdomManager, villages);
            updateWarWeariness(kingdomManager, diplomacyManager);
            ensureCapitals(kingdomManager, villages);
        }

        if (tick % 210L == 0L) {
            attemptColonization(context, kingdomManager, villages);
            attemptRebellion(context, kingdomManager, diplomacyManager, villages);
        }

        if (tick % 150L == 0L) {
            triggerWarfronts(context, villages, kingdomManager, diplomacyManager);
        }
    }

    /**
     * Aggregates each kingdom's alive villages into sums and averages, then derives stability,
     * loyalty and rebellion risk from them.
     */
    private void updateKingdomStats(KingdomManager kingdomManager, Array<VillageEntity> villages) {
        for (Kingdom kingdom : kingdomManager.kingdoms()) {
            int population = 0;
            int military = 0;
            float faith = 0f;
            float prosperity = 0f;
            float scarcity = 0f;
            float fear = 0f;
            float satisfaction = 0f;
            int count = 0;
            for (int i = 0; i < villages.size; i++) {
                VillageEntity village = villages.get(i);
                if (!village.alive() || !kingdom.id().equals(village.kingdomId())) {
                    continue;
                }
                population += village.getPopulation();
                military += village.militaryPower();
                faith += village.faithValue();
                // Prosperity per village is the inverse of scarcity scaled to 100, so scarcity 0.2
                // gives 80.
                prosperity += 100f * (1f - village.resourceScarcity());
                scarcity += village.resourceScarcity();
                fear += village.fearValue();
                satisfaction += village.satisfactionValue();
                count++;
            }
            // A kingdom with no alive villages gets every stat zeroed and keeps its existing
            // leader legitimacy.
            if (count == 0) {
                kingdom.setPopulation(0);
                kingdom.setMilitaryStrength(0);
                kingdom.setSettlementCount(0);
                kingdom.setAllianceCount(0);
                kingdom.setWarCount(0);
                kingdom.setFaithStability(0f);
                kingdom.setProsperity(0f);
                kingdom.setStability(0f);
                kingdom.setLoyalty(0f);
                kingdom.setRebellionRisk(0f);
                continue;
            }
            float avgFaith = faith / count;
            float avgProsperity = prosperity / count;
            float avgScarcity = scarcity / count;
            float avgFear = fear / count;
            float avgSatisfaction = satisfaction / count;
            // Example: average prosperity 80, faith 50, fear 20 and war weariness 10 give 58 +
            // 14.4 + 5 - 6.2 - 4 = 67.2. No clamping is applied, so values can leave any 0 to 100
            // range.
            float stability = 58f + avgProsperity * 0.18f + avgFaith * 0.10f - kingdom.warWeariness() * 0.62f - avgFear * 0.20f;
            // With average satisfaction 60, faith 50 and scarcity 0.2, loyalty is 44 + 25.2 + 9 -
            // 6.8 = 71.4.
            float loyalty = 44f + avgSatisfaction * 0.42f + avgFaith * 0.18f - avgScarcity * 34f;
            // Penalties only apply when loyalty falls below 48 or stability below 45. With the
            // example values above, risk is 10 + 9.6 = 19.6.
            float rebellionRisk = 10f + avgScarcity * 48f + Math.max(0f, 48f - loyalty) * 0.55f + Math.max(0f, 45f - stability) * 0.35f;

            kingdom.setPopulation(population);
            kingdom.setMilitaryStrength(military);
            kingdom.setSettlementCount(count);
            kingdom.setFaithStability(avgFaith);
            kingdom.setProsperity(avgProsperity);
            kingdom.setStability(stability);
            kingdom.setLoyalty(loyalty);
            kingdom.setRebellionRisk(rebellionRisk);
            kingdom.setAllianceCount(0);
            kingdom.setWarCount(0);
            // Legitimacy is the plain mean of stability, loyalty and average faith; the example
            // gives (67.2 + 71.4 + 50) / 3 ≈ 62.9.
            kingdom.leaderProfile().setLegitimacy((stability + loyalty + avgFaith) / 3f);
        }
    }

    /**
     * Replaces a kingdom's capital when the stored capital id is null, cannot be found among the
     * given villages, or points to a dead village. The new capital is the kingdom's strongest
     * alive village.
     */
    private void ensureCapitals(KingdomManager kingdomManager, Array<VillageEntity> villages) {
        for (Kingdom kingdom : kingdomManager.kingdoms()) {
            VillageEntity currentCapital = villageById(villages, kingdom.capitalVillageId());
            if (currentCapital != null && currentCapital.alive()) {
                continue;
            }
            VillageEntity nextCapital = strongestVillage(villages, kingdom.id());
            if (nextCapital == null) {
                continue;
            }
            kingdom.setCapitalVillageId(nextCapital.id());
            for (int i = 0; i < villages.size; i++) {
                VillageEntity village = villages.get(i);
                if (!kingdom.id().equals(village.kingdomId())) {
                    continue;
                }
                // Clears the capital flag on every other village of the kingdom, dead ones
                // included, so only the new capital keeps it.
                village.setCapital(village.id().equals(nextCapital.id()));
            }
        }
    }

    /**
     * May start a war-outbreak event between the strongest villages of each pair of kingdoms at
     * war, if both lie close enough together.
     */
    private void triggerWarfronts(SimulationContext context,
                                  Array<VillageEntity> villages,
                                  KingdomManager kingdomManager,
                                  DiplomacyManager diplomacyManager) {
        // Needs the DIPLOMACY law on and the PEACE_MODE law off.
        if (!context.worldLawRegistry().enabled(WorldLaw.DIPLOMACY) || context.worldLawRegistry().enabled(WorldLaw.PEACE_MODE)) {
            return;
        }
        Array<Kingdom> kingdoms = kingdomManager.kingdoms();
        if (kingdoms.size < 2) {
            return;
        }
        for (int i = 0; i < kingdoms.size; i++) {
            Kingdom a = kingdoms.get(i);
            // Starting j at i + 1 visits each unordered pair once, so a pair gets at most one
            // event per call.
            for (int j = i + 1; j < kingdoms.size; j++) {
                Kingdom b = kingdoms.get(j);
                if (diplomacyManager.stateBetween(a.id(), b.id()) != DiplomacyState.WAR) {
                    continue;
                }
                VillageEntity av = strongestVillage(villages, a.id());
                VillageEntity bv = strongestVillage(villages, b.id());
                if (av == null || bv == null) {
                    continue;
                }
                float dx = av.x() - bv.x();
                float dy = av.y() - bv.y();
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // Strongest villages more than 56 units apart produce no front.
                if (distance > 56f) {
                    continue;
                }
                // Only about a third of eligible pairs get an event, since nextFloat must be at
                // most 0.33.
                if (context.random().nextFloat() > 0.33f) {
                    continue;
                }
                // The event is centred on the rounded midpoint between the two strongest villages.
                int centerX = Math.round((av.x() + bv.x()) * 0.5f);
                int centerY = Math.round((av.y() + bv.y()) * 0.5f);
                context.eventManager().startEvent(new WarOutbreakEvent(av.id(), bv.id(), centerX, centerY, 8, 130), context);
                context.messageLog().add("Frontlinie: " + a.name() + " gegen " + b.name(), 220);
            }
        }
    }

    /**
     * Adjusts each kingdom's war weariness from its relations with every other kingdom and records
     * its war and alliance counts.
     */
    private void updateWarWeariness(KingdomManager kingdomManager, DiplomacyManager diplomacyManager) {
        Array<Kingdom> kingdoms = kingdomManager.kingdoms();
        for (int i = 0; i < kingdoms.size; i++) {
            Kingdom kingdom = kingdoms.get(i);
            // Weariness falls by 1.2 each call by default; each war adds 3.8 and each rivalry 1.2.
            // Two wars and one rivalry give -1.2 + 7.6 + 1.2 = 7.6.
            float wearinessDelta = -1.2f;
            int wars = 0;
            int alliances = 0;
            // Both directions of a pair are visited, so each kingdom counts its own relations.
            for (int j = 0; j < kingdoms.size; j++) {
                if (i == j) {
                    continue;
                }
                Kingdom other = kingdoms.get(j);
                if (diplomacyManager.stateBetween(kingdom.id(), other.id()) == DiplomacyState.WAR) {
                    wearinessDelta += 3.8f;
                    wars++;
                } else if (diplomacyManager.stateBetween(kingdom.id(), other.id()) == DiplomacyState.RIVALRY) {
                    wearinessDelta += 1.2f;
                } else if (diplomacyManager.stateBetween(kingdom.id(), other.id()) == DiplomacyState.ALLIANCE) {
                    alliances++;
                }
            }
            kingdom.addWarWeariness(wearinessDelta);
            kingdom.setWarCount(wars);
            kingdom.setAllianceCount(alliances);
        }
    }

    /**
     * Lets the first eligible kingdom found in list order found one new village near its strongest
     * village.
     */
    private void attemptColonization(SimulationContext context, KingdomManager kingdomManager, Array<VillageEntity> villages) {
        for (int i = 0; i < kingdomManager.kingdoms().size; i++) {
            Kingdom kingdom = kingdomManager.kingdoms().get(i);
            // Kingdom population and settlement count come from the last stats update, not from
            // the current village list.
            if (kingdom.population() < 28) {
                continue;
            }
            // The settlement cap is the larger of 2 and territory tiles divided by 140, so 420
            // tiles allow 3 settlements and a kingdom already holding 3 is skipped.
            if (kingdom.settlementCount() >= Math.max(2, kingdom.territoryTiles() / 140)) {
                continue;
            }
            VillageEntity source = strongestVillage(villages, kingdom.id());
            if (source == null || source.getPopulation() < 12 || source.resourceScarcity() > 0.35f) {
                continue;
            }
            int tx = -1;
            int ty = -1;
            for (int attempt = 0; attempt < 20; attempt++) {
                // Candidate offsets range from -14 to 13 on each axis around the source tile, for
                // up to 20 tries.
                int nx = source.tileX() + context.random().nextInt(28) - 14;
                int ny = source.tileY() + context.random().nextInt(28) - 14;
                if (!context.world().inBounds(nx, ny) || !context.world().isWalkable(nx, ny)) {
                    continue;
                }
                // Rejects sites within 9 units of any alive village; villageNear compares squared
                // distance against 81.
                if (villageNear(villages, nx, ny, 9f)) {
                    continue;
                }
                tx = nx;
                ty = ny;
                break;
            }
            // tx and ty stay -1 when all 20 tries fail, and that kingdom is skipped.
            if (tx < 0 || ty < 0) {
                continue;
            }
            String villageId = "village-" + UUID.randomUUID();
            VillageEntity colony = new VillageEntity(villageId, RandomNameGenerator.villageName(context.random()), tx, ty, source.getFaction());
            // The new colony gets onCitizenDeath called twice, and the source village three times
            // below.
            colony.onCitizenDeath();
            colony.onCitizenDeath();
            colony.assignKingdom(kingdom.id(), kingdom.name(), kingdom.culture(), false);
            kingdomManager.assignVillageToKingdom(villageId, kingdom.id());
            context.entityManager().add(colony);
            for (int s = 0; s < 3; s++) {
                source.onCitizenDeath();
            }
            context.messageLog().add("Kolonisierung: " + kingdom.name() + " gruendet " + colony.name(), 220);
            // Territories are recomputed from a fresh village query so the colony, not present in
            // the passed array, is included.
            kingdomManager.recomputeTerritories(context.world(), context.entityManager().byType(VillageEntity.class));
            // Returning here limits colonization to one kingdom per call.
            return;
        }
    }

    /**
     * May split the weakest non-capital village off a high-risk kingdom into a new kingdom that
     * starts at war with its former ruler.
     */
    private void attemptRebellion(SimulationContext context,
                                  KingdomManager kingdomManager,
                                  DiplomacyManager diplomacyManager,
                                  Array<VillageEntity> villages) {
        if (!context.worldLawRegistry().enabled(WorldLaw.REBELLIONS)) {
            return;
        }
        for (int i = 0; i < kingdomManager.kingdoms().size; i++) {
            Kingdom kingdom = kingdomManager.kingdoms().get(i);
            // Requires rebellion risk of at least 72 and two or more settlements, so the kingdom
            // keeps at least one village after the split.
            if (kingdom.rebellionRisk() < 72f || kingdom.settlementCount() < 2) {
                continue;
            }
            VillageEntity rebelVillage = weakestNonCapitalVillage(villages, kingdom.id());
            if (rebelVillage == null) {
                continue;
            }
            // The chance of a split is risk / 130; risk 91 passes about 70% of the time.
            if (context.random().nextFloat() > (kingdom.rebellionRisk() / 130f)) {
                continue;
            }
            String rebelId = "kingdom-rebel-" + UUID.randomUUID();
            Kingdom rebel = new Kingdom(
                    rebelId,
                    rebelVillage.name() + " Freistaat",
                    kingdom.culture() + " Abspaltung",
                    new Color(kingdom.color()).lerp(new Color(0.9f, 0.85f, 0.62f, 1f), 0.28f),
                    "R"
            );
            rebel.setCultureProfile(KingdomBootstrap.createCultureProfile(rebel.culture(), context.random()));
            rebel.setLeaderProfile(KingdomBootstrap.createLeaderProfile(rebel.name(), context.random()));
            rebel.setCapitalVillageId(rebelVillage.id());
            kingdomManager.registerKingdom(rebel);
            rebelVillage.assignKingdom(rebel.id(), rebel.name(), rebel.culture(), true);
            kingdomManager.assignVillageToKingdom(rebelVillage.id(), rebel.id());
            // War is declared after registration and village assignment so the diplomacy manager
            // knows both kingdoms.
            diplomacyManager.declareWar(kingdom.id(), rebel.id(), context);
            context.messageLog().add("Rebellion: " + rebelVillage.name() + " spaltet sich von " + kingdom.name() + " ab", 260);
            kingdomManager.recomputeTerritories(context.world(), context.entityManager().byType(VillageEntity.class));
            return;
        }
    }

    /**
     * Scores alive villages of the kingdom as population × 3 + military + defense. Population 20,
     * military 10 and defense 5 give 75. Ties keep the earlier village, and the result is null
     * when the kingdom has no alive village.
     */
    private VillageEntity strongestVillage(Array<VillageEntity> villages, String kingdomId) {
        VillageEntity best = null;
        int bestValue = Integer.MIN_VALUE;
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            if (!village.alive() || !kingdomId.equals(village.kingdomId())) {
                continue;
            }
            int value = village.getPopulation() * 3 + village.militaryPower() + village.defensePower();
            if (value > bestValue) {
                bestValue = value;
                best = village;
            }
        }
        return best;
    }

    /**
     * Same scan but minimising population × 2 + military + defense, and skipping capitals. Returns
     * null when only the capital or dead villages remain.
     */
    private VillageEntity weakestNonCapitalVillage(Array<VillageEntity> villages, String kingdomId) {
        VillageEntity weakest = null;
        int weakestValue = Integer.MAX_VALUE;
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            if (!village.alive() || !kingdomId.equals(village.kingdomId()) || village.capital()) {
                continue;
            }
            int value = village.getPopulation() * 2 + village.militaryPower() + village.defensePower();
            if (value < weakestValue) {
                weakestValue = value;
                weakest = village;
            }
        }
        return weakest;
    }

    /**
     * Dead villages are ignored, and a village exactly on the radius counts as near.
     */
    private boolean villageNear(Array<VillageEntity> villages, int tx, int ty, float radius) {
        float radius2 = radius * radius;
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            if (!village.alive()) {
                continue;
            }
            float dx = village.x() - tx;
            float dy = village.y() - ty;
            if (dx * dx + dy * dy <= radius2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A linear search over the given array only, returning null for a null id or no match.
     */
    private VillageEntity villageById(Array<VillageEntity> villages, String villageId) {
        if (villageId == null) {
            return null;
        }
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            if (village.id().equals(villageId)) {
                return village;
            }
        }
        return null;
    }
}
