/*
 * Keeps a score, a diplomatic state and a truce countdown for each unordered pair of kingdom ids,
 * creating a neutral record the first time a pair is looked up. Each update visits every pair of
 * registered kingdoms once. It either counts down an active truce or drifts the score using
 * averaged village scarcity, aggression and faith, shared border length and military imbalance,
 * then maps the score to a state band. Queries, war declarations and truces all read and write
 * these same per-pair records. When the diplomacy law is off or peace mode is on, update instead
 * lifts every pair to peace or truce.
 */
package com.evlelor.godsim.kingdom;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.events.IncidentType;
import com.evlelor.godsim.events.WorldIncidentEvent;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.worldlaw.WorldLaw;

public final class DiplomacyManager {
    /**
     * The default score of 12 lies in the NEUTRAL band (-15, 20], which matches the initial state.
     */
    private static final class Relation {
        private float score = 12f;
        private DiplomacyState state = DiplomacyState.NEUTRAL;
        private int truceTicks = 0;
    }

    /**
     * Keyed by pairKey, so (A,B) and (B,A) share one record; entries are never removed.
     */
    private final ObjectMap<String, Relation> relations = new ObjectMap<>();

    /**
     * Null ids, or a kingdom compared with itself, count as PEACE without touching the map; any
     * other call creates a NEUTRAL record if the pair is new.
     */
    public DiplomacyState stateBetween(String kingdomA, String kingdomB) {
        if (kingdomA == null || kingdomB == null || kingdomA.equals(kingdomB)) {
            return DiplomacyState.PEACE;
        }
        return relationFor(kingdomA, kingdomB).state;
    }

    /**
     * Uses the same guard as stateBetween and reports the top score of 100 for self or null pairs.
     */
    public float relationScore(String kingdomA, String kingdomB) {
        if (kingdomA == null || kingdomB == null || kingdomA.equals(kingdomB)) {
            return 100f;
        }
        return relationFor(kingdomA, kingdomB).score;
    }

    public int allianceCountFor(String kingdomId, KingdomManager kingdomManager) {
        return countStates(kingdomId, kingdomManager, DiplomacyState.ALLIANCE);
    }

    public int warCountFor(String kingdomId, KingdomManager kingdomManager) {
        return countStates(kingdomId, kingdomManager, DiplomacyState.WAR);
    }

    /**
     * RIVALRY counts as hostile; TRUCE, NEUTRAL, PEACE and ALLIANCE do not.
     */
    public boolean isHostile(String kingdomA, String kingdomB) {
        DiplomacyState state = stateBetween(kingdomA, kingdomB);
        return state == DiplomacyState.WAR || state == DiplomacyState.RIVALRY;
    }

    public void declareWar(String kingdomA, String kingdomB, SimulationContext context) {
        if (kingdomA == null || kingdomB == null || kingdomA.equals(kingdomB)) {
            return;
        }
        // Declarations are ignored unless diplomacy is enabled and peace mode is off, which is the
        // same gate update uses.
        if (!context.worldLawRegistry().enabled(WorldLaw.DIPLOMACY) || context.worldLawRegistry().enabled(WorldLaw.PEACE_MODE)) {
            return;
        }
        Relation relation = relationFor(kingdomA, kingdomB);
        // Returning here avoids repeating the log message and the WAR incident for a war already
        // under way.
        if (relation.state == DiplomacyState.WAR) {
            return;
        }
        // -88 lies deep in the WAR band (score of -52 or lower), so the war lasts until drift
        // lifts the score past -52.
        relation.score = -88f;
        relation.state = DiplomacyState.WAR;
        // Clearing the countdown lets the next update derive the state from the score instead of
        // forcing TRUCE.
        relation.truceTicks = 0;
        context.messageLog().add("Krieg erklaert: " + kingdomA + " vs " + kingdomB, 280);
        context.eventBus().publish(new WorldIncidentEvent(IncidentType.WAR, 0, 0, 1, false));
    }

