/*
 * Runs one settlement per simulation tick: it gathers food, water, wood and stone from nearby
 * tiles, feeds its people, tries births, recomputes military strength and lets its moods drift
 * back toward fixed anchors. It also owns a building layer of build slots laid out in square rings
 * around its tile, the buildings on them, and at most one construction project. tick fires most of
 * this work on intervals of ageTicks, but updateConstruction runs every tick; it plans a project
 * through the shared planner once founding has happened and a cooldown has passed, and it cancels
 * projects that stop making progress. Humans take part through reserveConstructionTask,
 * renewConstructionTask, contributeConstruction and releaseConstructionReservation, which move
 * stored wood and stone into the project and add labour until it completes. A new building stands
 * in buildingList as a site under siteBuildingId, and standingBuildings leaves it out of every
 * count until completeProject clears that id.
 */
package com.evlelor.godsim.entities

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.building.BuildSlot
import com.evlelor.godsim.building.BuildSlotAccessValidator
import com.evlelor.godsim.building.BuildSlotStatus
import com.evlelor.godsim.building.BuildingPlanner
import com.evlelor.godsim.building.BuildingType
import com.evlelor.godsim.building.ConstructionProject
import com.evlelor.godsim.building.ConstructionTaskSlot
import com.evlelor.godsim.building.ConstructionTaskState
import com.evlelor.godsim.building.ConstructionTaskType
import com.evlelor.godsim.building.InfrastructurePriority
import com.evlelor.godsim.building.SettlementNeedsAnalyzer
import com.evlelor.godsim.building.VillageBuilding
import com.evlelor.godsim.building.VillageZone
import com.evlelor.godsim.building.ZoneType
import com.evlelor.godsim.config.PopulationBalanceConfig
import com.evlelor.godsim.config.ScienceBalanceConfig
import com.evlelor.godsim.config.SettlementGrowthConfig
import com.evlelor.godsim.config.SurvivalBalanceConfig
import com.evlelor.godsim.entity.BaseEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.entity.EntityKind
import com.evlelor.godsim.entity.SelectionInfo
import com.evlelor.godsim.kingdom.Kingdom
import com.evlelor.godsim.kingdom.SettlementTier
import com.evlelor.godsim.resources.ResourceStorage
import com.evlelor.godsim.resources.ResourceType
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.technology.Technology
import com.evlelor.godsim.technology.TechnologyEra
import com.evlelor.godsim.tiles.TileRegistry
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.util.DevMode
import com.evlelor.godsim.world.World
import com.evlelor.godsim.worldlaw.WorldLaw
import java.util.UUID
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A settlement. Besides its people, stores and mood it owns the building layer: build slots
 * around its core, the buildings standing on them, and one construction project at a time that
 * its people supply with wood and stone and finish with their labour.
 */
