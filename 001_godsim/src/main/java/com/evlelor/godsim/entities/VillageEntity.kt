package com.evlelor.godsim.entities

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.config.PopulationBalanceConfig
import com.evlelor.godsim.config.SurvivalBalanceConfig
import com.evlelor.godsim.entity.BaseEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.entity.EntityKind
import com.evlelor.godsim.entity.SelectionInfo
import com.evlelor.godsim.kingdom.SettlementTier
import com.evlelor.godsim.resources.ResourceStorage
import com.evlelor.godsim.resources.ResourceType
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileRegistry
import com.evlelor.godsim.tiles.TileType
import com.evlelor.godsim.worldlaw.WorldLaw
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

class VillageEntity(
    id: String,
    name: String,
    x: Float,
    y: Float,
    val faction: String
) : BaseEntity(id, EntityKind.VILLAGE, name, x, y), Damageable {

    private val storage = ResourceStorage()
    private val factionColor = factionColorFromName(faction)
    private val textureTint = Color(1f, 1f, 1f, 1f).lerp(factionColor.cpy(), 0.28f)

    var population: Int = 5
        private set

    private var houses = 2
    private var farms = 1
    private var workshops = 0
    private var temples = 0
    private var watchtowers = 0

    private var military = 12
    private var defense = 14
    private var faith = 48f
    private var fear = 18f
    private var satisfaction = 55f
    private var aggression = 22f
    private var healthPoints = 340f
    private var kingdomIdValue = ""
    private var kingdomNameValue = "Freie Siedlung"
    private var cultureValue = "Wanderkultur"
    private var capitalValue = false
    private var tier = SettlementTier.HAMLET

    private var buildTick = 0
    private var raidRecoveryTicks = 0
    private var births = 0

    init {
        storage.add(ResourceType.FOOD, 34)
        storage.add(ResourceType.WATER, 30)
        storage.add(ResourceType.WOOD, 20)
        storage.add(ResourceType.STONE, 16)
        refreshSettlementTier()
    }

    override fun tick(context: SimulationContext) {
        val laws = context.worldLawRegistry()
        if (ageTicks() % 30 == 0) {
            gatherFromTerritory(context)
        }
        if (ageTicks() % 50 == 0 && laws.enabled(WorldLaw.HUNGER)) {
            consumePopulationNeeds(context)
        }
        if (ageTicks() % 120 == 0) {
            attemptGrowth(context)
        }
        if (buildTick-- <= 0) {
            buildTick = 210 + context.random().nextInt(160)
            growSettlementFootprint(context)
            tryBuildHouse()
        }
        if (ageTicks() % 75 == 0) {
            updateMilitary()
        }
        if (raidRecoveryTicks > 0) {
            raidRecoveryTicks--
        }
        driftEmotions()
        if (healthPoints <= 0f || population <= 0) {
            kill()
            context.world().cell(tileX(), tileY())?.setTileType(TileType.RUIN)
        }
    }

    override fun renderColor(): Color = factionColor

    override fun renderRadius(): Float = 0.46f

    override fun textureId(): String {
        return when {
            capitalValue -> "village_capital"
            tier == SettlementTier.CITY -> "village_city"
            tier == SettlementTier.TOWN -> "village_town"
            tier == SettlementTier.HAMLET -> "village_hamlet"
            else -> "village"
        }
    }

    override fun textureTint(): Color = textureTint

    override fun spriteWidthTiles(): Float = tier.spriteScale().coerceAtLeast(1f)

    override fun spriteHeightTiles(): Float = tier.spriteScale().coerceAtLeast(1f)

    override fun spriteOffsetXTiles(): Float = -(spriteWidthTiles() - 1f) * 0.5f

    override fun spriteOffsetYTiles(): Float = -(spriteHeightTiles() - 1f) * 0.45f

    override fun selectionPaddingTiles(): Float = 0.03f

    override fun selectionInfo(): SelectionInfo {
        return SelectionInfo(name())
            .addLine("Typ", "Siedlung (${tier.name})")
            .addLine("Fraktion", faction)
            .addLine("Reich", kingdomNameValue)
            .addLine("Kultur", cultureValue)
            .addLine("Hauptstadt", capitalValue.toString())
            .addLine("Bevoelkerung", population.toString())
            .addLine("Geburten", births.toString())
            .addLine("Haeuser", houses.toString())
            .addLine("Felder", farms.toString())
            .addLine("Werkstaetten", workshops.toString())
            .addLine("Tempel", temples.toString())
            .addLine("Wachtuerme", watchtowers.toString())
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
            .addLine("Wohnraum", householdCapacity().toString())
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

    fun housesCount(): Int = houses

    fun farmsCount(): Int = farms

    fun workshopsCount(): Int = workshops

    fun templesCount(): Int = temples

    fun watchtowersCount(): Int = watchtowers

    fun territoryInfluenceValue(): Float {
        val buildings = houses * 0.45f + farms * 0.28f + watchtowers * 0.65f
        val powerHabitation = military * 0.05f + defense * 0.06f
        val base = tier.territoryInfluence() + buildings + powerHabitation
        val capitalBonus = if (capitalValue) 4.5f else 0f
        val scarcityPenalty = (1f - resourceScarcity() * 0.32f).coerceIn(0.55f, 1f)
        return ((base + capitalBonus) * scarcityPenalty).coerceAtLeast(1f)
    }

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

    fun resourceScarcity(): Float {
        val foodNeed = population * 2
        val waterNeed = population * 2
        val foodScarcity = (foodNeed - storage.get(ResourceType.FOOD)).coerceAtLeast(0) / (foodNeed + 1f)
        val waterScarcity = (waterNeed - storage.get(ResourceType.WATER)).coerceAtLeast(0) / (waterNeed + 1f)
        return ((foodScarcity + waterScarcity) * 0.5f).coerceIn(0f, 1f)
    }

    fun canRaid(): Boolean = raidRecoveryTicks <= 0 && population > 2

    fun afterRaid() {
        raidRecoveryTicks = 260
    }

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

    fun onCitizenBorn() {
        population++
        births++
        adjustFaith(1.2f)
        adjustSatisfaction(2f)
        refreshSettlementTier()
    }

    fun onCitizenDeath() {
        population = max(0, population - 1)
        adjustFear(4f)
        adjustSatisfaction(-3.5f)
        refreshSettlementTier()
    }

    override fun health(): Float = healthPoints

    override fun maxHealth(): Float = 340f

    override fun applyDamage(amount: Float) {
        if (amount <= 0f) return
        healthPoints = (healthPoints - amount).coerceAtLeast(0f)
        adjustFear(amount * 0.08f)
        if (healthPoints <= 0f) kill()
    }

    override fun heal(amount: Float) {
        if (amount <= 0f) return
        healthPoints = (healthPoints + amount).coerceAtMost(maxHealth())
        adjustSatisfaction(amount * 0.03f)
    }

    private fun gatherFromTerritory(context: SimulationContext) {
        val radius = 6
        context.world().forEachInRadius(tileX(), tileY(), radius) { _, _, cell ->
            val yield = TileRegistry.get(cell.tileType()).foodYield()
            when (cell.tileType()) {
                TileType.FOREST -> if (context.random().nextFloat() < 0.17f + workshops * 0.012f) storage.add(ResourceType.WOOD, 1)
                TileType.MOUNTAIN -> if (context.random().nextFloat() < 0.1f + workshops * 0.009f) storage.add(ResourceType.STONE, 1)
                TileType.GRASS, TileType.SOIL, TileType.SWAMP -> {
                    if (context.random().nextFloat() < 0.10f + yield * 0.035f + farms * 0.012f) {
                        storage.add(ResourceType.FOOD, 1)
                    }
                }
                TileType.WATER, TileType.SHALLOW_WATER -> if (context.random().nextFloat() < 0.13f + farms * 0.008f) storage.add(ResourceType.WATER, 1)
                TileType.SNOW -> if (context.random().nextFloat() < 0.04f) storage.add(ResourceType.WATER, 1)
                else -> Unit
            }
        }
    }

    private fun consumePopulationNeeds(context: SimulationContext) {
        val foodNeed = max(1, (population * 0.62f).roundToInt())
        val waterNeed = max(1, (population * 0.68f).roundToInt())
        val hasFood = storage.consume(ResourceType.FOOD, foodNeed)
        val hasWater = storage.consume(ResourceType.WATER, waterNeed)
        if (hasFood && hasWater) {
            adjustSatisfaction(2.8f)
            adjustFaith(0.8f)
            heal(0.9f)
        } else {
            adjustSatisfaction(-6f)
            adjustFear(5f)
            applyDamage(SurvivalBalanceConfig.villageScarcityDamage(context.clientSettings()))
        }
    }

    private fun attemptGrowth(context: SimulationContext) {
        if (population <= 0) return
        if (!context.worldLawRegistry().enabled(WorldLaw.REPRODUCTION)) return
        val capacity = householdCapacity()
        val enoughFood = storage.get(ResourceType.FOOD) > population * 3
        val enoughWater = storage.get(ResourceType.WATER) > population * 2
        val safe = fear < 58f && raidRecoveryTicks < 140
        val reproductionChance = PopulationBalanceConfig.humanReproductionChance(context.clientSettings()) *
            (1f - resourceScarcity() * 0.65f) *
            (satisfaction / 100f).coerceIn(0.45f, 1f) *
            if (safe) 1f else 0.45f
        if (population < capacity &&
            enoughFood &&
            enoughWater &&
            safe &&
            satisfaction > 42f &&
            context.random().nextFloat() < reproductionChance
        ) {
            storage.consume(ResourceType.FOOD, 3)
            storage.consume(ResourceType.WATER, 2)
            attemptFamilyGrowth(context)
        }
        if (context.random().nextFloat() < 0.14f && storage.get(ResourceType.FOOD) > population * 2) {
            storage.add(ResourceType.FOOD, farms.coerceAtLeast(1))
        }
    }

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

    private fun tryBuildHouse() {
        val hasWood = storage.get(ResourceType.WOOD) >= 8
        val hasStone = storage.get(ResourceType.STONE) >= 5
        if (!hasWood || !hasStone) return
        storage.consume(ResourceType.WOOD, 8)
        storage.consume(ResourceType.STONE, 5)
        when {
            farms < houses / 2 && storage.get(ResourceType.FOOD) < population * 4 -> {
                farms++
                adjustSatisfaction(1.8f)
            }
            watchtowers < houses / 4 && aggression > 45f -> {
                watchtowers++
                defense += 2
                military += 1
            }
            temples < houses / 5 && faith > 55f -> {
                temples++
                adjustFaith(1.5f)
                adjustSatisfaction(1f)
            }
            workshops < houses / 4 -> {
                workshops++
                military += 1
            }
            else -> {
                houses++
                defense += 1
                military += 1
                adjustSatisfaction(3f)
            }
        }
        refreshSettlementTier()
    }

    private fun updateMilitary() {
        val base = (population * 0.45f).roundToInt()
        val materialBonus = ((storage.get(ResourceType.WOOD) + storage.get(ResourceType.STONE)) / 18).coerceAtMost(18)
        val tierBonus = tier.level() * 2 + if (capitalValue) 3 else 0
        military = (6 + base + materialBonus + workshops + watchtowers + tierBonus + aggression * 0.08f).roundToInt().coerceAtLeast(1)
        defense = (8 + houses * 2 + watchtowers * 2 + temples + faith * 0.04f + fear * 0.03f).roundToInt().coerceAtLeast(1)
    }

    private fun driftEmotions() {
        val faithAnchor = 50f + temples * 0.8f + if (capitalValue) 4f else 0f
        faith += (faithAnchor - faith) * 0.005f
        fear += (25f - fear) * 0.006f
        satisfaction += (55f - satisfaction) * 0.005f
        aggression += (20f - aggression) * 0.004f
    }

    private fun godPerception(): String {
        return when {
            faith > fear + 15f && satisfaction > 45f -> "Wohlwollend"
            fear > faith + 12f -> "Zerstoererisch"
            aggression > 65f -> "Feindselig"
            else -> "Unberechenbar"
        }
    }

    private fun factionColorFromName(name: String): Color {
        val seed = name.hashCode()
        val r = 0.35f + ((seed and 0xFF) / 255f) * 0.40f
        val g = 0.30f + (((seed shr 8) and 0xFF) / 255f) * 0.45f
        val b = 0.28f + (((seed shr 16) and 0xFF) / 255f) * 0.45f
        return Color(r.coerceIn(0f, 1f), g.coerceIn(0f, 1f), b.coerceIn(0f, 1f), 1f)
    }

    private fun refreshSettlementTier() {
        tier = when {
            capitalValue -> SettlementTier.CAPITAL
            population >= SettlementTier.CITY.minPopulation() && houses >= 10 -> SettlementTier.CITY
            population >= SettlementTier.TOWN.minPopulation() && houses >= 6 -> SettlementTier.TOWN
            population >= SettlementTier.VILLAGE.minPopulation() && houses >= 3 -> SettlementTier.VILLAGE
            else -> SettlementTier.HAMLET
        }
    }

    private fun householdCapacity(): Int = houses * 5 + farms * 2 + if (capitalValue) 5 else 0

    private fun attemptFamilyGrowth(context: SimulationContext) {
        val adults = context.entityManager().byType(HumanEntity::class.java)
            .filter { it.alive() && it.matchesVillage(id()) && it.canReproduce(context.tickClock().tick()) }
        val mothers = adults.filter { it.sexValue() == PersonSex.FEMALE }
        val fathers = adults.filter { it.sexValue() == PersonSex.MALE }
        if (mothers.isEmpty() || fathers.isEmpty()) return

        val mother = mothers[context.random().nextInt(mothers.size)]
        val father = fathers[context.random().nextInt(fathers.size)]
        onCitizenBorn()
        val cooldown = PopulationBalanceConfig.humanBirthCooldownTicks(context.clientSettings())
        mother.recordChildBirth(father.id(), context.tickClock().tick(), cooldown)
        father.recordChildBirth(mother.id(), context.tickClock().tick(), cooldown)

        val childId = "human-${UUID.randomUUID()}"
        val hx = (x() + context.random().nextInt(5) - 2).coerceIn(0f, context.world().width() - 1f)
        val hy = (y() + context.random().nextInt(5) - 2).coerceIn(0f, context.world().height() - 1f)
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
}
