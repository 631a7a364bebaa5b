/*
 * Keeps the running world events and steps them once per update. startEvent registers and logs an
 * event, then runs its onStart. update runs onTick, and onEnd then removal follow once finished
 * reports true.
 */
package com.evlelor.godsim.events;

import com.badlogic.gdx.utils.Array;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.util.DevLogger;

public final class EventManager {
    private final Array<WorldEvent> activeEvents = new Array<>();

    public void startEvent(WorldEvent event, SimulationContext context) {
        activeEvents.add(event);
        DevLogger.info("EVENT", "Start " + event.id() + " " + event.displayName());
        event.onStart(context);
    }

    public void update(SimulationContext context) {
        // Iterates backwards so removeIndex doesn't shift unvisited events and skip one.
        for (int i = activeEvents.size - 1; i >= 0; i--) {
            WorldEvent event = activeEvents.get(i);
            event.onTick(context);
            if (event.finished()) {
                event.onEnd(context);
                activeEvents.removeIndex(i);
            }
        }
    }

    /**
     * Returns the live internal array, not a copy.
     */
    public Array<WorldEvent> activeEvents() {
        return activeEvents;
    }
}
