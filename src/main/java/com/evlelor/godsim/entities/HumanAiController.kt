/*
 * Turns a human's state and surroundings into a goal with a limited lifespan. evaluateNeeds
 * normalises health, hunger, thirst and stamina into pressures and adds a threat score from nearby
 * fire, wolves and the human's fear. decideWithoutMemory walks a fixed priority list over those
 * pressures, the village state and the profession. decide always computes that fresh decision,
 * then keeps the aged previous goal if shouldKeepMemory accepts it, or else wraps the fresh one
 * with a lifespan from ttlFor.
 */
package com.evlelor.godsim.entities

import com.evlelor.godsim.resources.ResourceType
import com.evlelor.godsim.simulation.SimulationContext

/**
 * Chooses a human's next goal from its current need profile and keeps the remembered goal
 * for as long as it still fits the situation.
 */
object HumanAiController {

    /**
     * Pressures are scaled so that 1 is the reference level. Hunger 60 gives 60 / 120 = 0.5,
     * hunger 150 gives 1.25 capped at 1.2, and stamina 30 gives a staminaPressure of 0.7.
     * homeDistance is the Manhattan distance to the village position; it and scarcity are both 0
     * without a village.
     */
    fun evaluateNeeds(human: HumanEntity, context: SimulationContext, village: VillageEntity?): HumanNeedProfile {
        val healthRatio = (human.health() / human.maxHealth()).coerceIn(0f, 1f)
        val hungerPressure = (human.hungerValue() / 120f).coerceIn(0f, 1.2f)
        val thirstPressure = (human.thirstValue() / 110f).coerceIn(0f, 1.2f)
        val fatiguePressure = (1f - (human.staminaValue() / 100f)).coerceIn(0f, 1f)
        return HumanNeedProfile(
            healthRatio = healthRatio,
            hungerPressure = hungerPressure,
            thirstPressure = thirstPressure,
            staminaPressure = fatiguePressure,
            threatPressure = threatPressure(human, context),
            scarcityPressure = village?.resourceScarcity() ?: 0f,
            homeDistance = if (village == null) 0f else kotlin.math.abs(village.x() - human.x()) + kotlin.math.abs(village.y() - human.y())
        )
    }

    /**
     * The fresh decision is computed on every call, even when the remembered goal is kept, because
     * shouldKeepMemory compares against it.
     */
    fun decide(
        human: HumanEntity,
        context: SimulationContext,
        village: VillageEntity?,
        currentMemory: HumanGoalMemory?
    ): HumanGoalMemory {
        val needs = evaluateNeeds(human, context, village)
        val profession = human.professionValue()
        val child = human.ageStageValue() == AgeStage.BABY || human.ageStageValue() == AgeStage.CHILD
        val soldier = profession == HumanProfession.WARRIOR

        val coldStartDecision = decideWithoutMemory(human, village, profession, child, soldier, needs)
        // The memory is aged with tickDown before the keep check, and the aged instance is what
        // gets returned when kept.
        val decayedMemory = currentMemory?.tickDown()
        if (shouldKeepMemory(decayedMemory, coldStartDecision, needs, village, profession, soldier, child)) {
            // Non-null here, because shouldKeepMemory returns false for a null memory.
            return decayedMemory!!
        }
        return HumanGoalMemory(coldStartDecision, ttlFor(coldStartDecision.taskType))
    }

