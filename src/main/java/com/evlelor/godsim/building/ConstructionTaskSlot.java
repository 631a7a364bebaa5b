/*
 * Holds one construction task and the workers assigned to it, keyed by worker id in claim order.
 * claim, renew, activate, release and expire change the assignments. Each of them then calls
 * refreshState, which sets FREE, RESERVED or ACTIVE from the assignments. markBlocked and
 * markCompleted clear all workers and put the slot into a state that refreshState never leaves.
 */
package com.evlelor.godsim.building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConstructionTaskSlot {

    private final String id;
    private final ConstructionTaskType type;
    private final int maxWorkers;
    private final Map<String, TaskWorkerAssignment> assignments;
    private ConstructionTaskState state;

    public ConstructionTaskSlot(String id, ConstructionTaskType type, int maxWorkers) {
        this.id = id;
        this.type = type;
        // Capacity is at least 1, so a slot can always take someone until it is blocked or
        // completed.
        this.maxWorkers = Math.max(1, maxWorkers);
        this.assignments = new LinkedHashMap<>();
        this.state = ConstructionTaskState.FREE;
    }

    public String id() {
        return id;
    }

    public ConstructionTaskType type() {
        return type;
    }

    public int maxWorkers() {
        return maxWorkers;
    }

    public ConstructionTaskState state() {
        return state;
    }

    public Map<String, TaskWorkerAssignment> assignments() {
        return Collections.unmodifiableMap(assignments);
    }

    public List<String> assignedWorkers() {
        return new ArrayList<>(assignments.keySet());
    }

    public int assignedWorkerCount() {
        return assignments.size();
    }

    public int activeWorkerCount() {
        int count = 0;
        for (TaskWorkerAssignment assignment : assignments.values()) {
            if (assignment.active()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasWorker(String workerId) {
        return assignments.containsKey(workerId);
    }

    public boolean hasCapacity() {
        return assignments.size() < maxWorkers;
    }

    /**
     * Returns true if the worker holds the slot afterwards. An existing holder gets a fresh
     * deadline and is set back to inactive, so re-claiming an active worker demotes them to
     * reserved.
     */
    public boolean claim(String workerId, long tick, int ttlTicks) {
        if (state == ConstructionTaskState.COMPLETED || state == ConstructionTaskState.BLOCKED) {
            return false;
        }
        TaskWorkerAssignment existing = assignments.get(workerId);
        if (existing != null) {
            existing.setReservedUntilTick(tick + Math.max(1, ttlTicks));
            existing.setActive(false);
            refreshState();
            return true;
        }
        if (!hasCapacity()) {
            return false;
        }
        assignments.put(workerId, new TaskWorkerAssignment(workerId, false, tick + Math.max(1, ttlTicks)));
        refreshState();
        return true;
    }

    /**
     * Unlike claim, this extends the deadline but keeps the active flag as it is, and never adds a
     * new worker.
     */
    public boolean renew(String workerId, long tick, int ttlTicks) {
        TaskWorkerAssignment existing = assignments.get(workerId);
        if (existing == null || state == ConstructionTaskState.COMPLETED || state == ConstructionTaskState.BLOCKED) {
            return false;
        }
        existing.setReservedUntilTick(tick + Math.max(1, ttlTicks));
        refreshState();
        return true;
    }

    /**
     * Goes through claim first so a worker who is not yet assigned can activate directly if there
     * is room. claim clears the active flag, which is set again just below.
     */
    public boolean activate(String workerId, long tick, int ttlTicks) {
        if (!claim(workerId, tick, ttlTicks) && !assignments.containsKey(workerId)) {
            return false;
        }
        TaskWorkerAssignment existing = assignments.get(workerId);
        if (existing == null) {
            return false;
        }
        existing.setActive(true);
        existing.setReservedUntilTick(tick + Math.max(1, ttlTicks));
        refreshState();
        return true;
    }

    /**
     * A null id clears every worker from the slot.
     */
    public void release(String workerId) {
        if (workerId == null) {
            assignments.clear();
        } else {
            assignments.remove(workerId);
        }
        refreshState();
    }

    /**
     * Strict comparison: an assignment is still valid on its reservedUntilTick and is dropped from
     * the next tick on.
     */
    public void expire(long tick) {
        assignments.values().removeIf(assignment -> assignment.reservedUntilTick() < tick);
        refreshState();
    }

    public void markBlocked() {
        assignments.clear();
        state = ConstructionTaskState.BLOCKED;
    }

    public void markCompleted() {
        assignments.clear();
        state = ConstructionTaskState.COMPLETED;
    }

    public String summary() {
        String workers = assignments.isEmpty() ? "-" : String.join(",", assignments.keySet());
        return type.label() + " / " + state + " / " + assignedWorkerCount() + "/" + maxWorkers + " / " + workers;
    }

    /**
     * Blocked and completed are final. Otherwise the slot is FREE with no workers, ACTIVE if
     * anyone is active, and RESERVED if workers only hold claims.
     */
    private void refreshState() {
        if (state == ConstructionTaskState.BLOCKED || state == ConstructionTaskState.COMPLETED) {
            return;
        }
        if (assignments.isEmpty()) {
            state = ConstructionTaskState.FREE;
            return;
        }
        for (TaskWorkerAssignment assignment : assignments.values()) {
            if (assignment.active()) {
                state = ConstructionTaskState.ACTIVE;
                return;
            }
        }
        state = ConstructionTaskState.RESERVED;
    }
}
