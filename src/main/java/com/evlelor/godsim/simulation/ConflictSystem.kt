/*
 * Tracks a tension score for each pair of villages from different kingdoms and turns high tension
 * into war declarations and raids. On every 80th tick, update walks all unordered village pairs
 * and folds proximity, scarcity, aggression, faith, diplomatic state and relation score into a
 * tension change. Tensions and raid cooldowns persist across calls in two maps that share the same
 * pair key. A raid picks attacker and defender by randomized power, kills and damages the
 * defender, starts a war event and effects, then resets that pair's tension and starts a cooldown.
 */
package com.evlelor.godsim.simulation

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entities.HumanEntity
import com.evlelor.godsim.entities.VillageEntity
import com.evlelor.godsim.events.IncidentType
import com.evlelor.godsim.events.WarOutbreakEvent
import com.evlelor.godsim.events.WorldIncidentEvent
import com.evlelor.godsim.kingdom.DiplomacyState
import com.evlelor.godsim.worldlaw.WorldLaw
import kotlin.math.max
import kotlin.math.sqrt

class ConflictSystem {
    private data class PairKey(val a: String, val b: String)

    /**
     * Tension per village pair, clamped to 0..100; a pair with no entry yet starts from 20.
     */
    private val tensions = LinkedHashMap<PairKey, Float>()
    /**
     * Tick at or after which the pair may again trigger a war declaration or a raid; a missing
     * entry means ready at once.
     */
    private val raidCooldownUntil = LinkedHashMap<PairKey, Long>()

    fun update(context: SimulationContext) {
        if (!context.worldLawRegistry().enabled(WorldLaw.DIPLOMACY) || context.worldLawRegistry().enabled(WorldLaw.PEACE_MODE)) {
            return
        }
        if (context.tickClock().tick() % 80L != 0L) {
            return
        }

        val diplomacy = context.diplomacyManager() ?: return
        val villages = context.entityManager().byType(VillageEntity::class.java)
        if (villages.size < 2) {
            return
        }

        for (i in 0 until villages.size) {
            for (j in i + 1 until villages.size) {
                val va = villages[i]
                val vb = villages[j]
                val key = pairKey(va.id(), vb.id())

                val kingdomA = va.kingdomId()
                val kingdomB = vb.kingdomId()
                // Villages with a blank kingdom id are never treated as the same kingdom, so they
                // are always evaluated.
                if (kingdomA.isNotBlank() && kingdomA == kingdomB) {
                    continue
                }

                val distance = distance(va.x(), va.y(), vb.x(), vb.y())
                val scarcityStress = (va.resourceScarcity() + vb.resourceScarcity()) * 0.5f
                val aggressionStress = (va.aggressionValue() + vb.aggressionValue()) * 0.5f / 100f
                val proximityStress = when {
                    distance < 28f -> 0.32f
                    distance < 44f -> 0.16f
                    else -> 0.03f
                }
                val faithCalm = ((va.faithValue() + vb.faithValue()) * 0.5f / 100f) * 0.14f

                val relationScore = diplomacy.relationScore(kingdomA, kingdomB)
                val diplomaticState = diplomacy.stateBetween(kingdomA, kingdomB)
                val diplomaticBias = when (diplomaticState) {
                    DiplomacyState.ALLIANCE -> -0.50f
                    DiplomacyState.PEACE -> -0.25f
                    DiplomacyState.NEUTRAL -> 0f
                    DiplomacyState.RIVALRY -> 0.35f
                    DiplomacyState.WAR -> 0.52f
                    DiplomacyState.TRUCE -> -0.12f
                }
                // Relation 25 gives 0; relation -30 gives 0.55 (at the cap); relation 80 gives
                // -0.55, clamped to -0.45.
                val lowRelationBias = ((25f - relationScore) / 100f).coerceIn(-0.45f, 0.55f)

                val delta = proximityStress + scarcityStress * 0.28f + aggressionStress * 0.40f - faithCalm + diplomaticBias + lowRelationBias
                val current = tensions[key] ?: 20f
                // The delta is scaled by 12 and a constant 0.5 is subtracted. For example, current
                // 20 with delta 0.5 gives 20 + 6 - 0.5 = 25.5.
                val next = (current + delta * 12f - 0.5f).coerceIn(0f, 100f)
                tensions[key] = next

                val cooldown = raidCooldownUntil[key] ?: 0L
                val cooldownReady = context.tickClock().tick() >= cooldown
                // War is declared above 72. Raids need only 63 but also need hostility. Both
                // checks share the cooldown, so a declaration here can enable a raid later in the
                // same pass.
                if (next > 72f && cooldownReady && diplomaticState != DiplomacyState.WAR) {
                    diplomacy.declareWar(kingdomA, kingdomB, context)
                }

                val hostile = diplomacy.isHostile(kingdomA, kingdomB)
                if (next > 63f && cooldownReady && hostile && va.canRaid() && vb.canRaid()) {
                    triggerRaid(context, va, vb, key)
                }
            }
        }
    }

