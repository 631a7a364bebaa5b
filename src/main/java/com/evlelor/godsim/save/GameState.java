/*
 * Root serialized save object bundling world, entity and power snapshots with tick and day count.
 */
package com.evlelor.godsim.save;

import java.io.Serializable;

public final class GameState implements Serializable {
    private static final long serialVersionUID = 1L;

    public WorldState worldState;
    public EntityState entityState;
    public PowerState powerState;
    public long tick;
    public int dayCount;

}