    /**
     * The first matching rule wins, in this order: flee, defend, urgent survival, rest, child
     * stays home, personal food, personal water, village shortage, construction, and finally the
     * profession default, which always yields a decision.
     */
    private fun decideWithoutMemory(
        human: HumanEntity,
        village: VillageEntity?,
        profession: HumanProfession,
        child: Boolean,
        soldier: Boolean,
        needs: HumanNeedProfile
    ): HumanAiDecision {
        // Everyone flees above 0.72 threat except a non-child warrior with health of at least
        // 0.70. Example: a warrior at health 0.8 facing threat 0.9 skips this rule and defends
        // below, while at health 0.6 the same threat means flight.
        if (needs.threatPressure > 0.72f && (!soldier || needs.healthRatio < 0.70f || child)) {
            return HumanAiDecision(HumanActivityState.SURVIVAL, HumanTaskType.FLEE, "Sicherheit", "Meidet akute Gefahr", "Flucht zum Dorfkern", true, true, pathPreference = PathPreferenceProfile.SAFE_RETURN, workGroupType = WorkGroupType.DEFENSE_BAND)
        }
        if (soldier && needs.threatPressure > 0.42f && needs.healthRatio > 0.55f) {
            return HumanAiDecision(HumanActivityState.DEFENSE, HumanTaskType.DEFEND, "Dorf verteidigen", "Sichert das Umfeld", "Nahe Bedrohung angreifen", true, allowCombat = true, pathPreference = PathPreferenceProfile.DEFENSE_ROUTE, workGroupType = WorkGroupType.DEFENSE_BAND)
        }
        if (needs.urgentSurvival) {
            // A tie between thirst and hunger goes to food.
            val taskType = if (needs.thirstPressure > needs.hungerPressure) HumanTaskType.GATHER_WATER else HumanTaskType.GATHER_FOOD
            return HumanAiDecision(
                state = HumanActivityState.SURVIVAL,
                taskType = taskType,
                goal = "Grundbeduerfnisse",
                status = "Priorisiert Ueberleben",
                task = if (taskType == HumanTaskType.GATHER_WATER) "Wasser sichern" else "Nahrung sichern",
                returnToVillage = village != null && needs.homeDistance > 8f,
                pathPreference = if (taskType == HumanTaskType.GATHER_WATER) PathPreferenceProfile.SAFE_RETURN else PathPreferenceProfile.FORAGE_ROUTE,
                workGroupType = village?.suggestedWorkGroup(taskType, profession)
            )
        }
        if (needs.needsRest) {
            return HumanAiDecision(HumanActivityState.REST, HumanTaskType.REST, "Erholen", "Schont Kraefte", "Ruhen im sicheren Gebiet", true, true, pathPreference = PathPreferenceProfile.SAFE_RETURN)
        }
        // Children reach this rule only after the emergency and rest rules, so they never take
        // food, water, construction or profession work.
        if (child) {
            return HumanAiDecision(HumanActivityState.FAMILY, HumanTaskType.RETURN_HOME, "Bei der Familie bleiben", "Sucht Schutz im Dorf", "Nah am Dorfkern bleiben", true, true, pathPreference = PathPreferenceProfile.SAFE_RETURN)
        }
        if (needs.needsFood) {
            return HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_FOOD, "Nahrung sichern", "Sammelt essbare Ressourcen", "Fruchtbare Flaechen absuchen", pathPreference = PathPreferenceProfile.FORAGE_ROUTE, workGroupType = village?.suggestedWorkGroup(HumanTaskType.GATHER_FOOD, profession))
        }
        if (needs.needsWater) {
            return HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_WATER, "Wasser sichern", "Sucht Brunnen, Schnee oder Ufer", "Wasser beschaffen", pathPreference = PathPreferenceProfile.FORAGE_ROUTE, workGroupType = village?.suggestedWorkGroup(HumanTaskType.GATHER_WATER, profession))
        }
        // Gathers whichever of food and water the village stores less of; equal stocks choose
        // food.
        if (village != null && village.resourceScarcity() > 0.52f) {
            val food = village.storage().get(ResourceType.FOOD)
            val water = village.storage().get(ResourceType.WATER)
            if (food <= water) {
                return HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_FOOD, "Versorgung stabilisieren", "Reagiert auf Ressourcenknappheit", "Nahrung fuers Dorf sammeln", pathPreference = PathPreferenceProfile.FORAGE_ROUTE, workGroupType = village.suggestedWorkGroup(HumanTaskType.GATHER_FOOD, profession))
            }
            return HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_WATER, "Versorgung stabilisieren", "Reagiert auf Ressourcenknappheit", "Wasser fuers Dorf sammeln", pathPreference = PathPreferenceProfile.FORAGE_ROUTE, workGroupType = village.suggestedWorkGroup(HumanTaskType.GATHER_WATER, profession))
        }
        if (village != null && village.hasConstructionNeed()) {
            val woodNeed = village.projectNeedsWood()
            val stoneNeed = village.projectNeedsStone()
            // Only builders and villagers take construction work. Wood wins only when its need is
            // strictly greater than stone's; otherwise stone is chosen if any is needed, and then
            // build support. If none of these has open capacity, the rule falls through to the
            // profession default.
            if (profession == HumanProfession.BUILDER || profession == HumanProfession.VILLAGER) {
                if (woodNeed > stoneNeed && woodNeed > 0 && village.hasOpenConstructionCapacity(HumanTaskType.GATHER_WOOD, profession)) {
                    return HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_WOOD, "Baumaterial sichern", "Versorgt aktives Bauprojekt", "Holz fuer ${village.constructionSummary()} sammeln", true, pathPreference = PathPreferenceProfile.BUILD_ROUTE, workGroupType = village.suggestedWorkGroup(HumanTaskType.GATHER_WOOD, profession))
                }
                if (stoneNeed > 0 && village.hasOpenConstructionCapacity(HumanTaskType.GATHER_STONE, profession)) {
                    return HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_STONE, "Baumaterial sichern", "Versorgt aktives Bauprojekt", "Stein fuer ${village.constructionSummary()} sammeln", true, pathPreference = PathPreferenceProfile.BUILD_ROUTE, workGroupType = village.suggestedWorkGroup(HumanTaskType.GATHER_STONE, profession))
                }
                if (village.hasOpenConstructionCapacity(HumanTaskType.BUILD_SUPPORT, profession)) {
                    return HumanAiDecision(HumanActivityState.WORK, HumanTaskType.BUILD_SUPPORT, "Bauprojekt abschliessen", "Arbeitet am Siedlungsprojekt", village.constructionSummary(), true, true, pathPreference = PathPreferenceProfile.BUILD_ROUTE, workGroupType = village.suggestedWorkGroup(HumanTaskType.BUILD_SUPPORT, profession))
                }
            }
        }
        return when (profession) {
            HumanProfession.FARMER -> HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_FOOD, "Ernte sichern", "Bearbeitet Nahrungskette", "Felder und Wildnahrung absuchen", pathPreference = PathPreferenceProfile.FORAGE_ROUTE, workGroupType = village?.suggestedWorkGroup(HumanTaskType.GATHER_FOOD, profession))
            HumanProfession.BUILDER -> {
                // With a village that has build-support capacity, a builder gathers wood while the
                // wood stock is below the stone stock and builds otherwise. Without a village or
                // capacity, the builder gathers wood.
                val builderTask = if (village != null && village.hasOpenConstructionCapacity(HumanTaskType.BUILD_SUPPORT, profession)) if (village.storage().get(ResourceType.WOOD) < village.storage().get(ResourceType.STONE)) HumanTaskType.GATHER_WOOD else HumanTaskType.BUILD_SUPPORT else HumanTaskType.GATHER_WOOD
                HumanAiDecision(HumanActivityState.WORK, builderTask, "Siedlung ausbauen", "Unterstuetzt Bau und Infrastruktur", "Material bereitstellen und instand halten", true, pathPreference = PathPreferenceProfile.BUILD_ROUTE, workGroupType = village?.suggestedWorkGroup(builderTask, profession))
            }
            HumanProfession.WARRIOR -> HumanAiDecision(HumanActivityState.DEFENSE, HumanTaskType.PATROL, "Wache halten", "Patrouilliert an der Siedlungsgrenze", "Dorfumfeld ueberwachen", true, allowCombat = true, pathPreference = PathPreferenceProfile.DEFENSE_ROUTE, workGroupType = WorkGroupType.DEFENSE_BAND)
            HumanProfession.PRIEST -> HumanAiDecision(HumanActivityState.FAITH, HumanTaskType.PRAY, "Glaube staerken", "Sucht ruhigen heiligen Ort", "Andacht im Dorfkern", true, true, pathPreference = PathPreferenceProfile.SAFE_RETURN)
            // The villager task is food when the village planning focus contains Nahrung (ignoring
            // case), and wood otherwise, including when there is no village. The route is
            // BUILD_ROUTE when the focus contains Wohn, and returnToVillage is set only with a
            // village more than 9 away.
            HumanProfession.VILLAGER -> HumanAiDecision(HumanActivityState.WORK, if (village?.planningFocusSummary()?.contains("Nahrung", true) == true) HumanTaskType.GATHER_FOOD else HumanTaskType.GATHER_WOOD, "Dorf unterstuetzen", "Hilft dort, wo Bedarf besteht", "Material und Nahrung bereithalten", village?.let { needs.homeDistance > 9f } == true, pathPreference = if (village?.planningFocusSummary()?.contains("Wohn", true) == true) PathPreferenceProfile.BUILD_ROUTE else PathPreferenceProfile.ROAD_BIASED, workGroupType = village?.suggestedWorkGroup(if (village.planningFocusSummary()?.contains("Nahrung", true) == true) HumanTaskType.GATHER_FOOD else HumanTaskType.GATHER_WOOD, profession))
        }
    }

    /**
     * A memory that is null or not active is never kept. Under high threat, only flight survives,
     * or defence by a warrior whose fresh decision isn't flight. During urgent survival any of the
     * four basic-need tasks survives, and a child keeps only RETURN_HOME.
     */
    private fun shouldKeepMemory(
        memory: HumanGoalMemory?,
        freshDecision: HumanAiDecision,
        needs: HumanNeedProfile,
        village: VillageEntity?,
        profession: HumanProfession,
        soldier: Boolean,
        child: Boolean
    ): Boolean {
        if (memory == null || !memory.active()) return false
        if (needs.threatPressure > 0.72f) {
            return memory.decision.taskType == HumanTaskType.FLEE || (soldier && memory.decision.taskType == HumanTaskType.DEFEND && freshDecision.taskType != HumanTaskType.FLEE)
        }
        if (needs.urgentSurvival) {
            return memory.decision.taskType == HumanTaskType.GATHER_FOOD ||
                memory.decision.taskType == HumanTaskType.GATHER_WATER ||
                memory.decision.taskType == HumanTaskType.REST ||
                memory.decision.taskType == HumanTaskType.RETURN_HOME
        }
        if (child) {
            return memory.decision.taskType == HumanTaskType.RETURN_HOME
        }
        // Keep thresholds are lower than start thresholds, so a goal holds after its trigger
        // eases. Food work stays while needsFood holds or scarcity is above 0.30, though the
        // shortage rule starts above 0.52. Defence stays above 0.35 threat but starts above 0.42,
        // and flight stays above 0.24 but starts above 0.72. Example: for an adult with no urgent
        // need, threat falling from 0.8 to 0.5 keeps an active FLEE memory.
        return when (memory.decision.taskType) {
            HumanTaskType.BUILD_SUPPORT, HumanTaskType.GATHER_WOOD, HumanTaskType.GATHER_STONE -> village?.hasConstructionNeed() == true
            HumanTaskType.GATHER_FOOD -> needs.needsFood || (village?.resourceScarcity() ?: 0f) > 0.30f
            HumanTaskType.GATHER_WATER -> needs.needsWater || (village?.resourceScarcity() ?: 0f) > 0.34f
            // Patrol is kept only while the fresh decision is also patrol, so any higher-priority
            // goal replaces it at once.
            HumanTaskType.PATROL -> soldier && freshDecision.taskType == HumanTaskType.PATROL
            HumanTaskType.PRAY -> profession == HumanProfession.PRIEST && needs.threatPressure < 0.35f
            HumanTaskType.RETURN_HOME -> village != null && needs.homeDistance > 2f
            HumanTaskType.REST -> needs.needsRest || needs.healthRatio < 0.72f
            HumanTaskType.DEFEND -> soldier && needs.threatPressure > 0.35f
            HumanTaskType.FLEE -> needs.threatPressure > 0.24f
            HumanTaskType.NONE -> false
        }
    }

    /**
     * Sets the lifespans for new goals: flee, defend and rest are shortest at 24, the other
     * routine tasks get 54, construction tasks get 72, and NONE gets 0.
     */
    private fun ttlFor(taskType: HumanTaskType): Int = when (taskType) {
        HumanTaskType.FLEE, HumanTaskType.DEFEND, HumanTaskType.REST -> 24
        HumanTaskType.GATHER_FOOD, HumanTaskType.GATHER_WATER, HumanTaskType.PATROL, HumanTaskType.PRAY, HumanTaskType.RETURN_HOME -> 54
        HumanTaskType.BUILD_SUPPORT, HumanTaskType.GATHER_WOOD, HumanTaskType.GATHER_STONE -> 72
        HumanTaskType.NONE -> 0
    }

    /**
     * Sums fire on the human's tile (times 0.95), 0.18 + fire * 0.35 for each cell within radius 2
     * whose fire exceeds 0.28, 0.42 per wolf within 2.6, and up to 0.15 from fear, then caps the
     * total at 1.4. Example, with no fire: one wolf and fear 50 give 0.42 + 0.075 = 0.495, enough
     * for a healthy warrior to defend but below the 0.72 flee line. A second wolf raises it to
     * 0.915, which is above that line.
     */
    private fun threatPressure(human: HumanEntity, context: SimulationContext): Float {
        var threat = 0f
        val localCell = context.world().cell(human.tileX(), human.tileY())
        if (localCell != null) threat += localCell.fire() * 0.95f
        context.world().forEachInRadius(human.tileX(), human.tileY(), 2) { _, _, cell ->
            if (cell.fire() > 0.28f) {
                threat += 0.18f + cell.fire() * 0.35f
            }
        }
        for (entity in context.entityManager().inRadius(human.x(), human.y(), 2.6f)) {
            // The species match is exact, case-sensitive string equality on Wolf; no other entity
            // adds threat.
            if (entity is AnimalEntity && entity.speciesId() == "Wolf") threat += 0.42f
        }
        threat += (human.fearValue() / 100f) * 0.15f
        return threat.coerceIn(0f, 1.4f)
    }
}
