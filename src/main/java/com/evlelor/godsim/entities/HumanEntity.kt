/*
 * Simulates one villager per tick: needs (hunger, thirst, stamina, health), fire, disease and
 * aging change the private fields, and `tick` then asks `HumanAiController.decide` for a decision
 * and copies its labels, task type and path profile into state. The chosen task type drives three
 * things: the construction reservation with the village, the every-tenth-tick resource work in
 * `executeTask`, and the scoring of the nine neighbour offsets in `move`. Order inside `tick`
 * matters, because the reservation's target tile is refreshed before `move` reads it, and the
 * death check runs after every damage source of the tick. The rendering overrides and
 * `selectionInfo` only read the state that `tick` leaves behind.
 */
package com.evlelor.godsim.entities

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.evlelor.godsim.config.ClientSettings
import com.evlelor.godsim.config.SurvivalBalanceConfig
import com.evlelor.godsim.entity.BaseEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.entity.EntityKind
import com.evlelor.godsim.entity.SelectionInfo
import com.evlelor.godsim.resources.ResourceType
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileRegistry
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.worldlaw.WorldLaw
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Constructor defaults derive from `id.hashCode()`, so the same id gives the same age, sex and
 * traits. For example, a hash of 100 gives age 16 + 100 % 26 = 38. The secondary trait uses the
 * seed `hash * 31 + 7`, so it is drawn from a different seed than the primary trait.
 */
