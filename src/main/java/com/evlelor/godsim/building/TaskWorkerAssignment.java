/*
 * Holds one worker's place in a task slot: whether they are working now and the last tick their
 * claim stays valid.
 */
package com.evlelor.godsim.building;

public final class TaskWorkerAssignment {

    private final String workerId;
    private boolean active;
    /**
     * Last tick the claim counts; ConstructionTaskSlot.expire drops it once the current tick
     * passes this value.
     */
    private long reservedUntilTick;

    public TaskWorkerAssignment(String workerId, boolean active, long reservedUntilTick) {
        this.workerId = workerId;
        this.active = active;
        this.reservedUntilTick = reservedUntilTick;
    }

    public String workerId() {
        return workerId;
    }

    public boolean active() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long reservedUntilTick() {
        return reservedUntilTick;
    }

    public void setReservedUntilTick(long reservedUntilTick) {
        this.reservedUntilTick = reservedUntilTick;
    }
}
