/*
 * Builds a normal sandbox with a settled village, stocks its store, clears a grass patch of fire
 * and nearby wolves, and places one adult farmer there, all in a fresh setUp for each test. The
 * tests then either tick the sandbox and read the person's state, task, position and cause of
 * death, or call HumanAiController.decide directly. Passing an earlier HumanGoalMemory back into
 * decide lets a test see how a goal changes. The px and py fields keep the start tile, so
 * assertFleesFrom can compare distances before and after a tick.
 */
package com.evlelor.godsim.entities;

import com.evlelor.godsim.resources.ResourceType;
import com.evlelor.godsim.simulation.NormalSandbox;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.World;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** People decide what to do, in the sandbox the normal game runs: they flee danger towards home and work when well. */
class HumanAiControllerTest {

    private NormalSandbox sandbox;
    private World world;
    private VillageEntity village;
    private HumanEntity person;
    private int px;
    private int py;

    @BeforeEach
    void setUp() {
        sandbox = new NormalSandbox();
        sandbox.runTicks(1);
        world = sandbox.context().world();
        village = sandbox.settledVillage();
        // These stocks back the "fed and watered" condition that the recovery test depends on.
        village.storage().add(ResourceType.FOOD, 300);
        village.storage().add(ResourceType.WATER, 300);
        // A rested, fed adult farmer ("human-farmer" seeds the profession) on a meadow four tiles west of the village core
        px = village.tileX() - 4;
        py = village.tileY();
        // Grass within radius 3 of the start, cooled by 1, so fire that a test lights later is the
        // only fire near the person.
        world.forEachInRadius(px, py, 3, (x, y, cell) -> {
            cell.setTileType(TileType.GRASS);
            cell.coolDown(1f);
        });
        for (AnimalEntity animal : sandbox.context().entityManager().byType(AnimalEntity.class)) {
            // Manhattan distance below 30: a wolf 20 tiles east and 9 north (sum 29) is killed,
            // one 20 east and 10 north (sum 30) stays.
            if ("Wolf".equals(animal.speciesId()) && Math.abs(animal.x() - px) + Math.abs(animal.y() - py) < 30f) {
                animal.kill();
            }
        }
        person = new HumanEntity("human-farmer", "Siedler", px, py, village.id(), 30, PersonSex.FEMALE,
                PersonTrait.CURIOUS, PersonTrait.CURIOUS, null, null);
        sandbox.context().entityManager().add(person);
    }

    @Test
    void personNextToFireFleesHome() {
        // Lights radius 1 around the tile two west of the person, so the flames reach close to the
        // person.
        world.forEachInRadius(px - 2, py, 1, (x, y, cell) -> cell.ignite(1f));
        sandbox.runTicks(1);
        assertFleesFrom(px - 2, py);
        // The tile the person stands on after the tick must burn below 0.28, so the escape may not
        // cross the fire.
        assertTrue(world.cell(person.tileX(), person.tileY()).fire() < 0.28f, "not into the fire");
    }

    @Test
    void personNextToWolvesFleesHome() {
        // One wolf alone makes warriors defend; it takes two to make others flee
        for (int i = 0; i < 2; i++) {
            sandbox.context().entityManager().add(new AnimalEntity("animal-wolf-" + i, "Wolf", px - 2, py + i, "Wolf"));
        }
        sandbox.runTicks(1);
        // Both wolves stand two tiles west of the start, which is the danger point passed here.
        assertFleesFrom(px - 2, py);
    }

    @Test
    void restedFedPersonWorks() {
        // Called before any tick with null memory: even a plain work decision carries
        // avoidThreats.
        assertTrue(HumanAiController.INSTANCE.decide(person, sandbox.context(), village, null).getDecision().getAvoidThreats());
        boolean worked = false;
        // Up to 120 ticks, and every tick must stay in WORK; the loop ends early once the task
        // reads "Nahrung sammeln", and the assertion after it fails if it never did.
        for (int tick = 0; tick < 120 && !worked; tick++) {
            sandbox.runTicks(1);
            assertEquals(HumanActivityState.WORK, person.currentStateValue());
            worked = "Nahrung sammeln".equals(person.currentTaskValue());
        }
        assertTrue(worked, "the farmer gathered food for the village");
    }

    @Test
    void recoveredPersonKilledLaterIsNotCountedAsDiseaseDeath() {
        person.exposeToDisease(1f);
        // Stops as soon as the infection clears, or after 400 ticks.
        for (int i = 0; i < 400 && person.infectedValue(); i++) {
            sandbox.runTicks(1);
        }
        assertTrue(person.alive() && !person.infectedValue(), "recovers when fed and watered");
        // Fatal damage after recovery must record "Verletzt", because the infection is no longer
        // active.
        person.applyDamage(999f);
        assertEquals("Verletzt", person.selectionInfo().lines().get("Todesursache"));
    }

    @Test
    void woundedWarriorStopsDefendingAndFlees() {
        // Never added to the entity manager; decide is run on it directly.
        HumanEntity warrior = new HumanEntity("human-krieger", "Krieger", px, py, village.id(), 30, PersonSex.MALE,
                PersonTrait.CURIOUS, PersonTrait.CURIOUS, null, null);
        assertEquals(HumanProfession.WARRIOR, warrior.professionValue());
        for (int i = 0; i < 2; i++) {
            // The wolves stand one tile west, closer than in the flee test.
            sandbox.context().entityManager().add(new AnimalEntity("animal-wolf-" + i, "Wolf", px - 1, py + i, "Wolf"));
        }
        HumanGoalMemory defending = HumanAiController.INSTANCE.decide(warrior, sandbox.context(), village, null);
        assertEquals(HumanTaskType.DEFEND, defending.getDecision().getTaskType());
        warrior.applyDamage(warrior.health() * 0.5f);
        // The earlier DEFEND memory goes in, and half the health lost turns the goal into FLEE.
        HumanGoalMemory wounded = HumanAiController.INSTANCE.decide(warrior, sandbox.context(), village, defending);
        assertEquals(HumanTaskType.FLEE, wounded.getDecision().getTaskType());
    }

    @Test
    void personKilledByDiseaseIsNotCountedAsStarved() {
        person.exposeToDisease(1f);
        // Leaves 0.01 health, so the disease finishes the person within one tick and the cause
        // reads "Krankheit".
        person.applyDamage(person.health() - 0.01f);
        sandbox.runTicks(1);
        assertFalse(person.alive());
        assertEquals("Krankheit", person.selectionInfo().lines().get("Todesursache"));
    }

    private void assertFleesFrom(int dangerX, int dangerY) {
        assertEquals(HumanActivityState.SURVIVAL, person.currentStateValue());
        assertEquals("Flucht zum Dorfkern", person.currentTaskValue());
        // Manhattan distances from the start and from the current position: with danger two tiles
        // west, before is 2 and after must exceed 2.
        float before = Math.abs(px - dangerX) + Math.abs(py - dangerY);
        float after = Math.abs(person.x() - dangerX) + Math.abs(person.y() - dangerY);
        assertTrue(after > before, "moved away from the danger, towards home");
        assertTrue(person.alive());
    }
}
