/*
 * Builds the normal-mode game without rendering. It generates the world from the session seed and
 * gathers every manager into one SimulationContext. It then creates a SimulationEngine with its
 * systems, registers the powers, spawns the initial entities and sets up kingdoms for the spawned
 * villages. Tests drive time through runTicks and can ask settledVillage for a village that
 * belongs to a kingdom and has residents.
 */
package com.evlelor.godsim.simulation;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entities.ContentBootstrap;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.events.EventBus;
import com.evlelor.godsim.events.EventManager;
import com.evlelor.godsim.kingdom.DiplomacyManager;
import com.evlelor.godsim.kingdom.KingdomBootstrap;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.rendering.EffectManager;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldGenerator;
import com.evlelor.godsim.worldlaw.WorldLawRegistry;

import java.util.Random;

/** The normal sandbox joined as MainGameScreen joins it, without rendering. */
public final class NormalSandbox {
    private final SimulationContext context;
    private final SimulationEngine engine;

    public NormalSandbox() {
        GameSessionConfig session = GameSessionConfig.normalDefault();
        ClientSettings settings = new ClientSettings();
        settings.sanitize();
        // A single Random seeded with the world seed is shared by the context, entity spawning and
        // kingdom setup, so all of them draw from one sequence.
        Random rnd = new Random(session.worldSeed());
        World world = new WorldGenerator(session.worldSeed()).generate(session.worldWidth(), session.worldHeight());
        EntityManager entityManager = new EntityManager();
        DayNightCycle dayNightCycle = new DayNightCycle();
        GameMessageLog messageLog = new GameMessageLog();
        KingdomManager kingdomManager = new KingdomManager(session.worldWidth(), session.worldHeight());
        PowerManager powerManager = new PowerManager();
        context = new SimulationContext(world, entityManager, new EventBus(), new EventManager(), powerManager,
                new TickClock(), dayNightCycle, new WorldCalendar(dayNightCycle, session.startYear()), new SeasonCycle(),
                new WeatherSystem(), new EffectManager(), messageLog, kingdomManager, new DiplomacyManager(),
                new WorldLawRegistry(), settings, rnd);
        engine = new SimulationEngine(context, new EnvironmentSystem(), new EventTriggerSystem(),
                new KingdomSimulationSystem(), new ConflictSystem(), session.timelineScale());
        new VillageReactionSystem(context);
        // The order matters here: kingdoms are set up from the villages that exist at this moment,
        // so entities must be spawned first.
        ContentBootstrap.registerPowers(powerManager);
        ContentBootstrap.spawnInitialEntities(world, entityManager, rnd, settings);
        KingdomBootstrap.initialize(entityManager.byType(VillageEntity.class), kingdomManager, rnd, messageLog);
    }

    public SimulationContext context() {
        return context;
    }

    public SimulationEngine engine() {
        return engine;
    }

    public void runTicks(int ticks) {
        // The loop counts ticks on the clock, not update calls, so it gives the same tick count at
        // any speed setting. A value of zero or less runs no update. The engine must not be
        // paused, because a paused clock never reaches the target.
        long target = context.tickClock().tick() + ticks;
        while (context.tickClock().tick() < target) {
            engine.update(0.2f);
        }
    }

    /** A village of a kingdom with people living in it. */
    public VillageEntity settledVillage() {
        // Villages with a blank kingdomId are skipped. The first remaining village that has a
        // resident is returned, and if none has one, an AssertionError is thrown.
        for (VillageEntity village : context.entityManager().byType(VillageEntity.class)) {
            if (village.kingdomId().isBlank()) {
                continue;
            }
            for (HumanEntity human : context.entityManager().byType(HumanEntity.class)) {
                if (human.matchesVillage(village.id())) {
                    return village;
                }
            }
        }
        throw new AssertionError("the sandbox has a settled village");
    }
}
