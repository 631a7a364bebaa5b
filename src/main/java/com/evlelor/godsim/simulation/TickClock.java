/*
 * Holds a tick counter that starts at zero and rises by one per advance.
 */
package com.evlelor.godsim.simulation;

public final class TickClock {

    private long tick;

    public long tick() {
        return tick;
    }

    public void advance() {
        tick += 1L;
    }

}