class VillageEntity(
    id: String,
    name: String,
    x: Float,
    y: Float,
    val faction: String
) : BaseEntity(id, EntityKind.VILLAGE, name, x, y), Damageable {

    /**
     * One store for every flow: territory gathering and wells add to it, hunger, births and raids
     * draw from it, construction deliveries take wood and stone from it, and cancelled projects
     * put delivered material back.
     */
    private val storage = ResourceStorage()
    /**
     * Derived from the faction name's hash, so every village of one faction gets the same colour.
     */
    private val factionColor = factionColorFromName(faction)
    /**
     * White lerped 28% toward the faction colour, so sprites keep most of their own colour; a
     * faction red of 0.5 gives a tint red of 1 + (0.5 - 1) * 0.28 = 0.86.
     */
    private val textureTint = Color(1f, 1f, 1f, 1f).lerp(factionColor.cpy(), 0.28f)

    /**
     * Kept as a counter here, changed only through onCitizenBorn and onCitizenDeath; when it
     * reaches 0 the next tick kills the village.
     */
    var population: Int = 5
        private set

    /**
     * Starting values only; updateMilitary overwrites military and defense every 75 ticks of age.
     */
    private var military = 12
    private var defense = 14
    private var faith = 48f
    private var fear = 18f
    private var satisfaction = 55f
    private var aggression = 22f
    /**
     * Starts equal to maxHealth (340).
     */
    private var healthPoints = 340f
    /**
     * A blank id marks a settlement without a kingdom; kingdomOf then returns null and
     * syncKingdomProgress falls back to the primitive era.
     */
    private var kingdomIdValue = ""
    private var kingdomNameValue = "Freie Siedlung"
    private var cultureValue = "Wanderkultur"
    private var capitalValue = false
    /**
     * Recomputed by refreshSettlementTier after every change to population, houses or capital
     * status.
     */
    private var tier = SettlementTier.CAMP

    /**
     * Countdown to the next footprint change; it starts at 0, so the first tick already runs
     * growSettlementFootprint.
     */
    private var buildTick = 0
    /**
     * Set to 260 by afterRaid and reduced by one each tick; canRaid needs it at 0, while
     * attemptGrowth already treats values below 140 as safe.
     */
    private var raidRecoveryTicks = 0
    private var births = 0

    // Building layer
    private val slots = mutableListOf<BuildSlot>()
    /**
     * Holds the standing buildings and, during a new build, the construction site as well.
     */
    private val buildingList = mutableListOf<VillageBuilding>()
    private var zones: List<VillageZone> = emptyList()
    /**
     * Rebuilt by refreshWorkGroups; the linked map keeps the order of the spec list.
     */
    private val workGroups = linkedMapOf<WorkGroupType, WorkGroup>()
    private var priorities: List<InfrastructurePriority> = emptyList()
    /**
     * The single active project; null while the village waits for planCooldown to run out.
     */
    private var project: ConstructionProject? = null
    /**
     * Only set for new builds; repairs and upgrades work on an existing building named by the
     * project's target id.
     */
    private var siteBuildingId: String? = null
    private var blockedReason = "-"
    /**
     * Counts down only while no project exists; the first plan can come 30 ticks after founding.
     */
    private var planCooldown = FIRST_PLAN_DELAY_TICKS
    /**
     * Sum of delivered wood, delivered stone and labour at the last tick it rose; stalledTicks
     * counts ticks without a rise.
     */
    private var lastProjectProgress = 0f
    private var stalledTicks = 0
    /**
     * Founding is deferred to the first tick because slot validation needs the World, which the
     * constructor does not get.
     */
    private var founded = false
    /**
     * Incremented before use, so the first building id ends in "-building-1".
     */
    private var buildingSerial = 0

    // Technology, copied from the kingdom
    private var era = TechnologyEra.PRIMITIVE
    /**
     * Copied from the kingdom by syncKingdomProgress; refreshUpgradeCandidates checks building
     * technology requirements against this set.
     */
    private var knownTechnologies: Set<Technology> = emptySet()

    /**
     * The slot grid is computed once here from the tile position at construction and is not
     * rebuilt later.
     */
    init {
        storage.add(ResourceType.FOOD, 34)
        storage.add(ResourceType.WATER, 30)
        storage.add(ResourceType.WOOD, 20)
        storage.add(ResourceType.STONE, 16)
        createSlotLayout()
        refreshSettlementTier()
    }

    /**
     * Intervals share ageTicks, so some coincide: at age 120 gathering, growth, kingdom sync and
     * layout refresh all run on one tick.
     */
    override fun tick(context: SimulationContext) {
        val laws = context.worldLawRegistry()
        if (!founded) {
            // Runs once; foundSettlement sets founded itself before any other step.
            foundSettlement(context.world())
        }
        if (ageTicks() % 30 == 0) {
            gatherFromTerritory(context)
        }
        // Consumption happens only while the HUNGER world law is on; without it stores only grow.
        if (ageTicks() % 50 == 0 && laws.enabled(WorldLaw.HUNGER)) {
            consumePopulationNeeds(context)
        }
        if (ageTicks() % 120 == 0) {
            attemptGrowth(context)
        }
        // Post-decrement: the check sees the old value, so growth runs when the counter has passed
        // zero, then the next wait is drawn from 210 to 369 ticks.
        if (buildTick-- <= 0) {
            buildTick = 210 + context.random().nextInt(160)
            growSettlementFootprint(context)
        }
        if (ageTicks() % KINGDOM_SYNC_INTERVAL_TICKS == 0) {
            syncKingdomProgress(kingdomOf(context))
        }
        // Offset by half an interval (ages 60, 180, 300, ...), so decay never shares a tick with
        // attemptGrowth at multiples of 120.
        if (ageTicks() % DECAY_INTERVAL_TICKS == DECAY_INTERVAL_TICKS / 2) {
            decayBuildings(context)
        }
        if (ageTicks() % LAYOUT_REFRESH_INTERVAL_TICKS == 0) {
            refreshLayout(context)
        }
        // Runs every tick, because claim expiry, completion and stall counting depend on
        // tick-by-tick calls.
        updateConstruction(context)
        if (ageTicks() % 75 == 0) {
            updateMilitary()
        }
        if (raidRecoveryTicks > 0) {
            raidRecoveryTicks--
        }
        driftEmotions()
        // Death has two causes, lost health or no people; the village's cell then becomes a ruin.
        if (healthPoints <= 0f || population <= 0) {
            kill()
            context.world().cell(tileX(), tileY())?.setTileType(TileType.RUIN)
        }
    }

    override fun renderColor(): Color = factionColor

    override fun renderRadius(): Float = 0.46f

    /**
     * Order matters: a metropolis shows its own texture even when it is the capital, and the
     * capital texture wins over the city, town, hamlet and camp textures; the VILLAGE tier takes
     * the generic texture.
     */
    override fun textureId(): String {
        return when {
            tier == SettlementTier.METROPOLIS -> "village_metropolis"
            capitalValue -> "village_capital"
            tier == SettlementTier.CITY -> "village_city"
            tier == SettlementTier.TOWN -> "village_town"
            tier == SettlementTier.HAMLET -> "village_hamlet"
            tier == SettlementTier.CAMP -> "village_camp"
            else -> "village"
        }
    }

    override fun textureTint(): Color = textureTint

    /**
     * The sprite grows with the tier's scale but never drops below one tile.
     */
    override fun spriteWidthTiles(): Float = tier.spriteScale().coerceAtLeast(1f)

    override fun spriteHeightTiles(): Float = tier.spriteScale().coerceAtLeast(1f)

    /**
     * Centres a larger sprite horizontally over the tile; a 3-tile sprite moves by -1 tile, and
     * vertically by -(3 - 1) * 0.45 = -0.9 tiles, slightly less than centring.
     */
    override fun spriteOffsetXTiles(): Float = -(spriteWidthTiles() - 1f) * 0.5f

    override fun spriteOffsetYTiles(): Float = -(spriteHeightTiles() - 1f) * 0.45f

    override fun selectionPaddingTiles(): Float = 0.03f

    /**
     * The counts shown leave out a construction site, since they go through standingBuildings.
     */
    override fun selectionInfo(): SelectionInfo {
        return SelectionInfo(name())
            .addLine("Typ", "Siedlung (${tier.name})")
            .addLine("Fraktion", faction)
            .addLine("Reich", kingdomNameValue)
            .addLine("Kultur", cultureValue)
            .addLine("Hauptstadt", capitalValue.toString())
            .addLine("Bevoelkerung", population.toString())
            .addLine("Geburten", births.toString())
            .addLine("Haeuser", housesCount().toString())
            .addLine("Felder", farmsCount().toString())
            .addLine("Werkstaetten", workshopsCount().toString())
            .addLine("Tempel", templesCount().toString())
            .addLine("Wachtuerme", watchtowersCount().toString())
            .addLine("Nahrung", storage.get(ResourceType.FOOD).toString())
            .addLine("Wasser", storage.get(ResourceType.WATER).toString())
            .addLine("Holz", storage.get(ResourceType.WOOD).toString())
            .addLine("Stein", storage.get(ResourceType.STONE).toString())
            .addLine("Militaer", military.toString())
            .addLine("Verteidigung", defense.toString())
            .addLine("HP", healthPoints.roundToInt().toString())
            .addLine("Glaube", faith.roundToInt().toString())
            .addLine("Angst", fear.roundToInt().toString())
            .addLine("Zufriedenheit", satisfaction.roundToInt().toString())
            .addLine("Aggression", aggression.roundToInt().toString())
            .addLine("Wohnraum", householdCapacityValue().toString())
            .addLine("Gottbild", godPerception())
    }

    fun storage(): ResourceStorage = storage

    fun faithValue(): Float = faith

    fun fearValue(): Float = fear

    fun satisfactionValue(): Float = satisfaction

    fun aggressionValue(): Float = aggression

    fun militaryPower(): Int = military

    fun defensePower(): Int = defense

    fun kingdomId(): String = kingdomIdValue

    fun kingdomName(): String = kingdomNameValue

    fun culture(): String = cultureValue

    fun capital(): Boolean = capitalValue

    fun settlementTier(): SettlementTier = tier

    fun housesCount(): Int = count(BuildingType.RESIDENTIAL)

    fun farmsCount(): Int = count(BuildingType.FARM)

    fun workshopsCount(): Int = count(BuildingType.WORKSHOP)

    fun templesCount(): Int = count(BuildingType.TEMPLE)

    fun watchtowersCount(): Int = count(BuildingType.WATCHTOWER)

    /**
     * Example: 2 houses, 1 farm, no towers give 0.9 + 0.28 = 1.18; military 12 and defense 14 add
     * 0.6 + 0.84 = 1.44; both are added to the tier's base and to the capital bonus, then scaled
     * by the scarcity factor, with 1 as the floor.
     */
    fun territoryInfluenceValue(): Float {
        val buildings = housesCount() * 0.45f + farmsCount() * 0.28f + watchtowersCount() * 0.65f
        val powerBonus = military * 0.05f + defense * 0.06f
        val base = tier.territoryInfluence() + buildings + powerBonus
        val capitalBonus = if (capitalValue) 4.5f else 0f
        // Scarcity lies in 0..1, so this factor ranges from 1 down to 0.68; at scarcity 0.5 it is
        // 0.84.
        val scarcityPenalty = (1f - resourceScarcity() * 0.32f).coerceIn(0.55f, 1f)
        return ((base + capitalBonus) * scarcityPenalty).coerceAtLeast(1f)
    }

    /**
     * The tier is refreshed because capital status takes part in choosing it.
     */
    fun assignKingdom(kingdomId: String, kingdomName: String, culture: String, isCapital: Boolean) {
        kingdomIdValue = kingdomId
        kingdomNameValue = kingdomName
        cultureValue = culture
        capitalValue = isCapital
        refreshSettlementTier()
    }

    fun setCapital(capital: Boolean) {
        capitalValue = capital
        refreshSettlementTier()
    }

    /**
     * Need is 2 food and 2 water per person. Example: population 10, food 5, water 30 gives food
     * scarcity 15 / 21 = 0.714 and water 0, so 0.357. The +1 in the divisor keeps population 0
     * from dividing by zero.
     */
    fun resourceScarcity(): Float {
        val foodNeed = population * 2
        val waterNeed = population * 2
        val foodScarcity = (foodNeed - storage.get(ResourceType.FOOD)).coerceAtLeast(0) / (foodNeed + 1f)
        val waterScarcity = (waterNeed - storage.get(ResourceType.WATER)).coerceAtLeast(0) / (waterNeed + 1f)
        return ((foodScarcity + waterScarcity) * 0.5f).coerceIn(0f, 1f)
    }

    /**
     * A village with two people or fewer cannot raid, even after recovery.
     */
    fun canRaid(): Boolean = raidRecoveryTicks <= 0 && population > 2

    fun afterRaid() {
        raidRecoveryTicks = 260
    }

    /**
     * Casualties are capped at the population, and each death goes through onCitizenDeath, so 3
     * casualties add 12 fear and take 10.5 satisfaction on top of the flat +8 fear and -6
     * satisfaction below.
     */
    fun sufferRaid(casualties: Int, foodLoss: Int, woodLoss: Int, stoneLoss: Int) {
        repeat(casualties.coerceAtMost(population)) { onCitizenDeath() }
        storage.consume(ResourceType.FOOD, foodLoss)
        storage.consume(ResourceType.WOOD, woodLoss)
        storage.consume(ResourceType.STONE, stoneLoss)
        adjustFear(8f)
        adjustSatisfaction(-6f)
    }

    fun celebrateVictory() {
        adjustFaith(3f)
        adjustSatisfaction(4f)
        adjustAggression(1.5f)
        storage.add(ResourceType.FOOD, 3)
    }

    /**
     * All four mood adjusters clamp to 0..100.
     */
    fun adjustFaith(delta: Float) {
        faith = (faith + delta).coerceIn(0f, 100f)
    }

    fun adjustFear(delta: Float) {
        fear = (fear + delta).coerceIn(0f, 100f)
    }

    fun adjustSatisfaction(delta: Float) {
        satisfaction = (satisfaction + delta).coerceIn(0f, 100f)
    }

    fun adjustAggression(delta: Float) {
        aggression = (aggression + delta).coerceIn(0f, 100f)
    }

    /**
     * Population is a tier criterion, so the tier is re-evaluated on every birth.
     */
    fun onCitizenBorn() {
        population++
        births++
        adjustFaith(1.2f)
        adjustSatisfaction(2f)
        refreshSettlementTier()
    }

    fun onCitizenDeath() {
        // Floors at 0 so extra deaths cannot make population negative.
        population = max(0, population - 1)
        adjustFear(4f)
        adjustSatisfaction(-3.5f)
        refreshSettlementTier()
    }

    override fun health(): Float = healthPoints

    override fun maxHealth(): Float = 340f

    /**
     * Fear rises by 8% of the damage, so 50 damage adds 4 fear; the village is killed at once at 0
     * health, apart from the check in tick.
     */
    override fun applyDamage(amount: Float) {
        if (amount <= 0f) return
        healthPoints = (healthPoints - amount).coerceAtLeast(0f)
        adjustFear(amount * 0.08f)
        if (healthPoints <= 0f) kill()
    }

    /**
     * Healing is capped at maxHealth and lifts satisfaction by 3% of the amount healed.
     */
    override fun heal(amount: Float) {
        if (amount <= 0f) return
        healthPoints = (healthPoints + amount).coerceAtMost(maxHealth())
        adjustSatisfaction(amount * 0.03f)
    }

    // ---------------------------------------------------------------------------------------
    // Buildings

    fun buildings(): List<VillageBuilding> = buildingList

    /**
     * Returns a sorted copy: by building type order, then by row, then by column, and it includes
     * a construction site.
     */
    fun buildingRoster(): List<VillageBuilding> =
        buildingList.sortedWith(
            compareBy({ it.type().ordinal }, { it.tileY() }, { it.tileX() })
        )

    /**
     * Accepts null so nullable project and site ids can be passed straight in.
     */
    fun buildingById(buildingId: String?): VillageBuilding? =
        if (buildingId == null) null else buildingList.firstOrNull { it.id() == buildingId }

    /**
     * Counts leave out the construction site, so a house only counts once it completes.
     */
    fun count(type: BuildingType): Int = standingBuildings().count { it.type() == type }

    /**
     * Highest level of that type among standing buildings, 0 when there is none.
     */
    fun level(type: BuildingType): Int = standingBuildings().filter { it.type() == type }.maxOfOrNull { it.level() } ?: 0

    /**
     * Example: two houses of capacity 6 each, one farm and capital status give 12 + 2 + 5 = 19.
     */
    fun householdCapacityValue(): Int {
        val housing = standingBuildings().filter { it.type() == BuildingType.RESIDENTIAL }.sumOf { it.capacity() }
        return housing + farmsCount() * 2 + if (capitalValue) 5 else 0
    }

    /**
     * Critical means below the config decay threshold, which is a separate limit from the 0.82
     * REPAIR_NEED_THRESHOLD used for ordinary repair needs.
     */
    fun hasCriticalRepairNeed(): Boolean =
        standingBuildings().any { it.condition() < SettlementGrowthConfig.BUILDING_DECAY_THRESHOLD }

    /**
     * The first entry is the building in the worst condition, because buildingsNeedingRepair sorts
     * ascending.
     */
    fun repairTargetBuilding(): VillageBuilding? = buildingsNeedingRepair().firstOrNull()

    fun repairTargetType(): BuildingType? = repairTargetBuilding()?.type()

    /**
     * An active repair project is reported first; otherwise the count of buildings below 0.82 and
     * the worst of them.
     */
    fun repairSummary(): String {
        val current = project
        if (current != null && current.repair()) {
            val target = buildingById(current.targetBuildingId())
            if (target != null) {
                return "${target.displayName()} @ ${target.tileX()},${target.tileY()} in Arbeit (${percent(target.condition())})"
            }
        }
        val needing = buildingsNeedingRepair()
        if (needing.isEmpty()) return "-"
        val worst = needing.first()
        return "${needing.size} Gebaeude, zuerst ${worst.displayName()} (${percent(worst.condition())})"
    }

    fun buildingRepairNeedCount(): Int = buildingsNeedingRepair().size

    fun upgradeCandidateCount(): Int = upgradeCandidates().size

    /**
     * Picks the lowest-level standing building of the type without checking its upgrade-candidate
     * flag.
     */
    fun upgradeTargetBuilding(type: BuildingType): VillageBuilding? =
        standingBuildings()
            .filter { it.type() == type }
            .sortedBy { it.level() }
            .firstOrNull()

    // ---------------------------------------------------------------------------------------
    // Build slots

    fun availableBuildSlot(type: BuildingType): BuildSlot? {
        // Connected slots come first, road-aligned ahead of others, then by priority; an aligned
        // ring-1 slot has (4 + 1 - 1) * 10 + 3 = 43.
        val candidates = slots.filter { it.free() && it.accepts(type) && it.validForProject() }
        if (candidates.isNotEmpty()) {
            return candidates.sortedWith(
                compareByDescending<BuildSlot> { it.roadAligned() }.thenByDescending { it.priority() }
            ).first()
        }
        // No connected slot left: the village grows along a slot that still waits for its road
        return slots
            .filter { it.free() && it.accepts(type) && it.status() == BuildSlotStatus.REQUIRES_ROAD_CONNECTION }
            .sortedByDescending { it.priority() }
            .firstOrNull()
    }

    fun buildSlotById(slotId: String?): BuildSlot? =
        if (slotId == null) null else slots.firstOrNull { it.id() == slotId }

    /** Radius counts slot plots (one plot is [SLOT_SPACING] tiles), the grid the slots lie on. */
    fun hasOccupiedNeighbor(tileX: Int, tileY: Int, radius: Int): Boolean {
        // Reach is in tiles along the Chebyshev distance: radius 1 gives 2 tiles, so the eight
        // surrounding plots; a building on the queried tile itself does not count.
        val reach = radius * SLOT_SPACING
        return standingBuildings().any { building ->
            (building.tileX() != tileX || building.tileY() != tileY) &&
                max(abs(building.tileX() - tileX), abs(building.tileY() - tileY)) <= reach
        }
    }

    /** A road anchor is a slot on one of the village's road axes. */
    fun hasRoadAnchorNeighbor(tileX: Int, tileY: Int, radius: Int): Boolean {
        // Same square test as hasOccupiedNeighbor, but over road-aligned slots rather than
        // buildings, and whether or not the slots are occupied.
        val reach = radius * SLOT_SPACING
        return slots.any { slot ->
            slot.roadAligned() &&
                (slot.tileX() != tileX || slot.tileY() != tileY) &&
                max(abs(slot.tileX() - tileX), abs(slot.tileY() - tileY)) <= reach
        }
    }

    fun validBuildSlotCount(): Int = slots.count { it.status() == BuildSlotStatus.VALID }

    /**
     * Blocked and inaccessible slots are counted together.
     */
    fun blockedBuildSlotCount(): Int =
        slots.count { it.status() == BuildSlotStatus.BLOCKED || it.status() == BuildSlotStatus.INACCESSIBLE }

    fun buildSlotsRequiringRoadCount(): Int = slots.count { it.status() == BuildSlotStatus.REQUIRES_ROAD_CONNECTION }

    /**
     * Lists free, project-ready slots per zone in zone enum order, such as two residential and one
     * food zone.
     */
    fun openBuildSlotsSummary(): String {
        val open = slots.filter { it.free() && it.validForProject() }
        if (open.isEmpty()) return "-"
        return open.groupBy { it.zoneType() }
            .entries
            .sortedBy { it.key.ordinal }
            .joinToString(" | ") { "${it.key.label()} ${it.value.size}" }
    }

    fun slotStatusSummary(slotId: String?): String {
        val slot = buildSlotById(slotId) ?: return "-"
        return "${slot.summary()} - ${slot.validationReason()}"
    }

    // ---------------------------------------------------------------------------------------
    // Construction project and reservations

    fun hasConstructionNeed(): Boolean = project?.let { !it.completed() } ?: false

    /** Wood the project still lacks beyond what the stores can supply: what has to be gathered. */
    fun projectNeedsWood(): Int = project?.let { max(0, it.missingWood() - storage.get(ResourceType.WOOD)) } ?: 0

    /** Stone the project still lacks beyond what the stores can supply: what has to be gathered. */
    fun projectNeedsStone(): Int = project?.let { max(0, it.missingStone() - storage.get(ResourceType.STONE)) } ?: 0

    /**
     * Gathering wood or stone only counts as construction work when the stores cannot cover the
     * shortfall and a delivery slot is open. Support work needs any open non-delivery slot;
     * non-builders may also fill delivery slots while materials are still missing.
     */
    fun hasOpenConstructionCapacity(taskType: HumanTaskType, profession: HumanProfession): Boolean {
        val current = project ?: return false
        if (current.completed()) return false
        return when (taskType) {
            HumanTaskType.GATHER_WOOD -> projectNeedsWood() > 0 && hasOpenSlot(current) { it == ConstructionTaskType.MATERIAL_DELIVERY }
            HumanTaskType.GATHER_STONE -> projectNeedsStone() > 0 && hasOpenSlot(current) { it == ConstructionTaskType.MATERIAL_DELIVERY }
            HumanTaskType.BUILD_SUPPORT ->
                hasOpenSlot(current) { it != ConstructionTaskType.MATERIAL_DELIVERY } ||
                    (profession != HumanProfession.BUILDER && !current.materialsReady() &&
                        hasOpenSlot(current) { it == ConstructionTaskType.MATERIAL_DELIVERY })
            else -> false
        }
    }

    /**
     * Read-only summaries for display; "-" means no project.
     */
    fun constructionSummary(): String = project?.summary() ?: "-"

    fun constructionProgressRatio(): Float = project?.completionRatio() ?: 0f

    fun projectBlockedReason(): String = blockedReason

    /**
     * Wood and stone gathering reserve delivery slots, which are refused once materials are
     * complete. After a successful reservation the worker joins its suggested work group, and the
     * building's reservations are brought in line with the task slots.
     */
    fun reserveConstructionTask(workerId: String, profession: HumanProfession, tick: Long, taskType: HumanTaskType): ConstructionTaskSlot? {
        val current = project ?: return null
        if (!taskType.usesConstructionReservation() || current.completed()) return null
        val delivery = taskType == HumanTaskType.GATHER_WOOD || taskType == HumanTaskType.GATHER_STONE
        if (delivery && current.materialsReady()) return null
        val slot = current.reserveTask(workerId, profession, tick, delivery) ?: return null
        // Before the first refreshWorkGroups the map is empty and this assignment is skipped.
        suggestedWorkGroup(taskType, profession)?.let { workGroups[it]?.assign(workerId) }
        syncBuildingReservations()
        return slot
    }

    /**
     * Passes a lifetime of CLAIM_TTL_TICKS (36); claims are expired every 12 ticks in
     * updateConstruction.
     */
    fun renewConstructionTask(workerId: String, taskId: String, tick: Long): Boolean {
        val slot = project?.taskSlot(taskId) ?: return false
        return slot.renew(workerId, tick, CLAIM_TTL_TICKS)
    }

    /**
     * Builders carry 3 units per contribution, others 2; delivery slots only move materials, other
     * slots move materials and add labour. The result is true when anything was delivered or any
     * labour added.
     */
    fun contributeConstruction(workerId: String, profession: HumanProfession, tick: Long, taskId: String?): Boolean {
        val current = project ?: return false
        // An unknown taskId does not fail the call; it falls back to the slot the worker already
        // holds.
        val slot = taskId?.let { current.taskSlot(it) } ?: current.taskSlotForWorker(workerId) ?: return false
        if (!current.activateTask(workerId, slot.id(), tick)) return false
        val carry = if (profession == HumanProfession.BUILDER) 3 else 2
        val contributed = if (slot.type() == ConstructionTaskType.MATERIAL_DELIVERY) {
            deliverMaterials(current, carry) > 0
        } else {
            val delivered = deliverMaterials(current, carry)
            // Without all materials on site the work can only get halfway
            val laborCap = if (current.materialsReady()) current.requiredLabor() else current.requiredLabor() * 0.5f
            val labor = min(laborPerContribution(profession), laborCap - current.laborProgress())
            if (labor > 0f) current.addLabor(labor)
            delivered > 0 || labor > 0f
        }
        // Task states advance before the completion check, so site preparation and delivery slots
        // finish on the contribution that reaches their mark.
        advanceTaskStates(current)
        if (current.completed()) {
            completeProject(current)
        } else {
            syncBuildingReservations()
        }
        return contributed
    }

    /**
     * Releases the worker from the project, from every building (not just the project's) and from
     * every work group.
     */
    fun releaseConstructionReservation(workerId: String) {
        project?.releaseWorker(workerId)
        buildingList.forEach {
            it.releaseWorker(workerId)
            it.releaseDelivery(workerId)
        }
        workGroups.values.forEach { it.remove(workerId) }
    }

    fun reservedTaskSummary(workerId: String): String {
        val slot = project?.taskSlotForWorker(workerId) ?: return "-"
        return "${slot.type().label()} (${slot.state().name})"
    }

    /**
     * The site slot's position is preferred; repairs and upgrades have no site slot in
     * projectTargetSlot only when buildSlotById finds none, and then the target building's tile is
     * used.
     */
    fun reservedBuildingSummary(workerId: String): String {
        val current = project ?: return "-"
        if (current.taskSlotForWorker(workerId) == null) return "-"
        val site = projectTargetSlot()
        val target = projectBuilding(current)
        return when {
            site != null -> "${current.summary()} @ ${site.tileX()},${site.tileY()}"
            target != null -> "${current.summary()} @ ${target.tileX()},${target.tileY()}"
            else -> current.summary()
        }
    }

    fun projectTargetSlot(): BuildSlot? = project?.let { buildSlotById(it.buildSlotId()) }

    /**
     * Only the building the project works on gets details: one line of delivered/required
     * materials and labour, then one line per task slot.
     */
    fun buildingTaskDetails(buildingId: String): List<String> {
        val current = project ?: return emptyList()
        if (projectBuilding(current)?.id() != buildingId) return emptyList()
        val lines = mutableListOf(
            "Holz ${current.deliveredWood()}/${current.requiredWood()}, Stein ${current.deliveredStone()}/${current.requiredStone()}, " +
                "Arbeit ${current.laborProgress().roundToInt()}/${current.requiredLabor().roundToInt()}"
        )
        current.taskSlots().forEach { lines += it.summary() }
        return lines
    }

    /**
     * The active project's label wins; otherwise urgent repair below the decay threshold, repair
     * below 0.82, then the upgrade flag.
     */
    fun buildingPriorityLabel(buildingId: String): String {
        val building = buildingById(buildingId) ?: return "-"
        val current = project
        if (current != null && projectBuilding(current)?.id() == buildingId) {
            return when {
                current.repair() -> "Reparatur (aktiv)"
                current.upgrade() && current.targetBuildingId() != null -> "Upgrade L${current.targetLevel()} (aktiv)"
                else -> "Neubau (aktiv)"
            }
        }
        return when {
            building.condition() < SettlementGrowthConfig.BUILDING_DECAY_THRESHOLD -> "Reparatur dringend"
            building.condition() < REPAIR_NEED_THRESHOLD -> "Reparatur"
            building.upgradeCandidate() -> "Upgrade"
            else -> "-"
        }
    }

    // ---------------------------------------------------------------------------------------
    // Zones, work groups, priorities

    fun suggestedWorkGroup(taskType: HumanTaskType, profession: HumanProfession): WorkGroupType? {
        // Support work goes to the project's preferred group, and only without one to the build
        // crew for builders or the delivery crew for others.
        return when (taskType) {
            HumanTaskType.GATHER_FOOD, HumanTaskType.GATHER_WATER -> WorkGroupType.FARM_TEAM
            HumanTaskType.GATHER_WOOD, HumanTaskType.GATHER_STONE -> WorkGroupType.DELIVERY_CREW
            HumanTaskType.BUILD_SUPPORT -> project?.preferredWorkGroup()
                ?: if (profession == HumanProfession.BUILDER) WorkGroupType.BUILD_CREW else WorkGroupType.DELIVERY_CREW
            HumanTaskType.DEFEND, HumanTaskType.PATROL -> WorkGroupType.DEFENSE_BAND
            else -> null
        }
    }

    /**
     * A group shows when it has a priority above 0 or any members.
     */
    fun workGroupSummary(): String {
        val active = workGroups.values.filter { it.priority > 0 || it.memberCount() > 0 }
        if (active.isEmpty()) return "-"
        return active
            .sortedByDescending { it.priority }
            .joinToString(" | ") { it.summary() }
    }

    fun workGroupLabel(type: WorkGroupType): String = workGroups[type]?.summary() ?: "-"

    fun zoneSummary(): String {
        if (zones.isEmpty()) return "-"
        return zones
            .sortedByDescending { it.weight() }
            .joinToString(" | ") { it.summary() }
    }

    fun prioritySummary(): String =
        if (priorities.isEmpty()) "-" else priorities.joinToString(", ") { it.label() }

    fun planningFocusSummary(): String {
        val parts = mutableListOf<String>()
        priorities.firstOrNull()?.let { parts += "Fokus: ${it.label()}" }
        project?.let { parts += "Projekt: ${it.summary()}" }
        return if (parts.isEmpty()) "-" else parts.joinToString(" | ")
    }

    // ---------------------------------------------------------------------------------------
    // Tiers, technology, research

    fun technologyEraValue(): TechnologyEra = era

    /**
     * Also called before each plan; without a kingdom the village drops to the primitive era with
     * no technologies.
     */
    fun syncKingdomProgress(kingdom: Kingdom?) {
        if (kingdom == null) {
            era = TechnologyEra.PRIMITIVE
            knownTechnologies = emptySet()
            return
        }
        era = kingdom.technologyEra()
        // Collected in enum order into a LinkedHashSet.
        knownTechnologies = Technology.entries.filterTo(LinkedHashSet()) { kingdom.hasTechnology(it) }
    }

    /**
     * Schools, libraries and workshops count by summed level, so a level-2 and a level-1 school
     * give 3 times the education bonus; electricity coverage enters as a fraction of 0..1.
     */
    fun researchOutputValue(): Float {
        val standing = standingBuildings()
        val schools = standing.filter { it.type() == BuildingType.SCHOOL }.sumOf { it.level() }
        val libraries = standing.filter { it.type() == BuildingType.LIBRARY }.sumOf { it.level() }
        val workshops = standing.filter { it.type() == BuildingType.WORKSHOP }.sumOf { it.level() }
        val power = electricityCoverageValue() / 100f
        return ScienceBalanceConfig.BASE_RESEARCH_PER_SETTLEMENT +
            population * ScienceBalanceConfig.POPULATION_RESEARCH_FACTOR +
            schools * ScienceBalanceConfig.EDUCATION_BONUS +
            libraries * ScienceBalanceConfig.LIBRARY_BONUS +
            workshops * ScienceBalanceConfig.WORKSHOP_BONUS +
            power * ScienceBalanceConfig.POWER_RESEARCH_BONUS
    }

    /**
     * Example: 4 buildings, 3 on road-connected slots, average condition 0.9, summed level 6 give
     * 0.75 * 45 + 0.9 * 25 + 9 = 65.25; development tops out at 30 from level sum 20.
     */
    fun infrastructureScoreValue(): Float {
        val standing = standingBuildings()
        if (standing.isEmpty()) return 0f
        val connected = standing.count { buildSlotById(it.slotId())?.roadConnected() == true } / standing.size.toFloat()
        val condition = standing.map { it.condition() }.average().toFloat()
        val development = min(30f, standing.sumOf { it.level() } * 1.5f)
        return (connected * 45f + condition * 25f + development).coerceIn(0f, 100f)
    }

    /**
     * Each plant level powers 6 buildings: one level-1 plant among 12 standing buildings gives 6 *
     * 100 / 12 = 50%.
     */
    fun electricityCoverageValue(): Float {
        val standing = standingBuildings()
        val plantLevels = standing.filter { it.type() == BuildingType.POWER_PLANT }.sumOf { it.level() }
        if (plantLevels <= 0 || standing.isEmpty()) return 0f
        return (plantLevels * BUILDINGS_POWERED_PER_PLANT_LEVEL * 100f / standing.size).coerceIn(0f, 100f)
    }

    /**
     * City, capital and metropolis all point to metropolis as the next step.
     */
    fun nextTierValue(): SettlementTier = when (tier) {
        SettlementTier.CAMP -> SettlementTier.HAMLET
        SettlementTier.HAMLET -> SettlementTier.VILLAGE
        SettlementTier.VILLAGE -> SettlementTier.TOWN
        SettlementTier.TOWN -> SettlementTier.CITY
        SettlementTier.CITY, SettlementTier.CAPITAL, SettlementTier.METROPOLIS -> SettlementTier.METROPOLIS
    }

    /**
     * Only population and house count are shown, matching the two criteria in reaches.
     */
    fun nextTierRequirementSummary(): String {
        if (tier == SettlementTier.METROPOLIS) return "Hoechste Stufe erreicht"
        val next = nextTierValue()
        return "Bevoelkerung $population/${next.minPopulation()}, Wohnhaeuser ${housesCount()}/${housesRequired(next)}"
    }

    // ---------------------------------------------------------------------------------------
    // Internals: founding, layout, planning, progress

    private fun standingBuildings(): List<VillageBuilding> {
        // Without a site this returns buildingList itself, not a copy.
        val site = siteBuildingId ?: return buildingList
        return buildingList.filter { it.id() != site }
    }

    /**
     * Below 0.82 counts as needing repair, worst condition first.
     */
    private fun buildingsNeedingRepair(): List<VillageBuilding> =
        standingBuildings()
            .filter { it.condition() < REPAIR_NEED_THRESHOLD }
            .sortedBy { it.condition() }

    /**
     * Highest level first.
     */
    private fun upgradeCandidates(): List<VillageBuilding> =
        standingBuildings()
            .filter { it.upgradeCandidate() }
            .sortedByDescending { it.level() }

    /**
     * A repair or upgrade target wins; a new build falls back to the site building.
     */
    private fun projectBuilding(current: ConstructionProject): VillageBuilding? =
        buildingById(current.targetBuildingId()) ?: buildingById(siteBuildingId)

    /**
     * A slot is open when it passes the type filter, has capacity and is neither completed nor
     * blocked.
     */
    private fun hasOpenSlot(current: ConstructionProject, typeFilter: (ConstructionTaskType) -> Boolean): Boolean =
        current.taskSlots().any {
            typeFilter(it.type()) && it.hasCapacity() &&
                it.state() != ConstructionTaskState.COMPLETED && it.state() != ConstructionTaskState.BLOCKED
        }

    /**
     * Blank id or missing kingdom manager both yield null.
     */
    private fun kingdomOf(context: SimulationContext): Kingdom? =
        if (kingdomIdValue.isBlank()) null else context.kingdomManager()?.getById(kingdomIdValue)

    /** Slots lie on a grid of plots in square rings around the core; the axes are the main roads. */
    private fun createSlotLayout() {
        // Ring r lies at distance 2r on a 2-tile grid, so it holds the perimeter of a square: 8,
        // 16, 24 and 32 slots for rings 1 to 4, 80 in all.
        for (ring in 1..SLOT_RINGS) {
            val distance = ring * SLOT_SPACING
            val offsets = mutableListOf<Pair<Int, Int>>()
            for (dx in -distance..distance step SLOT_SPACING) {
                for (dy in -distance..distance step SLOT_SPACING) {
                    if (max(abs(dx), abs(dy)) == distance) offsets += dx to dy
                }
            }
            // Angles are shifted from atan2's (-π, π] into [0, 2π), so each ring starts at the
            // slot on the positive x axis (dx = distance, dy = 0) and runs around by angle.
            offsets.sortBy { (dx, dy) -> (atan2(dy.toDouble(), dx.toDouble()) + Math.PI * 2) % (Math.PI * 2) }
            // Zone patterns repeat around the ring by index modulo length; ring 3's six-entry
            // pattern covers its 24 slots four times.
            val pattern = RING_ZONES[ring - 1]
            offsets.forEachIndexed { index, (dx, dy) ->
                val zone = pattern[index % pattern.size]
                // Four slots per ring lie on the axes and count as road-aligned.
                val roadAligned = dx == 0 || dy == 0
                slots += BuildSlot(
                    "${id()}-slot-$ring-$index",
                    zone,
                    tileX() + dx,
                    tileY() + dy,
                    (SLOT_RINGS + 1 - ring) * 10 + if (roadAligned) 3 else 0,
                    roadAligned,
                    BuildingType.entries.filterTo(LinkedHashSet()) { analyzer.zoneFor(it) == zone }
                )
            }
        }
    }

    /** First tick: the founders' houses and field, in proportion to the people who came. */
    private fun foundSettlement(world: World) {
        founded = true
        // Validation runs before placement so availableBuildSlot sees current statuses, and again
        // after because occupancy has changed.
        validateSlots(world)
        // Population 5 gives max(2, 9 / 5) = 2 houses and max(1, 0) = 1 farm; population 3 gives 1
        // house and no farm; 14 gives 3 houses and 1 farm.
        val houses = if (population >= 4) max(2, (population + 4) / 5) else 1
        val farms = if (population >= 4) max(1, population / 10) else 0
        repeat(houses) { placeFoundingBuilding(BuildingType.RESIDENTIAL) }
        repeat(farms) { placeFoundingBuilding(BuildingType.FARM) }
        validateSlots(world)
        refreshZones()
        refreshSettlementTier()
    }

    private fun placeFoundingBuilding(type: BuildingType) {
        // With no fitting slot the building is skipped, so a cramped site starts with fewer
        // buildings.
        val slot = availableBuildSlot(type) ?: return
        val building = VillageBuilding(nextBuildingId(), id(), type, slot.id(), slot.zoneType(), slot.tileX(), slot.tileY(), 1, capacityFor(type, 1))
        buildingList += building
        slot.assignBuilding(building.id())
    }

    private fun nextBuildingId(): String = "${id()}-building-${++buildingSerial}"

    /**
     * Houses hold their base housing + 5 + 2 per level above 1, so a level-3 house holds base + 9;
     * other types hold base + 2 + level.
     */
    private fun capacityFor(type: BuildingType, level: Int): Int = when (type) {
        BuildingType.RESIDENTIAL -> type.baseHousing() + HOUSING_PER_HOUSE + (level - 1) * HOUSING_PER_LEVEL
        else -> type.baseHousing() + 2 + level
    }

    private fun validateSlots(world: World) {
        slots.forEach { validator.validate(this, it, world) }
    }

    /**
     * Every 60 ticks: validation first so priorities, upgrade flags and groups see current slot
     * statuses; then a new build whose slot is now BLOCKED is cancelled, while repairs and
     * upgrades, having a target id, are left alone.
     */
    private fun refreshLayout(context: SimulationContext) {
        validateSlots(context.world())
        priorities = analyzer.priorities(this, kingdomOf(context))
        refreshUpgradeCandidates()
        refreshZones()
        refreshWorkGroups(context)
        val current = project
        if (current != null && current.targetBuildingId() == null &&
            buildSlotById(current.buildSlotId())?.status() == BuildSlotStatus.BLOCKED
        ) {
            cancelProject(current, "Bauplatz blockiert")
        }
    }

    /**
     * A building qualifies when below its type's max level, in condition of at least 0.82 and with
     * its required technology known, if any.
     */
    private fun refreshUpgradeCandidates() {
        standingBuildings().forEach { building ->
            val required = building.type().requiredTechnology()
            building.setUpgradeCandidate(
                building.level() < maxLevel(building.type()) &&
                    building.condition() >= REPAIR_NEED_THRESHOLD &&
                    (required == null || required in knownTechnologies)
            )
        }
    }

    private fun maxLevel(type: BuildingType): Int = when (type) {
        BuildingType.RESIDENTIAL -> 50
        BuildingType.FARM -> 28
        BuildingType.WORKSHOP -> 32
        BuildingType.POWER_PLANT -> 16
        else -> 12
    }

    /**
     * Weight is each zone's share of standing buildings in percent: 3 residential and 1 food
     * building give 75 and 25; the focus is the most common type in the zone, the first
     * encountered on a tie.
     */
    private fun refreshZones() {
        val standing = standingBuildings()
        if (standing.isEmpty()) {
            zones = emptyList()
            return
        }
        zones = standing.groupBy { it.zoneType() }.map { (zone, members) ->
            val focus = members.groupingBy { it.type() }.eachCount().maxByOrNull { it.value }?.key?.displayName()
            VillageZone(zone, (members.size * 100f / standing.size).roundToInt(), focus)
        }
    }

    /**
     * Capacities: build crew 4, delivery crew 3, farm team population / 3 but at least 2, repair
     * crew 2, defense band military / 6 but at least 2. Construction groups are anchored at the
     * project's slot when there is one, farm and defense at the village.
     */
    private fun refreshWorkGroups(context: SimulationContext) {
        val current = project
        val site = projectTargetSlot()
        val anchorX = site?.tileX() ?: tileX()
        val anchorY = site?.tileY() ?: tileY()
        // Build crew follows non-repair projects, repair crew repair projects, and the delivery
        // crew any project still missing materials.
        val building = current?.takeIf { !it.repair() }
        val repair = current?.takeIf { it.repair() }
        val delivery = current?.takeIf { !it.materialsReady() }
        val specs = listOf(
            WorkGroup(WorkGroupType.BUILD_CREW, 4, building?.summary() ?: "-", if (building != null) 3 else 0, anchorX, anchorY),
            WorkGroup(
                WorkGroupType.DELIVERY_CREW, 3,
                delivery?.let { "Holz ${it.missingWood()} / Stein ${it.missingStone()}" } ?: "-",
                if (delivery != null) 2 else 0, anchorX, anchorY
            ),
            WorkGroup(
                WorkGroupType.FARM_TEAM, max(2, population / 3), "Nahrung und Wasser",
                if (priorities.firstOrNull() == InfrastructurePriority.FOOD) 3 else 1, tileX(), tileY()
            ),
            WorkGroup(WorkGroupType.REPAIR_CREW, 2, repair?.summary() ?: "-", if (repair != null) 4 else 0, anchorX, anchorY),
            WorkGroup(
                WorkGroupType.DEFENSE_BAND, max(2, military / 6), "Wachtuerme ${watchtowersCount()}",
                if (InfrastructurePriority.DEFENSE in priorities) 2 else 1, tileX(), tileY()
            )
        )
        // Members are the village's people whose current work belongs to the group
        val members = context.entityManager().byType(HumanEntity::class.java)
            .filter { it.alive() && it.matchesVillage(id()) }
            .mapNotNull { human -> WorkGroupType.entries.firstOrNull { it.label == human.workGroupLabel() }?.let { it to human.id() } }
            .groupBy({ it.first }, { it.second })
        // Cleared and rebuilt, so assignments made by reserveConstructionTask since the last
        // refresh are replaced by the labels humans report.
        workGroups.clear()
        specs.forEach { group ->
            members[group.type].orEmpty().forEach { group.assign(it) }
            workGroups[group.type] = group
        }
    }

    /**
     * Without a project this only counts down the cooldown and plans; with one it expires stale
     * claims every 12 ticks, completes a finished project, refreshes the blocked reason and counts
     * stall ticks.
     */
    private fun updateConstruction(context: SimulationContext) {
        val current = project
        if (current == null) {
            if (founded && planCooldown-- <= 0) {
                planProject(context)
            }
            return
        }
        if (ageTicks() % 12 == 0) {
            current.expireClaims(context.tickClock().tick())
            syncBuildingReservations()
        }
        if (current.completed()) {
            completeProject(current)
            return
        }
        blockedReason = blockReasonFor(current)
        // A project nobody can advance any more gives way, so that repairs and other needs get their turn
        val progress = current.deliveredWood() + current.deliveredStone() + current.laborProgress()
        if (progress > lastProjectProgress) {
            lastProjectProgress = progress
            stalledTicks = 0
        } else if (++stalledTicks >= STALLED_PROJECT_CANCEL_TICKS) {
            cancelProject(current, "Abgebrochen: $blockedReason")
        }
    }

    /**
     * Planning waits 90 ticks and retries when scarcity exceeds the config limit, when the planner
     * returns nothing, or when the plan names neither a known slot nor a known building.
     */
    private fun planProject(context: SimulationContext) {
        val kingdom = kingdomOf(context)
        syncKingdomProgress(kingdom)
        validateSlots(context.world())
        priorities = analyzer.priorities(this, kingdom)
        if (resourceScarcity() > SettlementGrowthConfig.SCARCITY_BUILD_BLOCK) {
            blockedReason = "Versorgungsknappheit"
            planCooldown = PLAN_RETRY_TICKS
            return
        }
        val planned = planner.plan(this, kingdom)
        val slot = planned?.let { buildSlotById(it.buildSlotId()) }
        val target = planned?.let { buildingById(it.targetBuildingId()) }
        if (planned == null || (slot == null && target == null)) {
            slot?.clearReservation(planned?.id())
            blockedReason = "Kein freier Bauplatz"
            planCooldown = PLAN_RETRY_TICKS
            return
        }
        // Existing targets are only flagged: repairing for repairs, under construction otherwise.
        if (target != null) {
            if (planned.repair()) target.setRepairing(true) else target.setUnderConstruction(true)
        } else if (slot != null) {
            // A new building stands as a construction site on its slot until the project completes
            val site = VillageBuilding(
                nextBuildingId(), id(), planned.type(), slot.id(), slot.zoneType(), slot.tileX(), slot.tileY(),
                planned.targetLevel(), capacityFor(planned.type(), planned.targetLevel())
            )
            site.setUnderConstruction(true)
            buildingList += site
            siteBuildingId = site.id()
        }
        project = planned
        // A fresh project starts with a zero stall baseline.
        lastProjectProgress = 0f
        stalledTicks = 0
        blockedReason = blockReasonFor(planned)
        refreshWorkGroups(context)
    }

    /**
     * Checked in order, so scarcity hides missing materials and missing workers; wood and stone
     * only count as blocking when storage holds none of them.
     */
    private fun blockReasonFor(current: ConstructionProject): String = when {
        resourceScarcity() > SettlementGrowthConfig.SCARCITY_BUILD_BLOCK -> "Versorgungsknappheit"
        current.missingWood() > 0 && storage.get(ResourceType.WOOD) <= 0 -> "Holz fehlt (${current.missingWood()})"
        current.missingStone() > 0 && storage.get(ResourceType.STONE) <= 0 -> "Stein fehlt (${current.missingStone()})"
        current.reservedWorkerCount() == 0 -> "Keine Arbeiter"
        else -> "-"
    }

    /**
     * Wood takes the carry budget first and stone gets the rest. Example: carry 3, wood missing 2
     * with 10 stored, stone missing 5 with 1 stored, delivers 2 wood and 1 stone and returns 3.
     */
    private fun deliverMaterials(current: ConstructionProject, carry: Int): Int {
        var budget = carry
        val wood = minOf(budget, current.missingWood(), storage.get(ResourceType.WOOD))
        if (wood > 0 && storage.consume(ResourceType.WOOD, wood)) {
            current.deliverWood(wood)
            budget -= wood
        }
        val stone = minOf(budget, current.missingStone(), storage.get(ResourceType.STONE))
        if (stone > 0 && storage.consume(ResourceType.STONE, stone)) {
            current.deliverStone(stone)
            budget -= stone
        }
        return carry - budget
    }

    /**
     * Builders do 2.2 labour, others 1.4, raised by the config efficiency bonus in proportion to
     * electricity coverage.
     */
    private fun laborPerContribution(profession: HumanProfession): Float {
        val base = if (profession == HumanProfession.BUILDER) 2.2f else 1.4f
        return base * (1f + SettlementGrowthConfig.ELECTRICITY_EFFICIENCY_BONUS * electricityCoverageValue() / 100f)
    }

    /**
     * Site preparation completes at 25% of required labour and delivery when materials are
     * complete; other task types complete only in completeProject.
     */
    private fun advanceTaskStates(current: ConstructionProject) {
        current.taskSlots().forEach { slot ->
            if (slot.state() == ConstructionTaskState.COMPLETED) return@forEach
            val done = when (slot.type()) {
                ConstructionTaskType.SITE_PREPARATION -> current.laborProgress() >= current.requiredLabor() * SITE_PREPARATION_SHARE
                ConstructionTaskType.MATERIAL_DELIVERY -> current.materialsReady()
                else -> false
            }
            if (done) current.completeTask(slot.id())
        }
    }

    /** Reserved humans of the building the project works on follow the project's task slots. */
    private fun syncBuildingReservations() {
        val current = project ?: return
        val building = projectBuilding(current) ?: return
        val workers = mutableSetOf<String>()
        val deliveries = mutableSetOf<String>()
        current.taskSlots().forEach { slot ->
            val target = if (slot.type() == ConstructionTaskType.MATERIAL_DELIVERY) deliveries else workers
            target += slot.assignedWorkers()
        }
        building.reservedWorkers().filter { it !in workers }.forEach { building.releaseWorker(it) }
        building.reservedDeliveries().filter { it !in deliveries }.forEach { building.releaseDelivery(it) }
        workers.forEach { building.reserveWorker(it) }
        deliveries.forEach { building.reserveDelivery(it) }
    }

    /**
     * Completion restores condition to 1 for new builds, repairs and upgrades alike; upgrades also
     * get the target level and its capacity.
     */
    private fun completeProject(current: ConstructionProject) {
        val building = projectBuilding(current)
        val slot = buildSlotById(current.buildSlotId())
        if (building != null) {
            when {
                current.repair() -> building.setRepairing(false)
                current.upgrade() && current.targetBuildingId() != null -> {
                    building.setLevel(current.targetLevel())
                    building.setCapacity(capacityFor(building.type(), building.level()))
                }
            }
            building.setCondition(1f)
            building.setUnderConstruction(false)
            // Takes a snapshot before releasing, so releases cannot disturb the iteration even if
            // the accessor returns the live collection.
            building.reservedWorkers().toList().forEach { building.releaseWorker(it) }
            building.reservedDeliveries().toList().forEach { building.releaseDelivery(it) }
            slot?.assignBuilding(building.id())
        } else {
            // Without a building only the slot's reservation is cleared.
            slot?.clearReservation(current.id())
        }
        current.taskSlots().forEach { current.completeTask(it.id()) }
        project = null
        siteBuildingId = null
        blockedReason = "-"
        // The wait before the next plan comes from the dev-mode setting rather than
        // PLAN_RETRY_TICKS.
        planCooldown = DevMode.housingUpgradeIntervalTicks()
        adjustSatisfaction(2f)
        // Flags, zones and tier are refreshed because the completed building now counts as
        // standing.
        refreshUpgradeCandidates()
        refreshZones()
        refreshSettlementTier()
    }

    /**
     * Cancelling clears the slot reservation, removes a new-build site, unflags a target building
     * and releases its reservations.
     */
    private fun cancelProject(current: ConstructionProject, reason: String) {
        buildSlotById(current.buildSlotId())?.clearReservation(current.id())
        siteBuildingId?.let { site -> buildingList.removeAll { it.id() == site } }
        buildingById(current.targetBuildingId())?.let {
            it.setRepairing(false)
            it.setUnderConstruction(false)
            it.reservedWorkers().toList().forEach { worker -> it.releaseWorker(worker) }
            it.reservedDeliveries().toList().forEach { worker -> it.releaseDelivery(worker) }
        }
        current.releaseWorker(null)
        // Materials already delivered return to storage, so a cancelled project loses only labour.
        storage.add(ResourceType.WOOD, current.deliveredWood())
        storage.add(ResourceType.STONE, current.deliveredStone())
        project = null
        siteBuildingId = null
        // The reason stays visible until the next plan replaces it; the next try comes after 90
        // ticks.
        blockedReason = reason
        planCooldown = PLAN_RETRY_TICKS
    }

    /**
     * Each round wears every standing building except the one being worked on by 0.004 to 0.008; a
     * cell fire above 0.3 adds fire * 0.08, so fire 0.5 adds 0.04. At an average wear of 0.006 a
     * full-condition building drops below 0.82 after about 30 rounds, 3600 ticks.
     */
    private fun decayBuildings(context: SimulationContext) {
        val current = project
        val worked = current?.let { projectBuilding(it)?.id() }
        standingBuildings().forEach { building ->
            if (building.id() == worked) return@forEach
            var wear = BASE_DECAY + context.random().nextFloat() * BASE_DECAY
            val fire = context.world().cell(building.tileX(), building.tileY())?.fire() ?: 0f
            if (fire > 0.3f) wear += fire * 0.08f
            building.setCondition(building.condition() - wear)
        }
    }

    /**
     * Each cell within radius 6 rolls once per gathering round; workshops raise wood and stone
     * chances and farms raise food and water chances.
     */
    private fun gatherFromTerritory(context: SimulationContext) {
        val radius = 6
        val workshops = workshopsCount()
        val farms = farmsCount()
        context.world().forEachInRadius(tileX(), tileY(), radius) { _, _, cell ->
            val yield = TileRegistry.get(cell.tileType()).foodYield()
            when (cell.tileType()) {
                TileType.FOREST -> if (context.random().nextFloat() < 0.17f + workshops * 0.012f) storage.add(ResourceType.WOOD, 1)
                TileType.MOUNTAIN -> if (context.random().nextFloat() < 0.1f + workshops * 0.009f) storage.add(ResourceType.STONE, 1)
                TileType.GRASS, TileType.SOIL, TileType.SWAMP -> {
                    // Example: a cell with food yield 1 and 2 farms has a chance of 0.10 + 0.035 +
                    // 0.024 = 0.159 to add one food.
                    if (context.random().nextFloat() < 0.10f + yield * 0.035f + farms * 0.012f) {
                        storage.add(ResourceType.FOOD, 1)
                    }
                }
                TileType.WATER, TileType.SHALLOW_WATER -> if (context.random().nextFloat() < 0.13f + farms * 0.008f) storage.add(ResourceType.WATER, 1)
                TileType.SNOW -> if (context.random().nextFloat() < 0.04f) storage.add(ResourceType.WATER, 1)
                else -> Unit
            }
        }
        // Wells add 2 water each per gathering round, on top of the rolls.
        storage.add(ResourceType.WATER, count(BuildingType.WELL) * 2)
    }

    /**
     * Population 5 needs round(3.1) = 3 food and round(3.4) = 3 water; any population of 1 or more
     * needs at least 1 of each.
     */
    private fun consumePopulationNeeds(context: SimulationContext) {
        val foodNeed = max(1, (population * 0.62f).roundToInt())
        val waterNeed = max(1, (population * 0.68f).roundToInt())
        // Both consumptions are attempted before the check, so a food shortfall does not keep
        // water from being drawn.
        val hasFood = storage.consume(ResourceType.FOOD, foodNeed)
        val hasWater = storage.consume(ResourceType.WATER, waterNeed)
        if (hasFood && hasWater) {
            adjustSatisfaction(2.8f)
            adjustFaith(0.8f)
            heal(0.9f)
        } else {
            adjustSatisfaction(-6f)
            adjustFear(5f)
            // Any shortfall costs satisfaction and fear and deals config-defined damage, which can
            // end in death through applyDamage.
            applyDamage(SurvivalBalanceConfig.villageScarcityDamage(context.clientSettings()))
        }
    }

    /**
     * Example: with no scarcity, satisfaction 60 and a safe village, the chance is the configured
     * base times 0.6; below satisfaction 45 the factor stays at 0.45.
     */
    private fun attemptGrowth(context: SimulationContext) {
        if (population <= 0) return
        if (!context.worldLawRegistry().enabled(WorldLaw.REPRODUCTION)) return
        val capacity = householdCapacityValue()
        val enoughFood = storage.get(ResourceType.FOOD) > population * 3
        val enoughWater = storage.get(ResourceType.WATER) > population * 2
        val safe = fear < 58f && raidRecoveryTicks < 140
        val reproductionChance = PopulationBalanceConfig.humanReproductionChance(context.clientSettings()) *
            (1f - resourceScarcity() * 0.65f) *
            (satisfaction / 100f).coerceIn(0.45f, 1f) *
            if (safe) 1f else 0.45f
        // Every condition must hold, including free housing, food above 3 per person and water
        // above 2 per person.
        if (population < capacity &&
            enoughFood &&
            enoughWater &&
            safe &&
            satisfaction > 42f &&
            context.random().nextFloat() < reproductionChance
        ) {
            attemptFamilyGrowth(context)
        }
        // Separately from births, a 14% roll adds one food per farm (at least 1) when food exceeds
        // 2 per person.
        if (context.random().nextFloat() < 0.14f && storage.get(ResourceType.FOOD) > population * 2) {
            storage.add(ResourceType.FOOD, farmsCount().coerceAtLeast(1))
        }
    }

    /**
     * Picks a tile within 4 of the core; grass becomes soil with 46% chance and soil becomes ruin
     * with 20%.
     */
    private fun growSettlementFootprint(context: SimulationContext) {
        val dx = context.random().nextInt(9) - 4
        val dy = context.random().nextInt(9) - 4
        val tx = tileX() + dx
        val ty = tileY() + dy
        val cell = context.world().cell(tx, ty) ?: return
        if (cell.tileType() == TileType.GRASS && context.random().nextFloat() < 0.46f) {
            cell.setTileType(TileType.SOIL)
        } else if (cell.tileType() == TileType.SOIL && context.random().nextFloat() < 0.20f) {
            cell.setTileType(TileType.RUIN)
        }
    }

    private fun updateMilitary() {
        // Example: population 5 gives round(2.25) = 2; 36 wood and stone together add 2, and this
        // bonus caps at 18.
        val base = (population * 0.45f).roundToInt()
        val materialBonus = ((storage.get(ResourceType.WOOD) + storage.get(ResourceType.STONE)) / 18).coerceAtMost(18)
        val tierBonus = tier.level() * 2 + if (capitalValue) 3 else 0
        val barracks = count(BuildingType.BARRACKS)
        military = (6 + base + materialBonus + workshopsCount() + watchtowersCount() + barracks * 2 + tierBonus + aggression * 0.08f)
            .roundToInt().coerceAtLeast(1)
        // Defense adds 2 per house and tower, 1 per temple, plus small shares of faith and fear,
        // with 1 as the floor.
        defense = (8 + housesCount() * 2 + watchtowersCount() * 2 + templesCount() + faith * 0.04f + fear * 0.03f)
            .roundToInt().coerceAtLeast(1)
    }

    /**
     * Each tick closes a small share of the gap to an anchor: fear 45 moves to 45 + (25 - 45) *
     * 0.006 = 44.88; the faith anchor rises 0.8 per temple and 4 for a capital.
     */
    private fun driftEmotions() {
        val faithAnchor = 50f + templesCount() * 0.8f + if (capitalValue) 4f else 0f
        faith += (faithAnchor - faith) * 0.005f
        fear += (25f - fear) * 0.006f
        satisfaction += (55f - satisfaction) * 0.005f
        aggression += (20f - aggression) * 0.004f
    }

    /**
     * Checked in order, so benevolence beats destructiveness and hostility needs aggression above
     * 65 only when neither holds.
     */
    private fun godPerception(): String {
        return when {
            faith > fear + 15f && satisfaction > 45f -> "Wohlwollend"
            fear > faith + 12f -> "Zerstoererisch"
            aggression > 65f -> "Feindselig"
            else -> "Unberechenbar"
        }
    }

    /**
     * The low three bytes of the name's hash set red, green and blue within fixed bands, about
     * 0.35 to 0.75, 0.30 to 0.75 and 0.28 to 0.73.
     */
    private fun factionColorFromName(name: String): Color {
        val seed = name.hashCode()
        val r = 0.35f + ((seed and 0xFF) / 255f) * 0.40f
        val g = 0.30f + (((seed shr 8) and 0xFF) / 255f) * 0.45f
        val b = 0.28f + (((seed shr 16) and 0xFF) / 255f) * 0.45f
        return Color(r.coerceIn(0f, 1f), g.coerceIn(0f, 1f), b.coerceIn(0f, 1f), 1f)
    }

    private fun housesRequired(target: SettlementTier): Int = when (target) {
        SettlementTier.CAMP -> 0
        SettlementTier.HAMLET -> 2
        SettlementTier.VILLAGE -> 3
        SettlementTier.TOWN -> 6
        SettlementTier.CITY, SettlementTier.CAPITAL -> 10
        SettlementTier.METROPOLIS -> 14
    }

    /**
     * A tier is reached when both its minimum population and its house count are met.
     */
    private fun reaches(target: SettlementTier, houses: Int): Boolean =
        population >= target.minPopulation() && houses >= housesRequired(target)

    /**
     * Metropolis is tested before capital status, so a capital large enough becomes a metropolis;
     * otherwise capital status overrides city and below. Hamlet needs only 2 houses, no population
     * minimum.
     */
    private fun refreshSettlementTier() {
        val houses = housesCount()
        tier = when {
            reaches(SettlementTier.METROPOLIS, houses) -> SettlementTier.METROPOLIS
            capitalValue -> SettlementTier.CAPITAL
            reaches(SettlementTier.CITY, houses) -> SettlementTier.CITY
            reaches(SettlementTier.TOWN, houses) -> SettlementTier.TOWN
            reaches(SettlementTier.VILLAGE, houses) -> SettlementTier.VILLAGE
            houses >= housesRequired(SettlementTier.HAMLET) -> SettlementTier.HAMLET
            else -> SettlementTier.CAMP
        }
    }

    /**
     * 0.823 becomes "82%".
     */
    private fun percent(value: Float): String = "${(value * 100f).roundToInt()}%"

    /**
     * A birth needs at least one fertile woman and one fertile man of this village; parents are
     * drawn at random, both get the birth cooldown, and the child spawns within 2 tiles, clamped
     * to the map.
     */
    private fun attemptFamilyGrowth(context: SimulationContext) {
        val adults = context.entityManager().byType(HumanEntity::class.java)
            .filter { it.alive() && it.matchesVillage(id()) && it.canReproduce(context.tickClock().tick()) }
        val mothers = adults.filter { it.sexValue() == PersonSex.FEMALE }
        val fathers = adults.filter { it.sexValue() == PersonSex.MALE }
        if (mothers.isEmpty() || fathers.isEmpty()) return
        // The extra food and water are taken on top of the checks made in attemptGrowth.
        storage.consume(ResourceType.FOOD, 3)
        storage.consume(ResourceType.WATER, 2)

        val mother = mothers[context.random().nextInt(mothers.size)]
        val father = fathers[context.random().nextInt(fathers.size)]
        // Together with the adjustments below a birth adds 2.0 faith and 4.5 satisfaction in all.
        onCitizenBorn()
        val cooldown = PopulationBalanceConfig.humanBirthCooldownTicks(context.clientSettings())
        mother.recordChildBirth(father.id(), context.tickClock().tick(), cooldown)
        father.recordChildBirth(mother.id(), context.tickClock().tick(), cooldown)

        val childId = "human-${UUID.randomUUID()}"
        val hx = (x() + context.random().nextInt(5) - 2).coerceIn(0f, context.world().width() - 1f)
        val hy = (y() + context.random().nextInt(5) - 2).coerceIn(0f, context.world().height() - 1f)
        // Traits are seeded from the child id's hash, the second trait with a different seed so
        // both inherit independently.
        val childTraitA = PersonTrait.inherit(childId.hashCode(), mother.primaryTrait(), father.primaryTrait())
        val childTraitB = PersonTrait.inherit(childId.hashCode() * 31 + 13, mother.secondaryTrait(), father.secondaryTrait())
        val childName = if (context.random().nextBoolean()) "Kind von ${mother.name()}" else "Kind von ${father.name()}"
        context.entityManager().add(
            HumanEntity(
                childId,
                childName,
                hx,
                hy,
                id(),
                0,
                PersonSex.fromSeed(childId.hashCode()),
                childTraitA,
                childTraitB,
                mother.id(),
                father.id()
            )
        )
        adjustFaith(0.8f)
        adjustSatisfaction(2.5f)
        context.messageLog().add("Geburt in ${name()}: $childName", 180)
    }

    /**
     * One analyzer, planner and validator serve every village.
     */
    private companion object {
        val analyzer = SettlementNeedsAnalyzer()
        val planner = BuildingPlanner()
        val validator = BuildSlotAccessValidator()

        /**
         * Tiles between neighbouring slots; hasOccupiedNeighbor and hasRoadAnchorNeighbor multiply
         * radii by it.
         */
        const val SLOT_SPACING = 2
        const val SLOT_RINGS = 4
        const val CLAIM_TTL_TICKS = 36
        const val FIRST_PLAN_DELAY_TICKS = 30
        const val PLAN_RETRY_TICKS = 90
        /**
         * Ticks without progress before a project is cancelled.
         */
        const val STALLED_PROJECT_CANCEL_TICKS = 1800
        const val KINGDOM_SYNC_INTERVAL_TICKS = 20
        const val LAYOUT_REFRESH_INTERVAL_TICKS = 60
        const val DECAY_INTERVAL_TICKS = 120
        const val BASE_DECAY = 0.004f
        /**
         * Below this a building needs repair and cannot be an upgrade candidate.
         */
        const val REPAIR_NEED_THRESHOLD = 0.82f
        /**
         * Share of required labour at which site preparation counts as done.
         */
        const val SITE_PREPARATION_SHARE = 0.25f
        const val HOUSING_PER_HOUSE = 5
        const val HOUSING_PER_LEVEL = 2
        /**
         * Buildings each power-plant level supplies for electricity coverage.
         */
        const val BUILDINGS_POWERED_PER_PLANT_LEVEL = 6

        /** Zone of each slot around a ring, repeated: houses and the centre inside, fields and towers outside. */
        val RING_ZONES: List<List<ZoneType>> = listOf(
            listOf(ZoneType.RESIDENTIAL, ZoneType.RESIDENTIAL, ZoneType.CIVIC, ZoneType.RESIDENTIAL, ZoneType.RESIDENTIAL, ZoneType.RESIDENTIAL, ZoneType.STORAGE, ZoneType.RESIDENTIAL),
            listOf(ZoneType.RESIDENTIAL, ZoneType.INDUSTRY, ZoneType.RESIDENTIAL, ZoneType.CIVIC, ZoneType.RESIDENTIAL, ZoneType.STORAGE, ZoneType.RESIDENTIAL, ZoneType.DEFENSE),
            listOf(ZoneType.FOOD, ZoneType.RESIDENTIAL, ZoneType.FOOD, ZoneType.INDUSTRY, ZoneType.FOOD, ZoneType.DEFENSE),
            listOf(ZoneType.FOOD, ZoneType.FOOD, ZoneType.DEFENSE, ZoneType.FOOD, ZoneType.INDUSTRY, ZoneType.FOOD, ZoneType.FOOD, ZoneType.CIVIC)
        )
    }
}
