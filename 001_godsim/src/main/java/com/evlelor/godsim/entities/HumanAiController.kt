package com.evlelor.godsim.entities

import com.evlelor.godsim.entity.BaseEntity
import com.evlelor.godsim.resources.ResourceType
import com.evlelor.godsim.simulation.SimulationContext
import kotlin.math.abs

object HumanAiController {
    fun evaluateNeeds(human: HumanEntity, context: SimulationContext, village: VillageEntity?): HumanNeedProfile {
        val healthRatio = (human.health() / human.maxHealth()).coerceIn(0f, 1f)
        val hungerRatio = (human.hungerValue() / 120f).coerceIn(0f, 1.2f)
        val thirstRatio = (human.thirstValue() / 110f).coerceIn(0f, 1.2f)
        val staminaRatio = (1f - (human.staminaValue() / 100f)).coerceIn(0f, 1f)
        val homeDistance = if (village == null) 0f else abs(village.x() - human.x()) + abs(village.y() - human.y())
        val villageScarcity = village?.resourceScarcity() ?: 0f
        val threat = threatPressure(human, context)
        return HumanNeedProfile(
            healthRatio = healthRatio,
            hungerPressure = hungerRatio,
            thirstPressure = thirstRatio,
            staminaPressure = staminaRatio,
            threatPressure = threat,
            villageScarcity = villageScarcity,
            homeDistance = homeDistance
        )
    }