    /**
     * Unlike declareWar, a truce is applied regardless of the world laws.
     */
    public void enforceTruce(String kingdomA, String kingdomB, SimulationContext context, int ticks) {
        if (kingdomA == null || kingdomB == null || kingdomA.equals(kingdomB)) {
            return;
        }
        Relation relation = relationFor(kingdomA, kingdomB);
        // Lifts the score to at least the neutral default of 12 but keeps any higher score.
        relation.score = clamp(Math.max(relation.score, 12f), -100f, 100f);
        relation.state = DiplomacyState.TRUCE;
        // Extends but never shortens an existing truce: a request for 100 ticks on a pair with 150
        // left keeps 150.
        relation.truceTicks = Math.max(relation.truceTicks, ticks);
        context.messageLog().add("Waffenstillstand: " + kingdomA + " / " + kingdomB, 220);
    }

    public void update(SimulationContext context, KingdomManager kingdomManager, Array<VillageEntity> villages) {
        Array<Kingdom> kingdoms = kingdomManager.kingdoms();
        // Fewer than two kingdoms means there are no pairs to update.
        if (kingdoms.size < 2) {
            return;
        }
        if (!context.worldLawRegistry().enabled(WorldLaw.DIPLOMACY) || context.worldLawRegistry().enabled(WorldLaw.PEACE_MODE)) {
            normalizePeace(kingdoms);
            return;
        }
        for (int i = 0; i < kingdoms.size; i++) {
            Kingdom a = kingdoms.get(i);
            // Starting j at i + 1 processes each unordered pair once per update.
            for (int j = i + 1; j < kingdoms.size; j++) {
                Kingdom b = kingdoms.get(j);
                Relation relation = relationFor(a.id(), b.id());
                DiplomacyState previous = relation.state;
                if (relation.truceTicks > 0) {
                    relation.truceTicks--;
                    relation.state = DiplomacyState.TRUCE;
                    // During a truce the score rises 0.6 per update, and the cap of 18 also pulls
                    // any higher score down to 18, so a truce alone never reaches the PEACE band
                    // (above 20).
                    relation.score = Math.min(18f, relation.score + 0.6f);
                } else {
                    updateRelationScore(relation, a, b, villages, kingdomManager);
                    relation.state = stateFromScore(relation.score);
                }
                if (previous != relation.state) {
                    // Ending a war always passes through a truce period.
                    if (previous == DiplomacyState.WAR && relation.state != DiplomacyState.WAR) {
                        // The log line below then reports TRUCE, not the band the score reached: a
                        // score rising from -60 to -50 (RIVALRY) is announced as TRUCE.
                        relation.truceTicks = 260;
                        relation.state = DiplomacyState.TRUCE;
                    }
                    context.messageLog().add("Diplomatie: " + a.name() + " / " + b.name() + " -> " + relation.state, 210);
                }
            }
        }
    }

    private void updateRelationScore(Relation relation,
                                     Kingdom a,
                                     Kingdom b,
                                     Array<VillageEntity> villages,
                                     KingdomManager kingdomManager) {
        float scarcityA = scarcityForKingdom(villages, a.id());
        float scarcityB = scarcityForKingdom(villages, b.id());
        float aggressionA = aggressionForKingdom(villages, a.id());
        float aggressionB = aggressionForKingdom(villages, b.id());
        float faithA = faithForKingdom(villages, a.id());
        float faithB = faithForKingdom(villages, b.id());

        float borderPressure = kingdomManager.sharedBorderTiles(a.id(), b.id());
        // Border pressure saturates at 120 shared tiles: 60 tiles give 0.5, and 240 give 1.
        float borderFactor = Math.min(1f, borderPressure / 120f);
        // The result is the share of total strength held by the imbalance: strengths 30 and 10
        // give 20 / 40 = 0.5. The max(1, ...) avoids dividing by zero when both are 0.
        float militaryDelta = (float) Math.abs(a.militaryStrength() - b.militaryStrength())
            / Math.max(1, a.militaryStrength() + b.militaryStrength());

        float hostility = (aggressionA + aggressionB) * 0.5f;
        float scarcity = (scarcityA + scarcityB) * 0.5f;
        float faithCalm = (faithA + faithB) * 0.5f;

        // With no living villages on either side (defaults of 0.45 faith, 0.35 aggression, 0.5
        // scarcity), no border and equal strength, drift is 1.26 - 1.61 - 2.1 = -2.45 per update.
        // The largest possible rise is 2.8.
        float drift = 2.8f * faithCalm
            - 4.6f * hostility
            - 4.2f * scarcity
            - 5.1f * borderFactor
            - 2.4f * militaryDelta;
        relation.score = clamp(relation.score + drift, -100f, 100f);
    }