    private fun triggerRaid(context: SimulationContext, a: VillageEntity, b: VillageEntity, key: PairKey) {
        val powerA = a.militaryPower() + (a.aggressionValue() * 0.2f).toInt() + context.random().nextInt(12)
        val powerB = b.militaryPower() + (b.aggressionValue() * 0.2f).toInt() + context.random().nextInt(12)

        // Ties in rolled power make village a the attacker.
        val attacker = if (powerA >= powerB) a else b
        val defender = if (powerA >= powerB) b else a
        val attackerPower = if (powerA >= powerB) powerA else powerB
        // The defender rolls against its defense power plus up to 9, not against its own attack
        // roll.
        val defenderPower = (if (powerA >= powerB) b.defensePower() else a.defensePower()) + context.random().nextInt(10)

        // Swing is at least 6, so casualties are at least 1. For example, a swing of 40 gives 40 /
        // 16 = 2 casualties.
        val swing = max(6, attackerPower - defenderPower + context.random().nextInt(16))
        val casualties = max(1, swing / 16)

        killVillagers(context, defender.id(), casualties)
        // Damage is 1.3 times the swing but never below 8. For example, a swing of 6 gives 7.8,
        // which is raised to 8.
        defender.applyDamage((swing * 1.3f).coerceAtLeast(8f))
        defender.sufferRaid(casualties, 3 + casualties, 2 + casualties / 2, 1 + casualties / 2)
        attacker.celebrateVictory()
        attacker.afterRaid()
        defender.afterRaid()

        val centerX = ((attacker.x() + defender.x()) * 0.5f).toInt()
        val centerY = ((attacker.y() + defender.y()) * 0.5f).toInt()
        context.eventManager().startEvent(
            WarOutbreakEvent(attacker.id(), defender.id(), centerX, centerY, 7, 120),
            context
        )
        context.eventBus().publish(WorldIncidentEvent(IncidentType.WAR, centerX, centerY, 7, false))

        context.effectManager().addPulse(centerX.toFloat(), centerY.toFloat(), Color(0.92f, 0.32f, 0.22f, 1f), 6.4f, 1.0f)
        context.effectManager().addSparkBurst(centerX.toFloat(), centerY.toFloat(), 32, Color(1.0f, 0.45f, 0.24f, 1f), 2.2f, 0.9f)
        context.messageLog().add("Krieg: ${attacker.name()} (${attacker.kingdomName()}) ueberfaellt ${defender.name()} (${defender.kingdomName()})")

        // Blocks war declarations and raids for this pair for 360 ticks. Tension drops to 32,
        // below both thresholds, so it must rebuild first.
        raidCooldownUntil[key] = context.tickClock().tick() + 360L
        tensions[key] = 32f
    }

    private fun killVillagers(context: SimulationContext, villageId: String, count: Int) {
        var remaining = count
        // Kills the first living humans found with this home village, in the order the entity
        // manager returns them. If fewer than the count live there, all of them are killed.
        for (human in context.entityManager().byType(HumanEntity::class.java)) {
            if (!human.alive() || human.homeVillageId() != villageId) {
                continue
            }
            // A fixed 999 damage is applied to each victim so that the hit is fatal.
            human.applyDamage(999f)
            remaining--
            if (remaining <= 0) {
                break
            }
        }
    }

    // Order-independent key for a pair of villages
    private fun pairKey(id1: String, id2: String): PairKey {
        // Ids are compared as plain strings. For example, "v2" and "v10" both give the key ("v10",
        // "v2").
        return if (id1 <= id2) PairKey(id1, id2) else PairKey(id2, id1)
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy)
    }
}
