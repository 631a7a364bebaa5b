/*
 * Lifecycle of a running event: onStart once, then onTick repeatedly until finished, then onEnd.
 */
package com.evlelor.godsim.events;

import com.evlelor.godsim.simulation.SimulationContext;

public interface WorldEvent extends GameEvent {
    String id();
    String displayName();

    void onStart(SimulationContext context);
    void onTick(SimulationContext context);
    void onEnd(SimulationContext context);

    boolean finished();
}
