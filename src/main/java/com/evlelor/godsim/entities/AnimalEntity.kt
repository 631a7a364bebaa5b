/*
 * Simulates one wild animal per instance. Each tick raises hunger, lets grazing or water feed it,
 * applies fire and stranding damage, and drives hunting, movement, healing, breeding and death
 * from those values. The species string sets two flags: predator for "Wolf" and aquatic for
 * "Fisch". These flags pick between the behaviour branches in tick, move and reproduce, and every
 * other species takes the plain prey path. Hunger and both cooldowns change only inside tick and
 * its helpers. Health also changes through the public applyDamage and heal, which a predator's
 * hunt calls on its targets.
 */
package com.evlelor.godsim.entities

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.evlelor.godsim.config.PopulationBalanceConfig
import com.evlelor.godsim.config.SurvivalBalanceConfig
import com.evlelor.godsim.entity.BaseEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.entity.EntityKind
import com.evlelor.godsim.entity.SelectionInfo
import com.evlelor.godsim.simulation.AnimalPopulationManager
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileType

class AnimalEntity(
    id: String,
    name: String,
    x: Float,
    y: Float,
    private val species: String
) : BaseEntity(id, EntityKind.ANIMAL, name, x, y), Damageable {
    private val predator = "Wolf" == species
    private val aquatic = "Fisch" == species
    /**
     * Used only until the first tick, which replaces it with the configured base health plus the
     * same species bonus.
     */
    private var maxHealthValue: Float = 92f + speciesHealthBonus()
    private var healthPoints: Float = maxHealthValue
    private var hunger = 16f
    private var moveCooldown = 0
    /**
     * Seeded from the hash-based overload below; every later reset goes through the config-based
     * overload instead.
     */
    private var reproductionCooldown = reproductionCooldownBase()

    override fun tick(context: SimulationContext) {
        // Recomputed every tick so changed client settings take effect live; health itself is only
        // clamped to it when heal runs.
        maxHealthValue = SurvivalBalanceConfig.animalBaseHealth(context.clientSettings()) + speciesHealthBonus()
        // Starting at 16 with no food, prey passes the damage threshold of 124 after (124-16)/0.24
        // = 450 ticks, and a predator after about 285.
        hunger += if (predator) 0.38f else 0.24f
        val cell = context.world().cell(tileX(), tileY())
        if (cell != null) {
            // Only non-predators graze: aquatic ones on either water type, the rest on grass,
            // soil, forest or swamp, for a net drop of 1.36 per tick for prey.
            if (!predator && if (aquatic) cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER
                else cell.tileType() == TileType.GRASS || cell.tileType() == TileType.SOIL || cell.tileType() == TileType.FOREST || cell.tileType() == TileType.SWAMP) {
                hunger = (hunger - 1.6f).coerceAtLeast(0f)
            }
            // Fire below 0.3 is ignored; above it, the configured fire damage is scaled down to
            // 55% for animals.
            if (cell.fire() > 0.3f) {
                hunger += 0.8f
                applyDamage(SurvivalBalanceConfig.fireDamage(context.clientSettings(), cell.fire()) * 0.55f)
            }
            // A fish out of water pays 1 extra hunger and 0.8 damage every tick until move returns
            // it to water.
            if (aquatic && cell.tileType() != TileType.WATER && cell.tileType() != TileType.SHALLOW_WATER) {
                hunger += 1f
                applyDamage(0.8f)
            }
        }
        // Hunting runs only on ticks where ageTicks() is a multiple of 12, not on every tick.
        if (predator && ageTicks() % 12 == 0) {
            hunt(context)
        }
        // The check reads the value before decrementing, so a cooldown of C yields a move every
        // C+1 ticks: 13 to 24 ticks for predators, 11 to 22 for others.
        if (moveCooldown-- <= 0) {
            moveCooldown = if (predator) 12 + context.random().nextInt(12) else 10 + context.random().nextInt(12)
            move(context)
        }
        // Healing needs moderate hunger; at 0.28 per tick, a rabbit-sized gap of 20 HP takes about
        // 72 ticks.
        if (hunger < 54f && healthPoints < maxHealthValue) {
            heal(0.28f)
        }
        reproductionCooldown--
        if (reproductionCooldown <= 0 && hunger < 34f) {
            val modifier = AnimalPopulationManager.reproductionChanceModifier(context.world(), context.entityManager(), context.clientSettings(), species, tileX(), tileY())
            val chance = PopulationBalanceConfig.animalReproductionRate(predator, context.clientSettings())
            // A zero modifier blocks breeding outright; otherwise a rate of 0.1 with modifier 0.5
            // gives a 5% chance per attempt.
            if (modifier > 0f && context.random().nextFloat() < chance * modifier) {
                reproduce(context)
            }
            // Reset after every attempt, whether or not it succeeded, with 0 to 119 extra ticks of
            // jitter.
            reproductionCooldown = reproductionCooldownBase(context) + context.random().nextInt(120)
        }
        if (hunger > 124f) applyDamage(1.9f)
        // Hunger between 124 and 156 costs 1.9 HP per tick; beyond 156 the animal dies regardless
        // of health.
        if (healthPoints <= 0f || hunger > 156f) kill()
    }

    override fun renderColor(): Color = when {
        aquatic -> Color(0.42f, 0.72f, 0.95f, 1f)
        predator -> Color(0.62f, 0.39f, 0.31f, 1f)
        else -> Color(0.66f, 0.52f, 0.38f, 1f)
    }

    override fun textureTint(): Color = when (species) {
        "Hase" -> Color(0.97f, 0.92f, 0.88f, 1f)
        "Wolf" -> Color(0.84f, 0.87f, 0.92f, 1f)
        "Fisch" -> Color(0.76f, 0.95f, 1f, 1f)
        "Schaf" -> Color(1f, 1f, 1f, 1f)
        "Wildschwein" -> Color(0.76f, 0.58f, 0.48f, 1f)
        else -> Color(0.92f, 0.80f, 0.68f, 1f)
    }

    override fun renderRadius(): Float = 0.24f

    override fun spriteWidthTiles(): Float = if (predator) 0.95f else if (aquatic) 0.82f else 0.88f

    override fun spriteHeightTiles(): Float = if (predator) 0.95f else if (aquatic) 0.72f else 0.86f

    /**
     * Centres the sprite horizontally in its tile: a width of 0.88 gives an offset of 0.06.
     */
    override fun spriteOffsetXTiles(): Float = (1f - spriteWidthTiles()) * 0.5f

    override fun spriteOffsetYTiles(): Float = if (aquatic) 0.16f else 0.06f

    override fun selectionPaddingTiles(): Float = 0.06f

    /**
     * "Hirsch" and any unknown species share the deer texture, while textureTint has no "Hirsch"
     * case and gives it the fallback tint.
     */
    override fun textureId(): String = when (species) {
        "Hirsch" -> "animal_deer"
        "Hase" -> "animal_rabbit"
        "Wolf" -> "animal_wolf"
        "Fisch" -> "animal_fish"
        "Schaf" -> "animal_sheep"
        "Wildschwein" -> "animal_boar"
        else -> "animal_deer"
    }

    override fun selectionInfo(): SelectionInfo = SelectionInfo(name())
        .addLine("Typ", "Tier")
        .addLine("Art", species)
        .addLine("Temperament", if (predator) "Raubtier" else "Fluchttier")
        .addLine("Raubtier", predator.toString())
        .addLine("HP", healthPoints.toInt().toString())
        .addLine("Hunger", hunger.toInt().toString())
        .addLine("Reproduktion", reproductionCooldown.toString())

    fun speciesId(): String = species

    override fun health(): Float = healthPoints

    override fun maxHealth(): Float = maxHealthValue

    /**
     * Non-positive amounts are ignored, so this cannot raise health; reaching exactly 0 kills
     * immediately.
     */
    override fun applyDamage(amount: Float) {
        if (amount <= 0f) return
        healthPoints = (healthPoints - amount).coerceAtLeast(0f)
        if (healthPoints <= 0f) kill()
    }

    override fun heal(amount: Float) {
        if (amount <= 0f) return
        // Clamped to maxHealth(), so healing can never lift health above the value recomputed this
        // tick.
        healthPoints = (healthPoints + amount).coerceAtMost(maxHealth())
    }

    /**
     * Attacks at most one target per call: the first alive human, or the first alive non-predator
     * animal, in the order inRadius returns them. Other predators are never attacked.
     */
    private fun hunt(context: SimulationContext) {
        for (target in context.entityManager().inRadius(x(), y(), 1.8f)) {
            if (target is HumanEntity && target.alive()) {
                // Damage is uniform between the configured min and max, for example min 4, max 10
                // and a roll of 0.5 give 7.
                target.applyDamage(
                    SurvivalBalanceConfig.predatorAttackHumanMin(context.clientSettings())
                        + context.random().nextFloat() * (
                            SurvivalBalanceConfig.predatorAttackHumanMax(context.clientSettings())
                                - SurvivalBalanceConfig.predatorAttackHumanMin(context.clientSettings())
                            )
                )
                hunger = (hunger - 11f).coerceAtLeast(0f)
                return
            }
            if (target is AnimalEntity && !target.predator && target.alive()) {
                target.applyDamage(
                    SurvivalBalanceConfig.predatorAttackAnimalMin(context.clientSettings())
                        + context.random().nextFloat() * (
                            SurvivalBalanceConfig.predatorAttackAnimalMax(context.clientSettings())
                                - SurvivalBalanceConfig.predatorAttackAnimalMin(context.clientSettings())
                            )
                )
                hunger = (hunger - 9f).coerceAtLeast(0f)
                return
            }
        }
    }

    /**
     * Starts from a random step of -1..1 on each axis, which the hungry-prey and stranded-fish
     * scans below may override.
     */
    private fun move(context: SimulationContext) {
        var dx = context.random().nextInt(3) - 1
        var dy = context.random().nextInt(3) - 1
        val current = context.world().cell(tileX(), tileY())
        // Hungry prey steer towards the most nourishing neighbouring tile
        if (!predator && hunger > 52f) {
            var bestScore = Float.NEGATIVE_INFINITY
            for (ox in -1..1) {
                for (oy in -1..1) {
                    if (ox == 0 && oy == 0) continue
                    val nx = tileX() + ox
                    val ny = tileY() + oy
                    val neighbor = context.world().cell(nx, ny) ?: continue
                    val score = when (neighbor.tileType()) {
                        TileType.GRASS, TileType.SOIL -> 2.4f
                        TileType.FOREST -> 1.9f
                        TileType.SWAMP -> 1.2f
                        TileType.WATER, TileType.SHALLOW_WATER -> if (aquatic) 3.0f else -2.0f
                        else -> -1.5f
                    } + neighbor.fertility()
                    // The comparison is strict, so on ties the first neighbour in scan order wins.
                    // With fertility 0.5, grass scores 2.9, and it loses to forest with fertility
                    // 1.2, which scores 3.1.
                    if (score > bestScore) {
                        bestScore = score
                        dx = ox
                        dy = oy
                    }
                }
            }
        }
        // The scan keeps the last water neighbour found, so a stranded fish prefers offsets later
        // in the loop, such as (1, 1).
        if (aquatic && current != null && current.tileType() != TileType.WATER && current.tileType() != TileType.SHALLOW_WATER) {
            for (ox in -1..1) {
                for (oy in -1..1) {
                    val nx = tileX() + ox
                    val ny = tileY() + oy
                    val neighbor = context.world().cell(nx, ny) ?: continue
                    if (neighbor.tileType() == TileType.WATER || neighbor.tileType() == TileType.SHALLOW_WATER) {
                        dx = ox
                        dy = oy
                    }
                }
            }
        }
        // A zero step skips the move entirely, so the position stays unchanged this turn.
        if (dx == 0 && dy == 0) return
        val target = Vector2(x() + dx, y() + dy)
        if (aquatic) {
            // Floors the target coordinates to get the tile, matching how tile positions are
            // looked up elsewhere in this class.
            val cell = context.world().cell(kotlin.math.floor(target.x).toInt(), kotlin.math.floor(target.y).toInt())
            if (cell != null && (cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER)) {
                // Swimming sets the position directly and bypasses moveIfWalkable, since water
                // tiles are not what that walkability check is used for here.
                setPosition(target.x, target.y)
                return
            }
            // A fish in water stays in it; only a stranded one may flop across land
            if (current != null && (current.tileType() == TileType.WATER || current.tileType() == TileType.SHALLOW_WATER)) return
        }
        context.entityManager().moveIfWalkable(this, target, context)
    }

    private fun reproduce(context: SimulationContext) {
        val ox = context.random().nextInt(3) - 1
        val oy = context.random().nextInt(3) - 1
        // The offset may be (0, 0), so the young can spawn on the parent's tile; both coordinates
        // are clamped inside the world bounds.
        val nx = (x() + ox).coerceIn(0f, (context.world().width() - 1).toFloat())
        val ny = (y() + oy).coerceIn(0f, (context.world().height() - 1).toFloat())
        if (!AnimalPopulationManager.canSpawn(context.world(), context.entityManager(), context.clientSettings(), species, nx.toInt(), ny.toInt())) {
            return
        }
        val cell = context.world().cell(nx.toInt(), ny.toInt()) ?: return
        // Aquatic young need a water tile; all others need a walkable tile.
        val valid = if (aquatic) cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER else context.world().isWalkable(nx.toInt(), ny.toInt())
        if (valid) {
            // Uniqueness rests on nanoTime plus a 0 to 998 suffix, and the newborn's name is set
            // to the species string.
            val id = "animal-" + System.nanoTime() + "-" + context.random().nextInt(999)
            context.entityManager().add(AnimalEntity(id, species, nx, ny, species))
        }
    }

    private fun reproductionCooldownBase(context: SimulationContext): Int = PopulationBalanceConfig.reproductionCooldown(predator, species, context.clientSettings())

    private fun speciesHealthBonus(): Float = when (species) {
        "Hirsch" -> 8f
        "Hase" -> -12f
        "Wolf" -> 18f
        "Fisch" -> -8f
        "Schaf" -> 4f
        "Wildschwein" -> 10f
        else -> 0f
    }

    // Initial cooldown varies per species, derived from the species name's hash
    private fun reproductionCooldownBase(): Int {
        val speciesSeed = kotlin.math.abs(species.hashCode())
        // For a non-negative seed, predators start between 520 and 760 ticks and others between
        // 360 and 560.
        return if (predator) 520 + speciesSeed % 241 else 360 + speciesSeed % 201
    }
}
