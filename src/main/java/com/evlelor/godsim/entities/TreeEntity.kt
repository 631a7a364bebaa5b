/*
 * Models a tree that reacts each tick to the cell it stands on. If the cell's fire is above 0.2,
 * the tree loses health. At zero health it dies and the tile turns burnt. Otherwise, fertile and
 * moist soil can raise its growth stage up to 4, and trees at stage 3 or higher occasionally try
 * to seed nearby tiles. The growth stage drives the tree's colour, radius, texture and sprite
 * size, while health is also changed through the damage and heal methods.
 */
package com.evlelor.godsim.entities

import com.badlogic.gdx.graphics.Color
import com.evlelor.godsim.entity.BaseEntity
import com.evlelor.godsim.entity.Damageable
import com.evlelor.godsim.entity.EntityKind
import com.evlelor.godsim.entity.SelectionInfo
import com.evlelor.godsim.simulation.SimulationContext
import com.evlelor.godsim.tiles.TileRegistry
import com.evlelor.godsim.tiles.TileType

class TreeEntity(id: String, name: String, x: Float, y: Float) : BaseEntity(id, EntityKind.TREE, name, x, y), Damageable {
    private var growthStage: Int = 1
    private var health: Float = 100f

    override fun tick(context: SimulationContext) {
        val cell = context.world().cell(tileX(), tileY()) ?: return
        if (cell.fire() > 0.2f) {
            // Damage scales with fire: a cell at fire 1.0 takes 6.5 per tick, so a full-health
            // tree dies on the 16th tick. This path does not clamp health at zero.
            health -= cell.fire() * 6.5f
            if (health <= 0f) {
                kill()
                cell.setTileType(TileType.BURNT)
                return
            }
        } else {
            // Growth needs the fertility and moisture sum to exceed 0.95, and then succeeds on
            // only 1.8% of ticks.
            if (cell.fertility() + cell.moisture() > 0.95f && growthStage < 4 && context.random().nextFloat() < 0.018f) {
                growthStage += 1
            }
            // Seeding is tried only on ticks where the age is a multiple of 140, with a 9% chance
            // each time.
            if (growthStage >= 3 && ageTicks() % 140 == 0 && context.random().nextFloat() < 0.09f) {
                spreadSapling(context)
            }
        }
    }

    override fun renderColor(): Color = when (growthStage) {
        1 -> Color(0.25f, 0.63f, 0.22f, 1f)
        2 -> Color(0.18f, 0.55f, 0.19f, 1f)
        3 -> Color(0.13f, 0.47f, 0.15f, 1f)
        else -> Color(0.1f, 0.40f, 0.12f, 1f)
    }

    /**
     * Radius grows from 0.23 at stage 1 to 0.38 at stage 4.
     */
    override fun renderRadius(): Float = 0.18f + growthStage * 0.05f

    override fun textureId(): String = "tree_" + growthStage.coerceIn(1, 4)

    override fun spriteWidthTiles(): Float = 0.78f + growthStage * 0.12f

    override fun spriteHeightTiles(): Float = 0.92f + growthStage * 0.16f

    /**
     * Centers the sprite on the tile; at stage 4 the width is 1.26, giving an offset of -0.13.
     */
    override fun spriteOffsetXTiles(): Float = (1f - spriteWidthTiles()) * 0.5f

    override fun spriteOffsetYTiles(): Float = 0.02f

    override fun selectionPaddingTiles(): Float = 0.04f

    override fun selectionInfo(): SelectionInfo = SelectionInfo(name())
        .addLine("Typ", "Baum")
        .addLine("Wachstum", growthStage.toString())
        .addLine("Gesundheit", health.toInt().toString())

    override fun health(): Float = health

    override fun maxHealth(): Float = 100f

    override fun applyDamage(amount: Float) {
        if (amount <= 0f) return
        // Clamps at zero, so health stays between 0 and maxHealth.
        health = (health - amount).coerceAtLeast(0f)
        if (health <= 0f) {
            kill()
        }
    }

    override fun heal(amount: Float) {
        if (amount <= 0f) return
        health = (health + amount).coerceAtMost(maxHealth())
    }

    // Tries to plant a new tree on a random free, fertile tile within 3 tiles.
    private fun spreadSapling(context: SimulationContext) {
        // Offsets range from -3 to 3 on each axis, and both can be zero.
        val offsetX = context.random().nextInt(7) - 3
        val offsetY = context.random().nextInt(7) - 3
        val x = tileX() + offsetX
        val y = tileY() + offsetY
        if (!context.world().inBounds(x, y)) return
        val cell = context.world().cell(x, y) ?: return
        val definition = TileRegistry.get(cell.tileType())
        if (!definition.growthPossible()) return
        if (context.entityManager().entityAtTile(x, y) != null) return
        // Even on a suitable tile, planting succeeds only 55% of the time.
        if (context.random().nextFloat() < 0.55f) {
            // The id combines the current nanosecond time with a random number from 0 to 998.
            val id = "tree-" + System.nanoTime() + "-" + context.random().nextInt(999)
            context.entityManager().add(TreeEntity(id, "Baum", x.toFloat(), y.toFloat()))
            if (cell.tileType() == TileType.GRASS && context.random().nextFloat() < 0.30f) {
                cell.setTileType(TileType.FOREST)
            }
        }
    }
}
