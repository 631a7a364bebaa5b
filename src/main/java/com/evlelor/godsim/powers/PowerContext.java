/*
 * Gives a power's apply method access to the running simulation: the world, entities, event bus,
 * effects, message log, random source and tick. Each accessor forwards to the wrapped
 * SimulationContext, so values are read at call time rather than captured when the context is
 * built. PowerManager creates a new one for each cast.
 */
package com.evlelor.godsim.powers;

import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.events.EventBus;
import com.evlelor.godsim.rendering.EffectManager;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.world.World;

import java.util.Random;

public final class PowerContext {
    private final SimulationContext simulationContext;

    public PowerContext(SimulationContext simulationContext) {
        this.simulationContext = simulationContext;
    }

    public SimulationContext simulationContext() {
        return simulationContext;
    }

    public World world() {
        return simulationContext.world();
    }

    public EntityManager entities() {
        return simulationContext.entityManager();
    }

    public EventBus events() {
        return simulationContext.eventBus();
    }

    public EffectManager effects() {
        return simulationContext.effectManager();
    }

    public GameMessageLog messageLog() {
        return simulationContext.messageLog();
    }

    public Random random() {
        return simulationContext.random();
    }

    /**
     * Reads the current tick from the simulation's tick clock on every call.
     */
    public long tick() {
        return simulationContext.tickClock().tick();
    }
}