    fun decide(human: HumanEntity, context: SimulationContext, village: VillageEntity?): HumanAiDecision {
        val needs = evaluateNeeds(human, context, village)
        val profession = human.professionValue()
        val child = human.ageStageValue() == AgeStage.BABY || human.ageStageValue() == AgeStage.CHILD
        val warrior = profession == HumanProfession.WARRIOR

        if (needs.threatPressure > 0.72f && (!warrior || needs.healthRatio < 0.70f || child)) {
            return HumanAiDecision(
                state = HumanActivityState.SURVIVAL,
                taskType = HumanTaskType.FLEE,
                goal = "Sicherheit",
                status = "Meidet akute Gefahr",
                task = "Flucht zum Dorfkern",
                returnToVillage = true,
                seekVillageCore = true
            )
        }
        if (warrior && needs.threatPressure > 0.42f && needs.healthRatio > 0.55f) {
            return HumanAiDecision(
                state = HumanActivityState.DEFENSE,
                taskType = HumanTaskType.DEFEND,
                goal = "Dorf verteidigen",
                status = "Sichert das Umfeld",
                task = "Nahe Bedrohung angreifen",
                returnToVillage = true,
                allowCombat = true
            )
        }
        if (needs.urgentSurvival) {
            val seekVillage = village != null && needs.homeDistance > 8f
            val taskType = if (needs.thirstPressure > needs.hungerPressure) HumanTaskType.GATHER_WATER else HumanTaskType.GATHER_FOOD
            return HumanAiDecision(
                state = HumanActivityState.SURVIVAL,
                taskType = taskType,
                goal = "Grundbeduerfnisse",
                status = "Priorisiert Ueberleben",
                task = if (taskType == HumanTaskType.GATHER_WATER) "Wasser sichern" else "Nahrung sichern",
                returnToVillage = seekVillage
            )
        }
        if (needs.needsRest) {
            return HumanAiDecision(
                state = HumanActivityState.REST,
                taskType = HumanTaskType.REST,
                goal = "Erholen",
                status = "Schont Kraefte",
                task = "Ruhen im sicheren Gebiet",
                returnToVillage = true,
                seekVillageCore = true
            )
        }
        if (child) {
            return HumanAiDecision(
                state = HumanActivityState.FAMILY,
                taskType = HumanTaskType.RETURN_HOME,
                goal = "Bei der Familie bleiben",
                status = "Sucht Schutz im Dorf",
                task = "Nah am Dorfkern bleiben",
                returnToVillage = true,
                seekVillageCore = true
            )
        }
        if (needs.needsFood) {
            return HumanAiDecision(
                state = HumanActivityState.WORK,
                taskType = HumanTaskType.GATHER_FOOD,
                goal = "Nahrung sichern",
                status = "Sammelt essbare Ressourcen",
                task = "Fruchtbare Flaechen absuchen"
            )
        }
        if (needs.needsWater) {
            return HumanAiDecision(
                state = HumanActivityState.WORK,
                taskType = HumanTaskType.GATHER_WATER,
                goal = "Wasser sichern",
                status = "Sucht Brunnen, Schnee oder Ufer",
                task = "Wasser beschaffen"
            )
        }

        village?.let { dorf ->
            if (dorf.resourceScarcity() > 0.52f) {
                val dorfFood = dorf.storage().get(ResourceType.FOOD)
                val dorfWater = dorf.storage().get(ResourceType.WATER)
                val deficitTask = if (dorfFood <= dorfWater) HumanTaskType.GATHER_FOOD else HumanTaskType.GATHER_WATER
                return HumanAiDecision(
                    state = HumanActivityState.WORK,
                    taskType = deficitTask,
                    goal = "Versorgung stabilisieren",
                    status = "Reagiert auf Ressourcenknappheit",
                    task = if (deficitTask == HumanTaskType.GATHER_FOOD) "Nahrung fuers Dorf sammeln" else "Wasser fuers Dorf sammeln"
                )
            }
        }

        return when (profession) {
            HumanProfession.FARMER -> HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_FOOD, "Ernte sichern", "Bearbeitet Nahrungskette", "Felder und Wildnahrung absuchen")
            HumanProfession.BUILDER -> HumanAiDecision(HumanActivityState.WORK, if ((village?.storage()?.get(ResourceType.WOOD) ?: 0) < (village?.storage()?.get(ResourceType.STONE) ?: 0)) HumanTaskType.GATHER_WOOD else HumanTaskType.BUILD_SUPPORT, "Siedlung ausbauen", "Unterstuetzt Bau und Infrastruktur", "Material bereitstellen und instand halten", returnToVillage = true)
            HumanProfession.WARRIOR -> HumanAiDecision(HumanActivityState.DEFENSE, HumanTaskType.PATROL, "Wache halten", "Patrouilliert an der Siedlungsgrenze", "Dorfumfeld ueberwachen", returnToVillage = true, allowCombat = true)
            HumanProfession.PRIEST -> HumanAiDecision(HumanActivityState.FAITH, HumanTaskType.PRAY, "Glaube staerken", "Sucht ruhigen heiligen Ort", "Andacht im Dorfkern", returnToVillage = true, seekVillageCore = true)
            HumanProfession.VILLAGER -> HumanAiDecision(HumanActivityState.WORK, HumanTaskType.GATHER_WOOD, "Dorf unterstuetzen", "Hilft dort, wo Bedarf besteht", "Material und Nahrung bereithalten", returnToVillage = village != null && needs.homeDistance > 9f)
        }
    }

    // Sums fire on and around the tile, nearby wolves and the human's fear into a clamped threat score.
    private fun threatPressure(human: HumanEntity, context: SimulationContext): Float {
        var score = 0f
        val tileCell = context.world().cell(human.tileX(), human.tileY())
        if (tileCell != null) {
            score += tileCell.fire() * 0.95f
        }
        context.world().forEachInRadius(human.tileX(), human.tileY(), 2) { _, _, cell ->
            if (cell.fire() > 0.28f) {
                score += 0.18f + cell.fire() * 0.35f
            }
        }
        context.entityManager().inRadius(human.x(), human.y(), 2.6f).forEach { entity ->
            val base = entity as? BaseEntity ?: return@forEach
            if (base is AnimalEntity && base.speciesId() == "Wolf") {
                score += 0.42f
            }
        }
        score += human.fearValue() / 100f * 0.15f
        return score.coerceIn(0f, 1.4f)
    }
}