class HumanEntity(
    id: String,
    name: String,
    x: Float,
    y: Float,
    private val villageId: String,
    private var ageYears: Int = 16 + (abs(id.hashCode()) % 26),
    private val sex: PersonSex = PersonSex.fromSeed(id.hashCode()),
    private val primaryTrait: PersonTrait = PersonTrait.fromSeed(id.hashCode()),
    private val secondaryTrait: PersonTrait = PersonTrait.fromSeed(id.hashCode() * 31 + 7),
    private val parentAId: String? = null,
    private val parentBId: String? = null,
) : BaseEntity(id, EntityKind.HUMAN, name, x, y), Damageable {

    private var maxHealthCap = 132f + primaryTrait.healthBonus + secondaryTrait.healthBonus * 0.45f
    private var healthPoints = maxHealthCap
    /**
     * Higher means worse. Hunger and thirst grow under the HUNGER law and are compared against
     * eating, regen, damage and fatal thresholds in `tick`.
     */
    private var hunger = 18f
    private var thirst = 14f
    /**
     * Most later updates clamp stamina to 0..100. Below 42, `staminaPenalty` lengthens the move
     * cooldown.
     */
    private var stamina = 82f + primaryTrait.staminaBonus + secondaryTrait.staminaBonus * 0.35f
    /**
     * Ticks left until the next move attempt. It is decremented on every tick, including while the
     * human is a baby.
     */
    private var moveCooldown = 0
    /**
     * Faith and fear start from trait biases, with the secondary trait at 0.4 weight. Afterwards
     * `moodFromVillage` pulls them toward the village and `driftMind` pulls them toward fixed
     * baselines.
     */
    private var faith = 45f + primaryTrait.faithBias + secondaryTrait.faithBias * 0.4f
    private var fear = 20f + primaryTrait.fearBias + secondaryTrait.fearBias * 0.4f
    private var happiness = 52f
    private var infected = false
    private var infectionLevel = 0f
    private var partnerId: String? = null
    private var childrenCount = 0
    /**
     * Set by `recordChildBirth` and counted down once per tick. `canReproduce` requires it to be
     * zero or below.
     */
    private var birthCooldownTicks = 0
    /**
     * Goal, status and task are display labels. The decision overwrites them each tick, and
     * `consume`, `executeTask` and the survival blocks overwrite them again.
     */
    private var currentGoal = "Patrouille"
    private var currentStatus = "Stabil"
    private var currentTask = "Freie Bewegung"
    private var currentTaskType = HumanTaskType.NONE
    private var currentPathPreference = PathPreferenceProfile.ROAD_BIASED
    private var currentWorkGroupType: WorkGroupType? = null
    private var faction = "Neutral"
    private var kingdom = "Freie Siedlung"
    private var culture = "Wanderkultur"
    /**
     * Hash-seeded start value. `professionDrift` replaces it with VILLAGER for any non-adult,
     * non-elder on the first tick that has a village.
     */
    private var profession = HumanProfession.fromSeed(id.hashCode())
    /**
     * Cached stage. It is only recomputed when `ageYears` changes in the aging step, so it must be
     * refreshed whenever the age changes.
     */
    private var ageStage = deriveAgeStage(ageYears)
    private var currentState = HumanActivityState.WORK
    /**
     * The value "Unbekannt" acts as a marker. `applyDamage` only writes "Verletzt" while the cause
     * is still "Unbekannt", so any cause set before lethal damage is kept.
     */
    private var deathCause = "Unbekannt"
    /**
     * Fed back into `decide` on the next tick so the controller can continue a plan. Its
     * `remainingTicks` appears in the selection panel.
     */
    private var goalMemory: HumanGoalMemory? = null
    /**
     * Reservation fields are written only by `syncConstructionReservation` and
     * `clearConstructionReservation`. The id is passed to `contributeConstruction`, and the target
     * tile pulls movement in `movementScore`.
     */
    private var reservedConstructionTaskId: String? = null
    private var reservedConstructionTaskLabel = "-"
    private var reservedBuildingLabel = "-"
    private var reservedTargetTileX: Int? = null
    private var reservedTargetTileY: Int? = null

    /**
     * Per-tick order: needs, then fire, then village upkeep, then disease, then the AI decision,
     * reservation, task and movement, then starvation, then aging, then the death check, then mood
     * drift. Damage from earlier steps can already have killed the human before the final check
     * runs.
     */
    override fun tick(context: SimulationContext) {
        val laws = context.worldLawRegistry()
        val settings = context.clientSettings()
        val cell = context.world().cell(tileX(), tileY())
        // Movement cost of the current tile, or 1 when off the map. It scales the hunger rate, the
        // stamina drain and the move cooldown.
        val tilePenalty = if (cell == null) 1f else TileRegistry.get(cell.tileType()).movementCost()
        // Recomputed every tick so that changed settings take effect. Health is only lowered to
        // fit the new cap, never raised.
        maxHealthCap = maxHealthFor(settings)
        healthPoints = min(healthPoints, maxHealthCap)

        if (laws.enabled(WorldLaw.HUNGER)) {
            hunger += SurvivalBalanceConfig.humanHungerRate(settings, tilePenalty)
            thirst += SurvivalBalanceConfig.humanThirstRate(settings)
            // Drain per tick is 0.12 plus 0.03 × tile penalty; for example, a penalty of 2 gives
            // 0.18.
            stamina = (stamina - 0.12f - tilePenalty * 0.03f).coerceAtLeast(0f)
        } else {
            // With the HUNGER law off, needs decay by 0.8 per tick and stamina recovers, so
            // survival pressure disappears.
            hunger = (hunger - 0.8f).coerceAtLeast(0f)
            thirst = (thirst - 0.8f).coerceAtLeast(0f)
            stamina = (stamina + 0.4f).coerceAtMost(100f)
        }
        if (birthCooldownTicks > 0) birthCooldownTicks--

        if ((cell?.fire() ?: 0f) > 0.35f) {
            // Fire above 0.35 on the human's own tile raises needs and fear and deals
            // config-derived damage scaled by the fire value.
            hunger += 1.2f
            thirst += 1.4f
            fear += 2.2f
            applyDamage(SurvivalBalanceConfig.fireDamage(settings, cell?.fire() ?: 0f))
            currentGoal = "Flucht vor Feuer"
            currentStatus = "Unter Feuer"
        }

        // Looked up by id every tick. The result is null when the id is missing or names a
        // non-village entity, and all village-dependent steps are then skipped.
        val village = village(context)
        if (village != null) {
            faction = village.faction
            kingdom = village.kingdomName()
            culture = village.culture()
            // Eats when needs are high or health is below 70% of the cap. `consume` still applies
            // its own thresholds (hunger > 34, thirst > 30), so with hunger 40 and thirst 20 only
            // food is taken.
            if (laws.enabled(WorldLaw.HUNGER) && (hunger > 36f || thirst > 34f || healthPoints < maxHealthCap * 0.7f)) {
                consume(village)
            }
            // Extra top-up every 8th tick of age. It can run in the same tick as the call above,
            // but each call still passes through `consume`'s thresholds.
            if (ageTicks() % 8 == 0 && laws.enabled(WorldLaw.HUNGER)) {
                consume(village)
            }
            moodFromVillage(village)
            professionDrift(village, context)
            // Regen needs moderate needs and stores above a buffer. For example, population 5
            // gives a buffer of max(11, 6) = 11, so food must exceed 11 and water must exceed 10.
            if (
                laws.enabled(WorldLaw.HUNGER) &&
                healthPoints < maxHealthCap &&
                hunger < 48f &&
                thirst < 46f &&
                village.storage().get(ResourceType.FOOD) > populationBuffer(village) &&
                village.storage().get(ResourceType.WATER) > populationBuffer(village) - 1
            ) {
                heal(SurvivalBalanceConfig.humanRegenRate(settings))
                stamina = (stamina + 1.1f).coerceAtMost(100f)
            }
        }

        // Disabling the DISEASE law cures at once by clearing both the flag and the level.
        if (laws.enabled(WorldLaw.DISEASE)) updateDisease(context) else {
            infected = false
            infectionLevel = 0f
        }

        // The returned memory is stored for the next call, and every decision field is copied into
        // state. This overrides labels set earlier in the tick.
        val memory = HumanAiController.decide(this, context, village, goalMemory)
        goalMemory = memory
        val decision = memory.decision
        currentState = decision.state
        currentGoal = decision.goal
        currentStatus = decision.status
        currentTask = decision.task
        currentTaskType = decision.taskType
        currentPathPreference = decision.pathPreference
        // Falls back to the village's suggestion when the decision names no group. The result may
        // stay null without a village.
        currentWorkGroupType = decision.workGroupType ?: village?.suggestedWorkGroup(decision.taskType, profession)
        // Runs after the task type is known and before `move`, so the reserved target tile used in
        // scoring matches this tick's task.
        syncConstructionReservation(context, village, decision)
        // Tasks run on every 10th tick of age, and babies never work.
        if (ageTicks() % 10 == 0 && ageStage != AgeStage.BABY) executeTask(context, village, decision)

        // Post-decrement compares the old value, so a cooldown of N yields a move N+1 ticks later.
        // Babies keep counting below zero and therefore move as soon as they grow out of that
        // stage.
        if (moveCooldown-- <= 0 && ageStage != AgeStage.BABY) {
            // The BABY branch only keeps the `when` exhaustive, since the outer condition already
            // excludes babies.
            val baseCooldown = when (ageStage) {
                AgeStage.CHILD -> 12
                AgeStage.TEEN -> 10
                AgeStage.ADULT -> 8
                AgeStage.ELDER -> 13
                AgeStage.BABY -> 99
            }
            // Example for an adult: 8 + random 0..7 (say 5) + tile penalty 1 + stamina penalty 2 =
            // 16 ticks. The result is capped at 30.
            moveCooldown = (baseCooldown + context.random().nextInt(8) + tilePenalty.toInt() + staminaPenalty()).coerceAtMost(30)
            move(context, village, decision)
        }

        // Severe need (hunger > 84 or thirst > 82) erodes stamina and happiness and raises fear
        // each tick, before starvation damage.
        if (laws.enabled(WorldLaw.HUNGER) && (hunger > 84f || thirst > 82f)) {
            stamina = (stamina - 1.2f).coerceAtLeast(0f)
            happiness = (happiness - 0.35f).coerceAtLeast(0f)
            fear = (fear + 0.45f).coerceAtMost(100f)
        }

        // The thirst threshold sits 8 points below the hunger threshold, so dehydration starts
        // hurting earlier.
        if (
            laws.enabled(WorldLaw.HUNGER) &&
            (hunger > SurvivalBalanceConfig.humanStarvationDamageThreshold(settings) ||
                thirst > SurvivalBalanceConfig.humanStarvationDamageThreshold(settings) - 8f)
        ) {
            // The cause is set before the damage when that damage would be lethal, so
            // `applyDamage` keeps "Verhungert" or "Verdurstet" instead of writing "Verletzt".
            // Whichever need is larger wins.
            if (alive() && healthPoints <= SurvivalBalanceConfig.humanStarvationDamage(settings)) deathCause = if (hunger > thirst) "Verhungert" else "Verdurstet"
            applyDamage(SurvivalBalanceConfig.humanStarvationDamage(settings))
            fear += 1.1f
            currentGoal = "Ueberleben"
            currentStatus = "Geschwaecht"
        }

        // Ages one year per 480 ticks of entity age. Mortality rolls start only after age 74.
        if (laws.enabled(WorldLaw.OLD_AGE) && ageTicks() % 480 == 0) {
            ageYears += 1
            ageStage = deriveAgeStage(ageYears)
            if (ageYears > 74 && context.random().nextFloat() < oldAgeMortality()) {
                deathCause = "Alter"
                // At age 80, the roll chance is 6 × 0.0045 = 0.027 and the damage is 8 + 6 × 0.6 =
                // 11.6. The cause is set to "Alter" even if the damage is not lethal.
                applyDamage(8f + (ageYears - 74).coerceAtLeast(0) * 0.6f)
            }
        }

        // Final death check, by zero health or by fatal need thresholds; thirst's threshold is 10
        // lower. The reservation is released before `kill`, and the village is notified after it.
        if (
            healthPoints <= 0f ||
            (laws.enabled(WorldLaw.HUNGER) &&
                (hunger > SurvivalBalanceConfig.humanFatalHungerThreshold(settings) ||
                    thirst > SurvivalBalanceConfig.humanFatalHungerThreshold(settings) - 10f))
        ) {
            // The `alive()` guard keeps a cause already recorded by a lethal hit earlier in this
            // tick.
            if (alive()) deathCause = if (hunger > thirst) "Verhungert" else "Verdurstet"
            village?.releaseConstructionReservation(id())
            kill()
            village?.onCitizenDeath()
        }
        // Runs last on every tick, nudging mood toward baselines and regenerating a little
        // stamina.
        driftMind()
    }

    override fun renderColor(): Color = Color(0.92f, 0.82f, 0.71f, 1f)

    /**
     * Blends white 30% toward the profession colour, then 24% toward the faction colour. Infection
     * and defense multiply channels, and fear subtracts a share per channel. libGDX `Color`
     * operations mutate in place and clamp to 0..1.
     */
    override fun textureTint(): Color {
        val professionTint = when (profession) {
            HumanProfession.FARMER -> Color(0.60f, 0.82f, 0.34f, 1f)
            HumanProfession.BUILDER -> Color(0.84f, 0.65f, 0.38f, 1f)
            HumanProfession.WARRIOR -> Color(0.84f, 0.42f, 0.42f, 1f)
            HumanProfession.PRIEST -> Color(0.92f, 0.90f, 0.55f, 1f)
            HumanProfession.VILLAGER -> Color(0.44f, 0.67f, 0.95f, 1f)
        }
        val factionTint = factionTint()
        // Fear 100 subtracts 0.10 red, 0.06 green and 0.04 blue.
        val fearTint = (fear / 100f) * 0.10f
        val mixed = Color(1f, 1f, 1f, 1f).lerp(professionTint, 0.30f).lerp(factionTint, 0.24f)
        if (infected) mixed.mul(0.84f, 1.00f, 0.86f, 1f)
        if (currentState == HumanActivityState.DEFENSE) mixed.mul(1.02f, 0.96f, 0.96f, 1f)
        return mixed.sub(fearTint, fearTint * 0.60f, fearTint * 0.40f, 0f)
    }

    override fun textureId(): String =
        when {
            // Babies, children and teens all share the child texture regardless of profession,
            // because this branch is checked first.
            ageStage == AgeStage.BABY || ageStage == AgeStage.CHILD || ageStage == AgeStage.TEEN -> "human_child"
            profession == HumanProfession.FARMER -> "human_farmer"
            profession == HumanProfession.BUILDER -> "human_builder"
            profession == HumanProfession.WARRIOR -> "human_warrior"
            profession == HumanProfession.PRIEST -> "human_priest"
            else -> "human_villager"
        }

    override fun textureState(): String? =
        when {
            // Defense state or a DEFEND task shows the attack pose. Gathering, building and
            // praying show work, and everything else returns null.
            currentState == HumanActivityState.DEFENSE || currentTaskType == HumanTaskType.DEFEND -> "attack"
            currentTaskType == HumanTaskType.BUILD_SUPPORT ||
                currentTaskType == HumanTaskType.GATHER_FOOD ||
                currentTaskType == HumanTaskType.GATHER_WATER ||
                currentTaskType == HumanTaskType.GATHER_WOOD ||
                currentTaskType == HumanTaskType.GATHER_STONE ||
                currentTaskType == HumanTaskType.PRAY -> "work"
            else -> null
        }

    override fun spriteWidthTiles(): Float =
        when (ageStage) {
            AgeStage.CHILD -> 0.86f
            AgeStage.TEEN -> 0.96f
            AgeStage.ADULT -> 1.04f
            AgeStage.ELDER -> 1.0f
            AgeStage.BABY -> 0.68f
        }

    override fun spriteHeightTiles(): Float =
        when (ageStage) {
            AgeStage.CHILD -> 0.92f
            AgeStage.TEEN -> 1.0f
            AgeStage.ADULT -> 1.08f
            AgeStage.ELDER -> 1.04f
            AgeStage.BABY -> 0.72f
        }

    /**
     * Centres the sprite horizontally in its tile; for example, width 1.04 gives an offset of
     * -0.02.
     */
    override fun spriteOffsetXTiles(): Float = (1f - spriteWidthTiles()) * 0.5f

    override fun spriteOffsetYTiles(): Float = if (ageStage == AgeStage.BABY) 0.08f else 0.02f

    override fun selectionPaddingTiles(): Float = 0.05f

    /**
     * Builds the inspection panel from the current fields. "Plan" shows "-" when no goal memory
     * exists yet.
     */
    override fun selectionInfo(): SelectionInfo = SelectionInfo(name())
        .addLine("Typ", "Dorfbewohner")
        .addLine("Alter", "$ageYears (${ageStage.displayName})")
        .addLine("Geschlecht", sex.displayName)
        .addLine("Rolle", profession.displayName)
        .addLine("Kultur", culture)
        .addLine("Trait A", primaryTrait.displayName)
        .addLine("Trait B", secondaryTrait.displayName)
        .addLine("Fraktion", faction)
        .addLine("Reich", kingdom)
        .addLine("HP", healthPoints.toInt().toString())
        .addLine("Hunger", hunger.toInt().toString())
        .addLine("Durst", thirst.toInt().toString())
        .addLine("Ausdauer", stamina.toInt().toString())
        .addLine("Glaube", faith.toInt().toString())
        .addLine("Angst", fear.toInt().toString())
        .addLine("Glueck", happiness.toInt().toString())
        .addLine("Infiziert", infected.toString())
        .addLine("Kinder", childrenCount.toString())
        .addLine("Partner", partnerId ?: "-")
        .addLine("Eltern", familySummary())
        .addLine("Status", currentStatus)
        .addLine("Ziel", currentGoal)
        .addLine("Aufgabe", currentTask)
        .addLine("AI", currentState.displayName)
        .addLine("Plan", goalMemory?.remainingTicks?.toString() ?: "-")
        .addLine("Pfad", currentPathPreference.label)
        .addLine("Gruppe", currentWorkGroupType?.label ?: "-")
        .addLine("Reserviert", reservedConstructionTaskLabel)
        .addLine("Baustelle", reservedBuildingLabel)
        .addLine("Position", "${tileX()},${tileY()}")
        .addLine("Kampf", combatStrength().toInt().toString())
        .addLine("Todesursache", deathCause)
        .addLine("Heimat", villageId)

    /**
     * Read-only views of private state. Nothing outside this class writes these fields except
     * through `recordChildBirth`, `exposeToDisease`, `applyDamage` and `heal`.
     */
    fun homeVillageId(): String = villageId
    fun sexValue(): PersonSex = sex
    fun ageYearsValue(): Int = ageYears
    fun ageStageValue(): AgeStage = ageStage
    fun primaryTrait(): PersonTrait = primaryTrait
    fun secondaryTrait(): PersonTrait = secondaryTrait
    fun infectedValue(): Boolean = infected
    fun hungerValue(): Float = hunger
    fun thirstValue(): Float = thirst
    fun staminaValue(): Float = stamina
    fun fearValue(): Float = fear
    fun happinessValue(): Float = happiness
    fun faithValue(): Float = faith
    fun professionValue(): HumanProfession = profession
    fun kingdomName(): String = kingdom
    fun factionName(): String = faction
    fun cultureName(): String = culture
    fun currentGoalValue(): String = currentGoal
    fun currentStatusValue(): String = currentStatus
    fun currentTaskValue(): String = currentTask
    fun currentStateValue(): HumanActivityState = currentState
    fun goalMemoryTicks(): Int = goalMemory?.remainingTicks ?: 0
    fun pathPreferenceLabel(): String = currentPathPreference.label
    fun workGroupLabel(): String = currentWorkGroupType?.label ?: "-"
    fun reservedTaskLabel(): String = reservedConstructionTaskLabel
    fun reservedBuildingLabel(): String = reservedBuildingLabel
    /**
     * Base strength by profession, plus 5 if either trait is WARLIKE, plus stamina and health
     * shares. Example: a warlike warrior with 50 stamina and 100 health scores 16 + 5 + 4 + 4 =
     * 29.
     */
    fun combatStrength(): Float {
        val base = when (profession) {
            HumanProfession.WARRIOR -> 16f
            HumanProfession.BUILDER -> 5f
            HumanProfession.FARMER -> 4f
            HumanProfession.PRIEST -> 3f
            HumanProfession.VILLAGER -> 2f
        }
        val warPlus = if (primaryTrait == PersonTrait.WARLIKE || secondaryTrait == PersonTrait.WARLIKE) 5f else 0f
        return base + warPlus + stamina * 0.08f + healthPoints * 0.04f
    }

    /**
     * ADULT already means ages 18..59, so the range check narrows the window to 18..50. Health
     * must exceed 58% of the current cap, and `currentTick` must be positive.
     */
    fun canReproduce(currentTick: Long): Boolean =
        ageStage == AgeStage.ADULT &&
            ageYears in 18..50 &&
            birthCooldownTicks <= 0 &&
            healthPoints > maxHealth() * 0.58f &&
            hunger < 72f &&
            thirst < 72f &&
            !infected &&
            currentTick > 0

    /**
     * Records the partner and starts the cooldown, 540 ticks by default. Birth costs 8 stamina but
     * raises happiness and faith.
     */
    fun recordChildBirth(partnerId: String, currentTick: Long, cooldownTicks: Int = 540) {
        this.partnerId = partnerId
        birthCooldownTicks = cooldownTicks
        childrenCount++
        happiness = (happiness + 6f).coerceAtMost(100f)
        faith = (faith + 2f).coerceAtMost(100f)
        stamina = (stamina - 8f).coerceAtLeast(0f)
    }

    /**
     * Raises the infection level to at least 0.12 + 0.25 × severity and never lowers it. Severity
     * 0.2 gives 0.17. Fear rises by 1.6 + 2.4 × severity.
     */
    fun exposeToDisease(severity: Float) {
        infected = true
        infectionLevel = max(infectionLevel, 0.12f + severity * 0.25f)
        fear = (fear + 1.6f + severity * 2.4f).coerceAtMost(100f)
    }

    fun matchesVillage(targetVillageId: String): Boolean = villageId == targetVillageId

    override fun health(): Float = healthPoints
    override fun maxHealth(): Float = maxHealthCap

    /**
     * Non-positive amounts are ignored. Each point of damage adds 0.35 fear and removes 0.2
     * happiness. Reaching zero kills, with cause "Verletzt" only if no cause was set.
     */
    override fun applyDamage(amount: Float) {
        if (amount <= 0f) return
        healthPoints = (healthPoints - amount).coerceAtLeast(0f)
        fear = (fear + amount * 0.35f).coerceAtMost(100f)
        happiness = (happiness - amount * 0.2f).coerceAtLeast(0f)
        if (healthPoints <= 0f) {
            if (deathCause == "Unbekannt") deathCause = "Verletzt"
            kill()
        }
    }

    /**
     * Healing is capped at the current max. Each point lowers fear by 0.25 and raises happiness by
     * 0.2.
     */
    override fun heal(amount: Float) {
        if (amount <= 0f) return
        healthPoints = (healthPoints + amount).coerceAtMost(maxHealth())
        fear = (fear - amount * 0.25f).coerceAtLeast(0f)
        happiness = (happiness + amount * 0.2f).coerceAtMost(100f)
    }

    /**
     * Needs a village and the human's own cell. Children only relabel their task, while teens and
     * older work. DEFEND attacks first, then falls through to the no-op branch.
     */
    private fun executeTask(context: SimulationContext, village: VillageEntity?, decision: HumanAiDecision) {
        if (village == null) return
        if (ageStage == AgeStage.CHILD) {
            currentTask = "Nahe Familie bleiben"
            return
        }
        if (decision.taskType == HumanTaskType.DEFEND) {
            engageThreat(context)
        }
        val cell = context.world().cell(tileX(), tileY()) ?: return
        when (decision.taskType) {
            HumanTaskType.GATHER_WOOD -> {
                // Forest tile with a 58% chance. Builders add 2 wood and others 1, and a held
                // reservation also counts as a construction contribution.
                if (cell.tileType() == TileType.FOREST && context.random().nextFloat() < 0.58f) {
                    village.storage().add(ResourceType.WOOD, if (profession == HumanProfession.BUILDER) 2 else 1)
                    if (reservedConstructionTaskId != null && village.hasConstructionNeed()) {
                        village.contributeConstruction(id(), profession, context.tickClock().tick(), reservedConstructionTaskId)
                    }
                    currentTask = "Holz sammeln"
                }
            }
            HumanTaskType.GATHER_FOOD -> {
                // Food grows on grass, soil, swamp or forest. Farmers succeed 64% of the time for
                // 2 units, others 46% for 1.
                if (
                    (cell.tileType() == TileType.GRASS || cell.tileType() == TileType.SOIL || cell.tileType() == TileType.SWAMP || cell.tileType() == TileType.FOREST) &&
                    context.random().nextFloat() < if (profession == HumanProfession.FARMER) 0.64f else 0.46f
                ) {
                    village.storage().add(ResourceType.FOOD, if (profession == HumanProfession.FARMER) 2 else 1)
                    currentTask = "Nahrung sammeln"
                }
            }
            HumanTaskType.GATHER_STONE -> {
                // Stone needs a mountain on the tile or any of its 8 neighbours, with a 34% chance
                // per attempt.
                if (cell.tileType() == TileType.MOUNTAIN || hasAdjacentTile(context, tileX(), tileY(), TileType.MOUNTAIN)) {
                    if (context.random().nextFloat() < 0.34f) {
                        village.storage().add(ResourceType.STONE, if (profession == HumanProfession.BUILDER) 2 else 1)
                        if (reservedConstructionTaskId != null && village.hasConstructionNeed()) {
                            village.contributeConstruction(id(), profession, context.tickClock().tick(), reservedConstructionTaskId)
                        }
                        currentTask = "Stein abbauen"
                    }
                }
            }
            HumanTaskType.GATHER_WATER -> {
                // Water comes from water, shallow water or snow tiles, or from adjacency to water.
                // It succeeds 68% of the time, and farmers carry 2.
                if (cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER || cell.tileType() == TileType.SNOW || hasAdjacentTile(context, tileX(), tileY(), TileType.WATER, TileType.SHALLOW_WATER)) {
                    if (context.random().nextFloat() < 0.68f) {
                        village.storage().add(ResourceType.WATER, if (profession == HumanProfession.FARMER) 2 else 1)
                        currentTask = "Wasser holen"
                    }
                }
            }
            HumanTaskType.BUILD_SUPPORT -> {
                // Effects apply only when the village accepts the contribution. The label then
                // shows the project or "Projekt abgeschlossen".
                if (village.contributeConstruction(id(), profession, context.tickClock().tick(), reservedConstructionTaskId)) {
                    village.heal(0.8f)
                    village.adjustSatisfaction(0.7f)
                    stamina = (stamina - 1.3f).coerceAtLeast(0f)
                    currentTask = if (village.hasConstructionNeed()) {
                        "Baut ${village.constructionSummary()}"
                    } else {
                        "Projekt abgeschlossen"
                    }
                }
            }
            HumanTaskType.PRAY -> {
                village.adjustFaith(0.5f)
                village.adjustSatisfaction(0.25f)
                faith = (faith + 0.7f).coerceAtMost(100f)
                currentTask = "Andacht"
            }
            HumanTaskType.REST -> {
                stamina = (stamina + 2.4f).coerceAtMost(100f)
                // Resting heals through `heal`, so it also lowers fear and raises happiness.
                heal(0.25f)
                currentTask = "Ruhen"
            }
            else -> Unit
        }
    }

    /**
     * Food and water are checked independently, and each takes one unit only if the storage can
     * give it. For example, hunger 50 drops to 8 after a meal.
     */
    private fun consume(village: VillageEntity) {
        if (hunger > 34f && village.storage().consume(ResourceType.FOOD, 1)) {
            hunger = (hunger - 42f).coerceAtLeast(0f)
            stamina = (stamina + 14f).coerceAtMost(100f)
            healthPoints = (healthPoints + 1.3f).coerceAtMost(maxHealth())
            currentGoal = "Essen"
            currentTask = "Mahlzeit"
            currentStatus = "Versorgt"
        }
        if (thirst > 30f && village.storage().consume(ResourceType.WATER, 1)) {
            thirst = (thirst - 44f).coerceAtLeast(0f)
            stamina = (stamina + 11f).coerceAtMost(100f)
            healthPoints = (healthPoints + 0.8f).coerceAtMost(maxHealth())
            currentGoal = "Trinken"
            currentTask = "Trinken"
            currentStatus = "Versorgt"
        }
    }

    /**
     * Scores all nine offsets, including staying put. The strict `>` keeps the first best found in
     * dx-then-dy order. Staying always has a finite score, so a fully blocked human stays.
     */
    private fun move(context: SimulationContext, village: VillageEntity?, decision: HumanAiDecision) {
        var bestDx = 0
        var bestDy = 0
        var bestScore = Float.NEGATIVE_INFINITY

        for (dx in -1..1) {
            for (dy in -1..1) {
                val score = movementScore(context, village, decision, dx, dy)
                if (score > bestScore) {
                    bestScore = score
                    bestDx = dx
                    bestDy = dy
                }
            }
        }

        if (bestDx == 0 && bestDy == 0) {
            stamina = (stamina + 0.8f).coerceAtMost(100f)
            return
        }

        // The target is the current float position shifted by one whole tile per axis.
        val target = Vector2(x() + bestDx, y() + bestDy)
        // A successful step costs stamina, more for warriors, while a refused step recovers a
        // little.
        if (context.entityManager().moveIfWalkable(this, target, context)) {
            stamina = (stamina - if (profession == HumanProfession.WARRIOR) 1.1f else 0.78f).coerceAtLeast(0f)
        } else {
            stamina = (stamina + 0.6f).coerceAtMost(100f)
        }
    }

    /**
     * Closes 2% of the gap to the village each tick; for example, faith 40 with village faith 90
     * gains 1.0.
     */
    private fun moodFromVillage(village: VillageEntity) {
        faith += (village.faithValue() - faith) * 0.02f
        fear += (village.fearValue() - fear) * 0.02f
        happiness += (village.satisfactionValue() - happiness) * 0.02f
    }

    private fun professionDrift(village: VillageEntity, context: SimulationContext) {
        // Only adults and elders hold a real profession
        if (ageStage != AgeStage.ADULT && ageStage != AgeStage.ELDER) {
            // Runs on every tick, so children and teens cannot keep a profession assigned
            // elsewhere.
            profession = HumanProfession.VILLAGER
            return
        }
        // Reassignment happens only every 210 ticks of age.
        if (ageTicks() % 210 != 0) return
        val scarcity = village.resourceScarcity()
        profession = when {
            // First match wins. Only the primary trait counts here, so a WARLIKE primary beats
            // ZEALOUS, and high aggression beats high faith.
            village.aggressionValue() > 58f || primaryTrait == PersonTrait.WARLIKE -> HumanProfession.WARRIOR
            village.faithValue() > 66f || primaryTrait == PersonTrait.ZEALOUS -> HumanProfession.PRIEST
            scarcity > 0.6f -> HumanProfession.FARMER
            // Housing that is short by four slots, or an open construction need, makes a builder.
            village.householdCapacityValue() < village.population + 4 || village.hasConstructionNeed() -> HumanProfession.BUILDER
            primaryTrait == PersonTrait.DILIGENT || context.random().nextFloat() < 0.25f -> HumanProfession.BUILDER
            else -> HumanProfession.VILLAGER
        }
    }

    /**
     * Onset is a random roll that starts the level at 0.16. While infected, the level grows by
     * 0.011 × severity/100 per tick, up to 1. At severity 100, the level reaches the 0.38 recovery
     * gate after 20 ticks.
     */
    private fun updateDisease(context: SimulationContext) {
        if (!infected && context.random().nextFloat() < diseaseRisk(context)) {
            infected = true
            infectionLevel = 0.16f
        }
        if (!infected) return
        infectionLevel = (infectionLevel + 0.011f * (context.clientSettings().diseaseSeverity / 100f)).coerceAtMost(1f)
        deathCause = "Krankheit"
        applyDamage(SurvivalBalanceConfig.diseaseDamage(context.clientSettings(), infectionLevel))
        stamina = (stamina - infectionLevel * 0.9f).coerceAtLeast(0f)
        fear = (fear + infectionLevel * 0.8f).coerceAtMost(100f)
        currentGoal = "Genesung suchen"
        currentStatus = "Krank"
        if (ageTicks() % 24 == 0) {
            // Every 24 ticks, the human scans all humans and may infect living, uninfected members
            // of the same village within squared distance 2.8 (about 1.67 tiles).
            context.entityManager().byType(HumanEntity::class.java).forEach { other ->
                if (other.alive() && other.id() != id() && other.homeVillageId() == villageId && !other.infected) {
                    val dx = other.x() - x()
                    val dy = other.y() - y()
                    if (dx * dx + dy * dy <= 2.8f && context.random().nextFloat() < SurvivalBalanceConfig.diseaseSpreadChance(context.clientSettings(), infectionLevel)) {
                        other.exposeToDisease(0.2f + infectionLevel * 0.35f)
                    }
                }
            }
        }
        // Nourishment runs from 0 to 1. Hunger 20 and thirst 40 give (80 + 60) / 200 = 0.7.
        val nourishment = ((100f - hunger).coerceAtLeast(0f) + (100f - thirst).coerceAtLeast(0f)) / 200f
        // Recovery is only possible once the level exceeds 0.38. The chance comes from the config
        // as a function of nourishment.
        if (infectionLevel > 0.38f && context.random().nextFloat() < SurvivalBalanceConfig.diseaseRecoveryChance(context.clientSettings(), nourishment)) {
            infected = false
            infectionLevel = 0f
            if (alive()) deathCause = "Unbekannt"
            happiness = (happiness + 4f).coerceAtMost(100f)
        }
    }

    /**
     * Pulls 0.3% of the gap per tick toward faith 45, fear 22 and happiness 53.
     */
    private fun driftMind() {
        faith += (45f - faith) * 0.003f
        fear += (22f - fear) * 0.003f
        happiness += (53f - happiness) * 0.003f
        stamina = (stamina + 0.32f).coerceAtMost(100f)
    }

    /**
     * Example at severity 100 for a hungry elder: 0.00025 + 0.004 + 0.0022 = 0.00645. Peaceful
     * mode scales that to about 0.00464.
     */
    private fun diseaseRisk(context: SimulationContext): Float {
        var risk = 0.00025f * (context.clientSettings().diseaseSeverity / 100f)
        if (hunger > 70f || thirst > 70f) risk += 0.004f
        if (ageStage == AgeStage.BABY || ageStage == AgeStage.ELDER) risk += 0.0022f
        if (context.clientSettings().peacefulPopulationMode) risk *= 0.72f
        return risk
    }

    /**
     * Lists whichever parent ids exist, joined with "/", or "-" when both are null.
     */
    private fun familySummary(): String =
        if (parentAId == null && parentBId == null) "-"
        else listOfNotNull(parentAId, parentBId).joinToString("/")

    private fun village(context: SimulationContext): VillageEntity? =
        context.entityManager().getById(villageId) as? VillageEntity

    /**
     * Extra move-cooldown ticks as stamina drops; the first matching threshold wins.
     */
    private fun staminaPenalty(): Int = when {
        stamina < 14f -> 6
        stamina < 25f -> 4
        stamina < 42f -> 2
        else -> 0
    }

    /**
     * Age 80 gives 0.027. The 0.12 ceiling is reached from about age 101. The 0.004 floor only
     * matters near 74.
     */
    private fun oldAgeMortality(): Float = ((ageYears - 74) * 0.0045f).coerceIn(0.004f, 0.12f)

    /**
     * Hits only the first wolf found within 1.6 tiles, for 18% of combat strength. The `return`
     * inside the inline `forEach` exits the whole method.
     */
    private fun engageThreat(context: SimulationContext) {
        context.entityManager().inRadius(x(), y(), 1.6f).forEach { other ->
            if (other is AnimalEntity && other.speciesId() == "Wolf") {
                other.applyDamage(combatStrength() * 0.18f)
                stamina = (stamina - 1.8f).coerceAtLeast(0f)
                fear = (fear - 1.2f).coerceAtLeast(0f)
                currentStatus = "Verteidigt Dorf"
                currentTask = "Bedrohung vertreiben"
                return
            }
        }
    }

    /**
     * Adds up terrain, path-profile, home-distance, reservation, threat, ally and task terms for
     * one neighbour offset. Higher scores are preferred by `move`.
     */
    private fun movementScore(
        context: SimulationContext,
        village: VillageEntity?,
        decision: HumanAiDecision,
        dx: Int,
        dy: Int,
    ): Float {
        if (dx == 0 && dy == 0) {
            // Staying scores 2.8 when resting and 0.15 otherwise, so most tasks leave whenever a
            // positive neighbour exists.
            return if (decision.taskType == HumanTaskType.REST) 2.8f else 0.15f
        }
        val nx = tileX() + dx
        val ny = tileY() + dy
        // Off-map or unwalkable cells get negative infinity, so they can never be chosen.
        if (!context.world().inBounds(nx, ny) || !context.world().isWalkable(nx, ny)) return Float.NEGATIVE_INFINITY
        val cell = context.world().cell(nx, ny) ?: return Float.NEGATIVE_INFINITY
        // Random jitter of 0..0.12 breaks ties between equal cells.
        var score = context.random().nextFloat() * 0.12f

        if (decision.avoidThreats) {
            score -= cell.fire() * 8f
        }
        // Water costs -1.8 even for GATHER_WATER. The +2.8 task bonus leaves a water cell at a net
        // +1.0.
        if (cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER) score -= 1.8f
        score += when (currentPathPreference) {
            PathPreferenceProfile.SAFE_RETURN -> when (cell.tileType()) {
                TileType.SOIL, TileType.RUIN -> 0.95f
                TileType.GRASS -> 0.22f
                else -> -0.05f
            }
            PathPreferenceProfile.ROAD_BIASED -> when (cell.tileType()) {
                TileType.SOIL, TileType.RUIN -> 0.82f
                TileType.GRASS -> 0.14f
                else -> 0f
            }
            PathPreferenceProfile.FORAGE_ROUTE -> when (cell.tileType()) {
                TileType.SOIL, TileType.GRASS, TileType.FOREST, TileType.SWAMP -> 0.28f
                else -> -0.1f
            }
            PathPreferenceProfile.BUILD_ROUTE -> when (cell.tileType()) {
                TileType.SOIL, TileType.RUIN -> 1.05f
                TileType.GRASS -> 0.18f
                else -> -0.08f
            }
            PathPreferenceProfile.DEFENSE_ROUTE -> when (cell.tileType()) {
                TileType.SOIL, TileType.RUIN -> 0.74f
                TileType.GRASS -> 0.20f
                else -> 0f
            }
        }

        if (village != null) {
            // Manhattan distance from the float position to the village position. When returning,
            // each unit of distance gained adds 0.85.
            val currentDist = abs(village.x() - x()) + abs(village.y() - y())
            val nextDist = abs(village.x() - nx) + abs(village.y() - ny)
            when {
                decision.returnToVillage || decision.seekVillageCore -> score += (currentDist - nextDist) * 0.85f
                decision.taskType == HumanTaskType.PATROL -> {
                    // Patrol prefers cells about 4.5 tiles from the village, losing 0.24 per unit
                    // off that ring.
                    val patrolTarget = 4.5f
                    score -= abs(nextDist - patrolTarget) * 0.24f
                }
            }
            if (currentPathPreference == PathPreferenceProfile.BUILD_ROUTE && nextDist < 4.5f) {
                score += 0.55f
            }
            if (currentPathPreference == PathPreferenceProfile.SAFE_RETURN && nextDist < currentDist) {
                score += 0.35f
            }
        }

        // Pull towards the reserved construction site, weighted by the path profile
        val targetX = reservedTargetTileX
        val targetY = reservedTargetTileY
        if (targetX != null && targetY != null) {
            // Aims at the tile centre (+0.5). With BUILD_ROUTE, a step that cuts the distance by 1
            // adds 1.05.
            val currentSiteDist = abs(targetX + 0.5f - x()) + abs(targetY + 0.5f - y())
            val nextSiteDist = abs(targetX + 0.5f - nx) + abs(targetY + 0.5f - ny)
            score += (currentSiteDist - nextSiteDist) * when (currentPathPreference) {
                PathPreferenceProfile.BUILD_ROUTE -> 1.05f
                PathPreferenceProfile.ROAD_BIASED -> 0.42f
                PathPreferenceProfile.DEFENSE_ROUTE -> 0.18f
                PathPreferenceProfile.SAFE_RETURN -> 0.20f
                PathPreferenceProfile.FORAGE_ROUTE -> 0.08f
            }
        }

        val wolfThreat = nearbyWolfThreat(context, nx, ny)
        // Each wolf within 2.4 tiles of the candidate cell costs 1.9 when the decision avoids
        // threats.
        if (decision.avoidThreats) score -= wolfThreat * 1.9f
        // Defenders are drawn to allies, fleeing humans are mildly pushed away from them, and
        // crews cluster.
        if (decision.taskType == HumanTaskType.DEFEND) score += nearbyAllies(context, nx, ny) * 0.18f
        if (decision.taskType == HumanTaskType.FLEE) score -= nearbyAllies(context, nx, ny) * 0.04f
        if (currentWorkGroupType == WorkGroupType.BUILD_CREW || currentWorkGroupType == WorkGroupType.REPAIR_CREW) {
            score += nearbyAllies(context, nx, ny) * 0.06f
        }

        score += when (decision.taskType) {
            HumanTaskType.GATHER_WOOD -> when (cell.tileType()) {
                TileType.FOREST -> 2.6f
                TileType.GRASS -> 0.4f
                else -> -0.7f
            }
            HumanTaskType.GATHER_FOOD -> when (cell.tileType()) {
                // Fertility scales food cells; for example, grass with fertility 0.5 scores 2.2 +
                // 0.7 = 2.9.
                TileType.SOIL, TileType.GRASS -> 2.2f + cell.fertility() * 1.4f
                TileType.FOREST -> 1.5f + cell.fertility()
                TileType.SWAMP -> 1.2f + cell.moisture() * 0.6f
                else -> -0.8f
            }
            // Checks the candidate's neighbours, not the human's own.
            HumanTaskType.GATHER_STONE -> if (cell.tileType() == TileType.MOUNTAIN || hasAdjacentTile(context, nx, ny, TileType.MOUNTAIN)) 2.5f else -0.9f
            HumanTaskType.GATHER_WATER -> when {
                cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER -> 2.8f
                cell.tileType() == TileType.SNOW -> 1.4f
                hasAdjacentTile(context, nx, ny, TileType.WATER, TileType.SHALLOW_WATER) -> 2.2f
                else -> cell.moisture() * 0.7f - 0.7f
            }
            HumanTaskType.BUILD_SUPPORT -> if (village != null) 1.4f - (abs(village.x() - nx) + abs(village.y() - ny)) * 0.10f else 0f
            HumanTaskType.PRAY -> if (village != null) 1.6f - (abs(village.x() - nx) + abs(village.y() - ny)) * 0.12f else 0f
            HumanTaskType.REST, HumanTaskType.RETURN_HOME -> if (village != null) 1.7f - (abs(village.x() - nx) + abs(village.y() - ny)) * 0.10f else 0f
            HumanTaskType.DEFEND -> defenderScore(context, nx, ny)
            // Fleeing inverts the danger score and adds a pull toward the village.
            HumanTaskType.FLEE -> -defenderScore(context, nx, ny) + if (village != null) 1.2f - (abs(village.x() - nx) + abs(village.y() - ny)) * 0.08f else 0f
            HumanTaskType.PATROL -> 0.4f
            HumanTaskType.NONE -> 0f
        }
        return score
    }

    /**
     * Each wolf within 2 tiles adds 2.4, plus 3 × the cell's fire. DEFEND seeks these cells and
     * FLEE avoids them.
     */
    private fun defenderScore(context: SimulationContext, nx: Int, ny: Int): Float {
        var threat = 0f
        context.entityManager().inRadius(nx.toFloat(), ny.toFloat(), 2.0f).forEach { other ->
            if (other is AnimalEntity && other.speciesId() == "Wolf") threat += 2.4f
        }
        val cell = context.world().cell(nx, ny)
        if (cell != null) threat += cell.fire() * 3f
        return threat
    }

    private fun nearbyWolfThreat(context: SimulationContext, nx: Int, ny: Int): Float {
        var threat = 0f
        context.entityManager().inRadius(nx.toFloat(), ny.toFloat(), 2.4f).forEach { other ->
            if (other is AnimalEntity && other.speciesId() == "Wolf") threat += 1f
        }
        return threat
    }

    /**
     * Counts humans of the same home village within 2 tiles, excluding this human.
     */
    private fun nearbyAllies(context: SimulationContext, nx: Int, ny: Int): Int {
        var allies = 0
        context.entityManager().inRadius(nx.toFloat(), ny.toFloat(), 2.0f).forEach { other ->
            if (other is HumanEntity && other.id() != id() && other.homeVillageId() == villageId) allies++
        }
        return allies
    }

    /**
     * Takes three 7-bit fields of the faction name's hash, each 0..127. A field of 127 gives red
     * 0.68 + 0.498 × 0.22 ≈ 0.79. Equal faction names therefore get equal tints.
     */
    private fun factionTint(): Color {
        val seed = faction.hashCode()
        val r = 0.68f + ((seed and 0x7F) / 255f) * 0.22f
        val g = 0.62f + (((seed shr 7) and 0x7F) / 255f) * 0.24f
        val b = 0.62f + (((seed shr 14) and 0x7F) / 255f) * 0.24f
        return Color(r.coerceIn(0f, 1f), g.coerceIn(0f, 1f), b.coerceIn(0f, 1f), 1f)
    }

    /**
     * Checks the 8 surrounding cells and skips off-map ones. The centre is excluded, so callers
     * test the centre tile separately.
     */
    private fun hasAdjacentTile(context: SimulationContext, x: Int, y: Int, vararg types: TileType): Boolean {
        for (ox in -1..1) {
            for (oy in -1..1) {
                if (ox == 0 && oy == 0) continue
                val cell = context.world().cell(x + ox, y + oy) ?: continue
                if (types.any { it == cell.tileType() }) return true
            }
        }
        return false
    }

    private fun maxHealthFor(settings: ClientSettings): Float =
        SurvivalBalanceConfig.humanBaseHealth(settings) + primaryTrait.healthBonus + secondaryTrait.healthBonus * 0.45f

    /**
     * Twice the population plus 10%, truncated, with a floor of 6. A population of 2 gives 4,
     * raised to 6.
     */
    private fun populationBuffer(village: VillageEntity): Int = (village.population * 2.2f).toInt().coerceAtLeast(6)

    /**
     * Clears the reservation when there is no village or the task uses no reservation. Otherwise
     * it renews the held task, or asks for a new one, or clears on refusal. Labels and the target
     * tile are refreshed from the village on success.
     */
    private fun syncConstructionReservation(
        context: SimulationContext,
        village: VillageEntity?,
        decision: HumanAiDecision,
    ) {
        if (village == null || !decision.taskType.usesConstructionReservation()) {
            clearConstructionReservation(village)
            return
        }
        reservedConstructionTaskId?.let { existingId ->
            if (village.renewConstructionTask(id(), existingId, context.tickClock().tick())) {
                reservedConstructionTaskLabel = village.reservedTaskSummary(id())
                reservedBuildingLabel = village.reservedBuildingSummary(id())
                // The target tile comes from the village's `projectTargetSlot()`. A null slot
                // leaves both coordinates null, which turns off the site pull.
                village.projectTargetSlot().let { slot ->
                    reservedTargetTileX = slot?.tileX()
                    reservedTargetTileY = slot?.tileY()
                }
                return
            }
        }
        val reservation = village.reserveConstructionTask(id(), profession, context.tickClock().tick(), decision.taskType)
        if (reservation != null) {
            reservedConstructionTaskId = reservation.id()
            reservedConstructionTaskLabel = village.reservedTaskSummary(id())
            reservedBuildingLabel = village.reservedBuildingSummary(id())
            village.projectTargetSlot().let { slot ->
                reservedTargetTileX = slot?.tileX()
                reservedTargetTileY = slot?.tileY()
            }
        } else {
            clearConstructionReservation(village)
        }
    }

    /**
     * Releases with the village only when a task is held and a village exists. The local fields
     * are reset in every case.
     */
    private fun clearConstructionReservation(village: VillageEntity?) {
        if (reservedConstructionTaskId != null && village != null) {
            village.releaseConstructionReservation(id())
        }
        reservedConstructionTaskId = null
        reservedConstructionTaskLabel = "-"
        reservedBuildingLabel = "-"
        reservedTargetTileX = null
        reservedTargetTileY = null
    }

    /**
     * Thresholds are exclusive upper bounds; for example, age 13 is TEEN and age 60 is ELDER.
     */
    private fun deriveAgeStage(ageYears: Int): AgeStage = when {
        ageYears < 3 -> AgeStage.BABY
        ageYears < 13 -> AgeStage.CHILD
        ageYears < 18 -> AgeStage.TEEN
        ageYears < 60 -> AgeStage.ADULT
        else -> AgeStage.ELDER
    }
}
