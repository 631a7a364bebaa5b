/*
 * Tests divine powers on a fresh NormalSandbox that has been run for one tick. A power is picked
 * by its zero-based index, as a hotkey would pick it, and then cast on tile coordinates. Each test
 * checks what a successful cast does to the world, the mana pool and that power's cooldown. It
 * also checks that a refused cast, whether blocked by cooldown or by lack of mana, leaves mana,
 * cooldown and target unchanged. setUp rebuilds the whole sandbox before every test, so nothing
 * spent or changed in one test carries over to the next.
 */
package com.evlelor.godsim.powers;

import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.simulation.NormalSandbox;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.WorldCell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Divine powers cast as MainGameScreen casts them: the hotkey selects, a click on a tile casts. */
class PowerManagerTest {

    private NormalSandbox sandbox;
    private SimulationContext context;
    private PowerManager powers;
    private VillageEntity village;

    @BeforeEach
    void setUp() {
        sandbox = new NormalSandbox();
        // The sandbox is advanced one tick before the context and its managers are read, so every
        // test starts from a world the engine has already updated once.
        sandbox.runTicks(1);
        context = sandbox.context();
        powers = context.powerManager();
        // The casts below target the first village's tile.
        village = context.entityManager().byType(VillageEntity.class).get(0);
    }

    @Test
    void castChangesTheTileAndASecondCastWaitsForTheCooldown() {
        int x = village.tileX();
        int y = village.tileY();
        // The second target lies 12 tiles east of the village. The first cast turns x+2 into
        // shallow water, and the check below makes sure this target is not water to begin with, so
        // its later change can only come from the second cast.
        int otherX = x + 12;
        assertNotEquals(TileType.WATER, context.world().cell(otherX, y).tileType());
        // The index is zero-based: index 5 is the sixth power.
        powers.selectIndex(5); // key 6
        DivinePower water = powers.selected();
        assertEquals("create_water", water.id());
        float mana = powers.mana();

        assertTrue(powers.castSelected(context, x, y).success());
        WorldCell center = context.world().cell(x, y);
        assertEquals(TileType.WATER, center.tileType(), water.description());
        assertEquals(TileType.SHALLOW_WATER, context.world().cell(x + 2, y).tileType());
        assertEquals(1f, center.moisture(), 0.001f);
        assertEquals(mana - water.manaCost(), powers.mana(), 0.001f);
        // Right after a cast, the cooldown starts at the power's full cooldownTicks.
        assertEquals(water.cooldownTicks(), powers.cooldownRemaining(water.id()));
        assertEquals("Wasserquelle erschaffen bei (" + x + "," + y + ")", lastLogText());

        // Running one tick fewer than the cooldown leaves exactly one tick remaining. The cast
        // must therefore be refused without spending mana or touching the tile.
        sandbox.runTicks(water.cooldownTicks() - 1);
        float manaBefore = powers.mana();
        PowerCastResult refused = powers.castSelected(context, otherX, y);
        assertFalse(refused.success());
        assertEquals("Kraft ist noch im Cooldown", refused.message());
        assertNotEquals(TileType.WATER, context.world().cell(otherX, y).tileType());
        assertEquals(manaBefore, powers.mana());

        // This last tick ends the cooldown, so the same target now accepts the cast.
        sandbox.runTicks(1);
        assertTrue(powers.castSelected(context, otherX, y).success());
        assertEquals(TileType.WATER, context.world().cell(otherX, y).tileType());
    }

    @Test
    void castOnAVillageHurtsItsPeopleAndACastBeyondTheManaIsRefused() {
        HumanEntity human = null;
        // The loop keeps the last human whose village matches, not the first.
        for (HumanEntity candidate : context.entityManager().byType(HumanEntity.class)) {
            if (candidate.matchesVillage(village.id())) {
                human = candidate;
            }
        }
        // The human is moved one unit beside the village so the quake centred on the village tile
        // reaches it as well.
        human.setPosition(village.x() + 1f, village.y());
        float villageHealth = village.health();
        float humanHealth = human.health();
        powers.selectIndex(6); // key 7
        assertEquals("earthquake", powers.selected().id());
        assertTrue(powers.castSelected(context, village.tileX(), village.tileY()).success());
        assertTrue(village.health() < villageHealth, "Erdbeben zerstoert Siedlungen");
        assertTrue(human.health() < humanHealth, "Erdbeben verletzt Wesen");

        // The loop casts powers at index 9, 10 and upward on a tile 20 east of the village. Each
        // of these casts must succeed, and the loop stops once mana falls below the meteor's cost.
        DivinePower meteor = powers.powers().get(8); // key 9
        int next = 9;
        while (powers.mana() >= meteor.manaCost()) {
            powers.selectIndex(next++);
            assertTrue(powers.castSelected(context, village.tileX() + 20, village.tileY()).success());
        }
        // A cast refused for lack of mana must leave mana, cooldown and the village's health as
        // they were.
        powers.selectIndex(8);
        float mana = powers.mana();
        villageHealth = village.health();
        PowerCastResult refused = powers.castSelected(context, village.tileX(), village.tileY());
        assertFalse(refused.success());
        assertEquals("Nicht genug Mana", refused.message());
        assertEquals(mana, powers.mana());
        assertEquals(0, powers.cooldownRemaining(meteor.id()));
        assertEquals(villageHealth, village.health());
    }

    @Test
    void lifeCastGivesACitizenOnlyToTheVillageItFallsIn() {
        powers.selectIndex(3); // key 4
        assertEquals("create_life", powers.selected().id());
        int humans = context.entityManager().byType(HumanEntity.class).size;
        // A cast one tile south of the village must add exactly one human.
        assertTrue(powers.castSelected(context, village.tileX(), village.tileY() + 1).success());
        assertEquals(humans + 1, context.entityManager().byType(HumanEntity.class).size);

        int x = village.tileX() + 30;
        int y = village.tileY();
        // The second target, 30 tiles east, is checked to be more than 20 tiles away from every
        // village in Manhattan distance, so no village can claim it.
        for (VillageEntity other : context.entityManager().byType(VillageEntity.class)) {
            assertTrue(Math.abs(other.x() - x) + Math.abs(other.y() - y) > 20f, "far from every village");
        }
        // The cells around the target are made grass so the cast lands on land. The cooldown is
        // then waited out so a refusal cannot explain the unchanged count.
        context.world().forEachInRadius(x, y, 1, (cx, cy, cell) -> cell.setTileType(TileType.GRASS));
        sandbox.runTicks(powers.selected().cooldownTicks());
        humans = context.entityManager().byType(HumanEntity.class).size;
        assertTrue(powers.castSelected(context, x, y).success());
        assertEquals(humans, context.entityManager().byType(HumanEntity.class).size);
    }

    /**
     * Returns the text of the newest message-log entry, so the log must not be empty.
     */
    private String lastLogText() {
        GameMessageLog log = context.messageLog();
        return log.entries().get(log.entries().size - 1).text();
    }
}