    /**
     * Averages resourceScarcity over the kingdom's living villages, falling back to 0.5 when it
     * has none.
     */
    private float scarcityForKingdom(Array<VillageEntity> villages, String kingdomId) {
        float sum = 0f;
        int count = 0;
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            if (!village.alive() || !kingdomId.equals(village.kingdomId())) {
                continue;
            }
            sum += village.resourceScarcity();
            count++;
        }
        if (count == 0) {
            return 0.5f;
        }
        return sum / count;
    }

    private float aggressionForKingdom(Array<VillageEntity> villages, String kingdomId) {
        float sum = 0f;
        int count = 0;
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            if (!village.alive() || !kingdomId.equals(village.kingdomId())) {
                continue;
            }
            // Village aggression is divided by 100 before averaging; 0.35 is used when no living
            // village belongs to the kingdom.
            sum += village.aggressionValue() / 100f;
            count++;
        }
        if (count == 0) {
            return 0.35f;
        }
        return sum / count;
    }

    private float faithForKingdom(Array<VillageEntity> villages, String kingdomId) {
        float sum = 0f;
        int count = 0;
        for (int i = 0; i < villages.size; i++) {
            VillageEntity village = villages.get(i);
            if (!village.alive() || !kingdomId.equals(village.kingdomId())) {
                continue;
            }
            // Faith is divided by 100 in the same way, with 0.45 as the fallback.
            sum += village.faithValue() / 100f;
            count++;
        }
        if (count == 0) {
            return 0.45f;
        }
        return sum / count;
    }

    /**
     * Each band excludes its lower bound: exactly 55 gives PEACE and exactly -52 gives WAR. TRUCE
     * never comes from here.
     */
    private DiplomacyState stateFromScore(float score) {
        if (score > 55f) {
            return DiplomacyState.ALLIANCE;
        }
        if (score > 20f) {
            return DiplomacyState.PEACE;
        }
        if (score > -15f) {
            return DiplomacyState.NEUTRAL;
        }
        if (score > -52f) {
            return DiplomacyState.RIVALRY;
        }
        return DiplomacyState.WAR;
    }

    private Relation relationFor(String kingdomA, String kingdomB) {
        String key = pairKey(kingdomA, kingdomB);
        Relation relation = relations.get(key);
        if (relation == null) {
            relation = new Relation();
            relations.put(key, relation);
        }
        return relation;
    }

    private String pairKey(String a, String b) {
        // Ordering by compareTo makes ("b","a") and ("a","b") both give the key "a|b".
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Counts through stateBetween, so it creates records for pairs not seen before; the kingdom
     * itself is skipped.
     */
    private int countStates(String kingdomId, KingdomManager kingdomManager, DiplomacyState targetState) {
        if (kingdomId == null) {
            return 0;
        }
        int count = 0;
        Array<Kingdom> kingdoms = kingdomManager.kingdoms();
        for (int i = 0; i < kingdoms.size; i++) {
            Kingdom other = kingdoms.get(i);
            if (kingdomId.equals(other.id())) {
                continue;
            }
            if (stateBetween(kingdomId, other.id()) == targetState) {
                count++;
            }
        }
        return count;
    }

    private void normalizePeace(Array<Kingdom> kingdoms) {
        for (int i = 0; i < kingdoms.size; i++) {
            Kingdom a = kingdoms.get(i);
            for (int j = i + 1; j < kingdoms.size; j++) {
                Kingdom b = kingdoms.get(j);
                Relation relation = relationFor(a.id(), b.id());
                // 22 sits just above the PEACE threshold of 20, so pairs enter the PEACE band or
                // above. Truces still count down here, and no messages are logged.
                relation.score = Math.max(relation.score, 22f);
                relation.state = relation.truceTicks > 0 ? DiplomacyState.TRUCE : DiplomacyState.PEACE;
                if (relation.truceTicks > 0) {
                    relation.truceTicks--;
                }
            }
        }
    }
}
