/*
 * Bundles the world, entity, event, power, time, weather, effect, message, kingdom, diplomacy,
 * world-law, settings and random-number objects into one holder that simulation systems receive as
 * a single argument. The constructor stores each reference as given and each accessor returns it
 * unchanged. Every system handed the same context therefore shares the same mutable managers and
 * the same Random sequence. No null checks are made, so a missing collaborator only shows up when
 * a system calls its accessor and uses the result.
 */
package com.evlelor.godsim.simulation;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.events.EventBus;
import com.evlelor.godsim.events.EventManager;
import com.evlelor.godsim.kingdom.DiplomacyManager;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.rendering.EffectManager;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.worldlaw.WorldLawRegistry;

import java.util.Random;

/**
 * Fields are final, so the set of collaborators is fixed at construction, though each
 * collaborator's own state can still change.
 */
public final class SimulationContext {

    private final World world;
    private final EntityManager entityManager;
    private final EventBus eventBus;
    private final EventManager eventManager;
    private final PowerManager powerManager;
    /**
     * This is the same clock instance the engine advances once per tick and passes to the weather
     * update.
     */
    private final TickClock tickClock;
    private final DayNightCycle dayNightCycle;
    private final WorldCalendar worldCalendar;
    private final SeasonCycle seasonCycle;
    private final WeatherSystem weatherSystem;
    private final EffectManager effectManager;
    /**
     * The engine ticks this log last in every step, after entities have updated and dead ones were
     * removed.
     */
    private final GameMessageLog messageLog;
    private final KingdomManager kingdomManager;
    private final DiplomacyManager diplomacyManager;
    private final WorldLawRegistry worldLawRegistry;
    private final ClientSettings clientSettings;
    /**
     * This is the shared source of randomness; the engine passes it to the weather update each
     * tick, so every other consumer drawing from it shifts the sequence the weather sees.
     */
    private final Random random;

    /**
     * References are assigned directly rather than copied, so the caller keeps ownership, and
     * changes made through other references to these objects are visible here.
     */
    public SimulationContext(World world,
                             EntityManager entityManager,
                             EventBus eventBus,
                             EventManager eventManager,
                             PowerManager powerManager,
                             TickClock tickClock,
                             DayNightCycle dayNightCycle,
                             WorldCalendar worldCalendar,
                             SeasonCycle seasonCycle,
                             WeatherSystem weatherSystem,
                             EffectManager effectManager,
                             GameMessageLog messageLog,
                             KingdomManager kingdomManager,
                             DiplomacyManager diplomacyManager,
                             WorldLawRegistry worldLawRegistry,
                             ClientSettings clientSettings,
                             Random random) {
        this.world = world;
        this.entityManager = entityManager;
        this.eventBus = eventBus;
        this.eventManager = eventManager;
        this.powerManager = powerManager;
        this.tickClock = tickClock;
        this.dayNightCycle = dayNightCycle;
        this.worldCalendar = worldCalendar;
        this.seasonCycle = seasonCycle;
        this.weatherSystem = weatherSystem;
        this.effectManager = effectManager;
        this.messageLog = messageLog;
        this.kingdomManager = kingdomManager;
        this.diplomacyManager = diplomacyManager;
        this.worldLawRegistry = worldLawRegistry;
        this.clientSettings = clientSettings;
        this.random = random;
    }

    public World world() {
        return world;
    }

    public EntityManager entityManager() {
        return entityManager;
    }

    public EventBus eventBus() {
        return eventBus;
    }

    public EventManager eventManager() {
        return eventManager;
    }

    public PowerManager powerManager() {
        return powerManager;
    }

    public TickClock tickClock() {
        return tickClock;
    }

    public DayNightCycle dayNightCycle() {
        return dayNightCycle;
    }

    public WorldCalendar worldCalendar() {
        return worldCalendar;
    }

    public SeasonCycle seasonCycle() {
        return seasonCycle;
    }

    public WeatherSystem weatherSystem() {
        return weatherSystem;
    }

    public EffectManager effectManager() {
        return effectManager;
    }

    public GameMessageLog messageLog() {
        return messageLog;
    }

    public KingdomManager kingdomManager() {
        return kingdomManager;
    }

    public DiplomacyManager diplomacyManager() {
        return diplomacyManager;
    }

    public WorldLawRegistry worldLawRegistry() {
        return worldLawRegistry;
    }

    public ClientSettings clientSettings() {
        return clientSettings;
    }

    public Random random() {
        return random;
    }
}
