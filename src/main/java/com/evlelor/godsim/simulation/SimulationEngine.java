/*
 * Drives the simulation at a fixed step. Real elapsed seconds, scaled by the chosen speed preset
 * and the timeline scale, build up in an accumulator that is spent in slices of 0.2, each running
 * one tick. A tick advances the clock, day-night cycle, weather and powers, then runs event
 * triggers, events, environment, kingdoms, conflicts and entities against the shared context. It
 * then removes dead entities and ticks the message log. Pausing stops accumulation, and speed
 * changes step through the preset array one place at a time.
 */
package com.evlelor.godsim.simulation;

public final class SimulationEngine {

    /**
     * adjustSpeed walks through these ordered presets; index 0 (NORMAL) is the starting speed, and
     * the last entry caps upward steps.
     */
    private static final GameSpeedOption[] SPEED_PRESETS = {
            GameSpeedOption.NORMAL,
            GameSpeedOption.FAST,
            GameSpeedOption.FASTER,
            GameSpeedOption.MAX
    };

    private final SimulationContext context;
    private final EnvironmentSystem environmentSystem;
    private final EventTriggerSystem eventTriggerSystem;
    private final KingdomSimulationSystem kingdomSimulationSystem;
    private final ConflictSystem conflictSystem;
    /**
     * This is an extra factor on elapsed time; a value of 2 makes ticks come twice as often at any
     * preset.
     */
    private final float timelineScale;
    /**
     * Scaled time not yet spent on ticks is kept here between update calls, so fractional
     * leftovers carry forward.
     */
    private float accumulator;
    private int speedPresetIndex;
    private boolean paused;

    public SimulationEngine(SimulationContext context,
                            EnvironmentSystem environmentSystem,
                            EventTriggerSystem eventTriggerSystem,
                            KingdomSimulationSystem kingdomSimulationSystem,
                            ConflictSystem conflictSystem) {
        this(context, environmentSystem, eventTriggerSystem, kingdomSimulationSystem, conflictSystem, 1f);
    }

    public SimulationEngine(SimulationContext context,
                            EnvironmentSystem environmentSystem,
                            EventTriggerSystem eventTriggerSystem,
                            KingdomSimulationSystem kingdomSimulationSystem,
                            ConflictSystem conflictSystem,
                            float timelineScale) {
        this.context = context;
        this.environmentSystem = environmentSystem;
        this.eventTriggerSystem = eventTriggerSystem;
        this.kingdomSimulationSystem = kingdomSimulationSystem;
        this.conflictSystem = conflictSystem;
        // Values below 0.5, including zero or negatives, are raised to 0.5.
        this.timelineScale = Math.max(0.5f, timelineScale);
        accumulator = 0f;
        speedPresetIndex = 0;
        paused = false;
    }

    public void update(float deltaSeconds) {
        // Returning before accumulating drops the time that passes while paused instead of queuing
        // it; any leftover accumulator waits until play resumes.
        if (paused) {
            return;
        }
        // For example, 0.1 s at multiplier 2 and scale 1 adds 0.2, which is exactly one tick; a
        // long frame runs several ticks in one call.
        accumulator += deltaSeconds * speedMultiplier() * timelineScale;
        while (accumulator >= 0.2f) {
            tick();
            accumulator -= 0.2f;
        }
    }

    public boolean togglePaused() {
        paused = !paused;
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean paused() {
        return paused;
    }

    public float speedMultiplier() {
        return SPEED_PRESETS[speedPresetIndex].multiplier();
    }

    public float timelineScale() {
        return timelineScale;
    }

    public GameSpeedOption speedOption() {
        return SPEED_PRESETS[speedPresetIndex];
    }

    public String speedDisplayLabel() {
        return paused ? "Pause" : speedOption().label();
    }

    public void adjustSpeed(int direction) {
        if (direction == 0) {
            return;
        }
        // Only the sign of direction counts, so adjustSpeed(5) moves one step like adjustSpeed(1);
        // the index is clamped, so stepping up at the last preset stays there.
        speedPresetIndex = Math.max(0, Math.min(SPEED_PRESETS.length - 1, speedPresetIndex + Integer.signum(direction)));
    }

    private void tick() {
        // Time and weather advance first, so every system later in this tick sees the new tick
        // count and weather.
        context.tickClock().advance();
        context.dayNightCycle().advance();
        context.weatherSystem().update(context.random(), context.tickClock());
        context.powerManager().tick();

        eventTriggerSystem.update(context);
        context.eventManager().update(context);
        environmentSystem.update(context);
        kingdomSimulationSystem.update(context);
        conflictSystem.update(context);
        context.entityManager().updateAll(context);
        // Dead entities are removed after the whole entity update pass rather than during it.
        context.entityManager().removeDead();
        context.messageLog().tick();
    }

}
