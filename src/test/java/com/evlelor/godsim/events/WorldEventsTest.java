/*
 * Starts each world event through EventManager on a settled village's tile in a fresh sandbox and
 * measures, halfway through and at the end, a quantity around that village. A Start builds the
 * event, a Measure turns the world into one number, and direction (+1 or -1) says which way the
 * number must move. A second test checks that an event published from inside an EventBus listener
 * still reaches the other listeners.
 */
package com.evlelor.godsim.events;

import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.simulation.NormalSandbox;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.WorldCell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Each world event, started on a village's area through the game's EventManager, acts there and ends on time. */
class WorldEventsTest {

    /**
     * The village and context are passed in so an event such as war can name a second village.
     */
    interface Start {
        WorldEvent at(int x, int y, VillageEntity village, SimulationContext context);
    }

    /**
     * The radius comes from the event's own row; the newcomers measure ignores it.
     */
    interface Measure {
        double of(SimulationContext context, VillageEntity village, int radius);
    }

    /**
     * Each row holds name, Start, radius, duration, Measure and direction, in that order.
     */
    static Stream<Arguments> events() {
        // Radius and duration as EventTriggerSystem starts them; each measure is one the event itself moves,
        // not the villages' reaction to its start
        return Stream.of(
                event("Sturm", (x, y, v, c) -> new StormEvent(x, y, 8, 140), 8, 140, cells(WorldCell::moisture), 1),
                event("Duerre", (x, y, v, c) -> new DroughtEvent(x, y, 10, 180), 10, 180, cells(WorldCell::moisture), -1),
                event("Waldbrand", (x, y, v, c) -> new FireEvent(x, y, 6, 90), 6, 90, cells(WorldCell::fire), 1),
                event("Krankheit", (x, y, v, c) -> new DiseaseEvent(x, y, 8, 120), 8, 120, WorldEventsTest::infectedPeople, 1),
                event("Hungersnot", (x, y, v, c) -> new FamineEvent(x, y, 9, 140), 9, 140, cells(WorldCell::fertility), -1),
                event("Migration", (x, y, v, c) -> new MigrationEvent(x, y, 8, 12), 8, 12, WorldEventsTest::newcomers, 1),
                event("Segen", (x, y, v, c) -> new BlessingEvent(x, y, 7, 100), 7, 100, cells(WorldCell::fertility), 1),
                event("Flut", (x, y, v, c) -> new FloodEvent(x, y, 8, 90), 8, 90, cells(cell -> isWater(cell) ? 1 : 0), 1),
                event("Heilige Erweckung", (x, y, v, c) -> new HolySiteEvent(x, y, 7, 110), 7, 110, cells(cell -> cell.tileType() == TileType.HOLY_SITE ? 1 : 0), 1),
                event("Rebellion", (x, y, v, c) -> new RebellionEvent(x, y, 7, 100), 7, 100, (c, v, r) -> v.aggressionValue(), 1),
                event("Wunder", (x, y, v, c) -> new WonderEvent(x, y, 7, 90), 7, 90, cells(WorldCell::fertility), 1),
                event("Reichskollaps", (x, y, v, c) -> new CollapseEvent(x, y, 8, 80), 8, 80, cells(cell -> cell.tileType() == TileType.RUIN ? 1 : 0), 1),
                event("Krieg", (x, y, v, c) -> new WarOutbreakEvent(otherVillage(c, v).id(), v.id(), x, y, 8, 130), 8, 130, cells(WorldCell::fire), 1)
        );
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("events")
    void eventStartedOnAnAreaActsOnItAndEnds(String name, Start start, int radius, int duration, Measure measure, int direction) {
        NormalSandbox sandbox = new NormalSandbox();
        SimulationContext context = sandbox.context();
        sandbox.runTicks(1);
        VillageEntity village = sandbox.settledVillage();
        // Measured before the event is created and started.
        double before = measure.of(context, village, radius);
        WorldEvent event = start.at(village.tileX(), village.tileY(), village, context);
        context.eventManager().startEvent(event, context);
        // Half the duration runs here and the rest below: 140 splits into 70 and 70, 12 into 6 and
        // 6, and an odd 9 would split into 4 and 5.
        sandbox.runTicks(duration / 2);
        double during = measure.of(context, village, radius);
        // The product is positive only for a strict change the right way; an unchanged value fails
        // for either direction.
        assertTrue((during - before) * direction > 0, name + ": " + before + " -> " + during);
        assertTrue(context.eventManager().activeEvents().contains(event, true));
        sandbox.runTicks(duration - duration / 2);
        assertFalse(context.eventManager().activeEvents().contains(event, true), name + " ended");
    }

    @Test
    void listenerThatPublishesAnotherEventLetsTheOthersHearBoth() {
        NormalSandbox sandbox = new NormalSandbox();
        SimulationContext context = sandbox.context();
        sandbox.runTicks(1);
        VillageEntity village = sandbox.settledVillage();
        float fear = village.fearValue();
        int[] heard = new int[1];
        // This listener publishes a war incident at the intervention's tile and radius from inside
        // its own callback.
        context.eventBus().subscribe(DivineInterventionEvent.class, event ->
                context.eventBus().publish(new WorldIncidentEvent(IncidentType.WAR, event.tileX(), event.tileY(), event.radius(), false)));
        context.eventBus().subscribe(WorldIncidentEvent.class, event -> heard[0]++);
        context.eventBus().publish(new DivineInterventionEvent("meteor", village.tileX(), village.tileY(), 3, false, true));
        // The nested publish must reach the counting listener exactly once.
        assertEquals(1, heard[0]);
        // VillageReactionSystem heard the intervention (fear 6) and the war incident (fear 3.5 + 4.5)
        assertEquals(fear + 14f, village.fearValue(), 0.01f);
    }

    private static Arguments event(String name, Start start, int radius, int duration, Measure measure, int direction) {
        return Arguments.of(name, start, radius, duration, measure, direction);
    }

    private static Measure cells(ToDoubleFunction<WorldCell> value) {
        // Sums the value over every cell within radius of the village tile, using a one-element
        // array because the lambda cannot assign a local.
        return (context, village, radius) -> {
            double[] sum = new double[1];
            context.world().forEachInRadius(village.tileX(), village.tileY(), radius, (x, y, cell) -> sum[0] += value.applyAsDouble(cell));
            return sum[0];
        };
    }

    private static boolean isWater(WorldCell cell) {
        return cell.tileType() == TileType.WATER || cell.tileType() == TileType.SHALLOW_WATER;
    }

    private static double infectedPeople(SimulationContext context, VillageEntity village, int radius) {
        int infected = 0;
        for (HumanEntity human : context.entityManager().byType(HumanEntity.class)) {
            // Euclidean distance from the village tile, with the boundary included.
            if (human.infectedValue() && Math.hypot(human.x() - village.tileX(), human.y() - village.tileY()) <= radius) {
                infected++;
            }
        }
        return infected;
    }

    /** People who came after the start and were not born here: migrants, or settlers of a new village. */
    private static double newcomers(SimulationContext context, VillageEntity village, int radius) {
        int newcomers = 0;
        for (HumanEntity human : context.entityManager().byType(HumanEntity.class)) {
            // A person whose age is smaller than the clock's tick appeared after the start: at
            // tick 80, a person aged 20 came at tick 60. The count covers the whole map.
            if (human.ageTicks() < context.tickClock().tick() && !human.name().startsWith("Kind von")) {
                newcomers++;
            }
        }
        return newcomers;
    }

    private static VillageEntity otherVillage(SimulationContext context, VillageEntity village) {
        for (VillageEntity other : context.entityManager().byType(VillageEntity.class)) {
            // Compares by identity and returns the first village in list order.
            if (other != village) {
                return other;
            }
        }
        throw new AssertionError("a second village");
    }
}
