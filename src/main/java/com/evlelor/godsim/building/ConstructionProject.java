/*
 * Tracks one building job (new build, upgrade or repair) from material delivery and labor to
 * completion, and hands out worker task slots for it. The constructor fixes the requirements and
 * builds the slots once. Callers then feed progress through deliverWood, deliverStone and addLabor
 * until completed() holds. Workers go through reserveTask, then activateTask, and leave through
 * completeTask or releaseWorker. Claims carry a tick deadline and lapse through expireClaims,
 * which reserveTask runs first so stale reservations never block a new claim.
 */
package com.evlelor.godsim.building;

import com.evlelor.godsim.entities.HumanProfession;
import com.evlelor.godsim.entities.WorkGroupType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class ConstructionProject {

    /**
     * Lifetime of a claim in ticks. A claim made at tick 100 holds until tick 136 and is dropped
     * by an expire call at tick 137.
     */
    private static final int CLAIM_TTL_TICKS = 36;

    private final String id;
    private final BuildingType type;
    private final boolean upgrade;
    private final boolean repair;
    private final int targetLevel;
    private final ZoneType zoneType;
    private final WorkGroupType preferredWorkGroup;
    private final String buildSlotId;
    private final String targetBuildingId;
    private final int requiredWood;
    private final int requiredStone;
    private final float requiredLabor;
    private final List<ConstructionTaskSlot> taskSlots;

    private int deliveredWood;
    private int deliveredStone;
    private float laborProgress;

    /**
     * Shorthand for a plain project: not a repair, residential zone, build crew, no slot or target
     * building.
     */
    public ConstructionProject(BuildingType type, boolean upgrade, int targetLevel, int requiredWood, int requiredStone, float requiredLabor) {
        this(type, upgrade, false, targetLevel, ZoneType.RESIDENTIAL, WorkGroupType.BUILD_CREW, null, null, requiredWood, requiredStone, requiredLabor);
    }

    public ConstructionProject(BuildingType type, boolean upgrade, boolean repair, int targetLevel, ZoneType zoneType,
                               WorkGroupType preferredWorkGroup, String buildSlotId, String targetBuildingId,
                               int requiredWood, int requiredStone, float requiredLabor) {
        this.id = "project-" + UUID.randomUUID();
        this.type = type;
        this.upgrade = upgrade;
        this.repair = repair;
        this.targetLevel = targetLevel;
        // Null zone and work group fall back to defaults, so zoneType() and preferredWorkGroup()
        // never return null.
        this.zoneType = zoneType != null ? zoneType : ZoneType.RESIDENTIAL;
        this.preferredWorkGroup = preferredWorkGroup != null ? preferredWorkGroup : WorkGroupType.BUILD_CREW;
        this.buildSlotId = buildSlotId;
        this.targetBuildingId = targetBuildingId;
        this.requiredWood = Math.max(0, requiredWood);
        this.requiredStone = Math.max(0, requiredStone);
        // Labor is at least 1, so completionRatio never divides by zero and a project always needs
        // some labor to finish.
        this.requiredLabor = Math.max(1f, requiredLabor);
        // Must run last, because createTaskSlots reads id, repair, upgrade and the clamped
        // material needs set above.
        this.taskSlots = createTaskSlots();
    }

    public String id() {
        return id;
    }

    public BuildingType type() {
        return type;
    }

    public boolean upgrade() {
        return upgrade;
    }

    public boolean repair() {
        return repair;
    }

    public int targetLevel() {
        return targetLevel;
    }

    public ZoneType zoneType() {
        return zoneType;
    }

    public WorkGroupType preferredWorkGroup() {
        return preferredWorkGroup;
    }

    public String buildSlotId() {
        return buildSlotId;
    }

    public String targetBuildingId() {
        return targetBuildingId;
    }

    public int requiredWood() {
        return requiredWood;
    }

    public int requiredStone() {
        return requiredStone;
    }

    public float requiredLabor() {
        return requiredLabor;
    }

    public int deliveredWood() {
        return deliveredWood;
    }

    public int deliveredStone() {
        return deliveredStone;
    }

    public float laborProgress() {
        return laborProgress;
    }

    /**
     * Read-only view; slot state still changes through the project's and the slots' own methods.
     */
    public List<ConstructionTaskSlot> taskSlots() {
        return Collections.unmodifiableList(taskSlots);
    }

    public int missingWood() {
        return Math.max(0, requiredWood - deliveredWood);
    }

    public int missingStone() {
        return Math.max(0, requiredStone - deliveredStone);
    }

    public boolean materialsReady() {
        return missingWood() <= 0 && missingStone() <= 0;
    }

    public void deliverWood(int amount) {
        // Negative amounts count as zero and deliveries stop at the requirement, so over-delivery
        // is dropped rather than stored.
        deliveredWood = Math.min(requiredWood, deliveredWood + Math.max(0, amount));
    }

    public void deliverStone(int amount) {
        deliveredStone = Math.min(requiredStone, deliveredStone + Math.max(0, amount));
    }

    public void addLabor(float amount) {
        // Capped at requiredLabor, so laborProgress never exceeds it.
        laborProgress = Math.min(requiredLabor, laborProgress + Math.max(0f, amount));
    }

    public boolean completed() {
        return materialsReady() && laborProgress >= requiredLabor;
    }

    /**
     * Averages the material share and the labor share equally. For example, wood 10, stone 10 and
     * labor 20 with 5 wood, 5 stone and 5 labor done gives (10/20 + 5/20) * 0.5 = 0.375. With no
     * materials needed, the material share counts as 1.
     */
    public float completionRatio() {
        float materialRatio = requiredWood + requiredStone <= 0
                ? 1f
                : (deliveredWood + deliveredStone) / (float) Math.max(1, requiredWood + requiredStone);
        float laborRatio = laborProgress / requiredLabor;
        return Math.max(0f, Math.min(1f, (materialRatio + laborRatio) * 0.5f));
    }

    public String summary() {
        // Repair wins over upgrade when both flags are set, matching the slot layout in
        // createTaskSlots.
        String mode = repair ? " Reparatur" : upgrade ? " Upgrade L" + targetLevel : " Neubau";
        return type.displayName() + mode + " [" + zoneType.label() + "]";
    }

    /**
     * Returns the slot the worker now holds, or null. It tries three steps in order: the slot
     * chosen by pickPreferredSlot, then the first slot with room, then any slot that already holds
     * this worker, whose claim is renewed.
     */
    public ConstructionTaskSlot reserveTask(String workerId, HumanProfession profession, long tick, boolean needsDelivery) {
        expireClaims(tick);
        ConstructionTaskSlot preferred = pickPreferredSlot(profession, needsDelivery);
        // The preferred slot is chosen without a capacity check, so this claim fails when that
        // slot is full, unless the worker is already in it.
        if (preferred != null && preferred.claim(workerId, tick, CLAIM_TTL_TICKS)) {
            return preferred;
        }
        for (ConstructionTaskSlot slot : taskSlots) {
            if (!slot.hasCapacity()) {
                continue;
            }
            if (slot.claim(workerId, tick, CLAIM_TTL_TICKS)) {
                return slot;
            }
        }
        // Reached when every slot is full; a worker who already holds a place keeps it instead of
        // getting null.
        for (ConstructionTaskSlot slot : taskSlots) {
            if (slot.hasWorker(workerId)) {
                slot.renew(workerId, tick, CLAIM_TTL_TICKS);
                return slot;
            }
        }
        return null;
    }

    /**
     * Moves a worker into the active state on the slot with this task id; false if the id is
     * unknown or the slot refuses.
     */
    public boolean activateTask(String workerId, String taskId, long tick) {
        ConstructionTaskSlot slot = taskSlot(taskId);
        return slot != null && slot.activate(workerId, tick, CLAIM_TTL_TICKS);
    }

    public void completeTask(String taskId) {
        ConstructionTaskSlot slot = taskSlot(taskId);
        if (slot != null) {
            slot.markCompleted();
        }
    }

    /**
     * Removes the worker from every slot, so no claim is left behind after the worker leaves the
     * project.
     */
    public void releaseWorker(String workerId) {
        for (ConstructionTaskSlot slot : taskSlots) {
            slot.release(workerId);
        }
    }

    public void expireClaims(long tick) {
        for (ConstructionTaskSlot slot : taskSlots) {
            slot.expire(tick);
        }
    }

    /**
     * Each entry reads slot type name, colon, worker id; "-" when no slot holds anyone.
     */
    public String reservedWorkersSummary() {
        List<String> ids = new ArrayList<>();
        for (ConstructionTaskSlot slot : taskSlots) {
            for (String workerId : slot.assignedWorkers()) {
                ids.add(slot.type().name() + ":" + workerId);
            }
        }
        return ids.isEmpty() ? "-" : String.join(" | ", ids);
    }

    public String taskSummary() {
        List<String> parts = new ArrayList<>();
        for (ConstructionTaskSlot slot : taskSlots) {
            parts.add(slot.type().label() + " " + slot.state().name() + " " + slot.assignedWorkerCount() + "/" + slot.maxWorkers());
        }
        return parts.isEmpty() ? "-" : String.join(" | ", parts);
    }

    public int reservedWorkerCount() {
        int count = 0;
        for (ConstructionTaskSlot slot : taskSlots) {
            count += slot.assignedWorkerCount();
        }
        return count;
    }

    public ConstructionTaskSlot taskSlotForWorker(String workerId) {
        for (ConstructionTaskSlot slot : taskSlots) {
            if (slot.hasWorker(workerId)) {
                return slot;
            }
        }
        return null;
    }

    public ConstructionTaskSlot taskSlot(String taskId) {
        for (ConstructionTaskSlot slot : taskSlots) {
            if (slot.id().equals(taskId)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * A new build gets prep (2 workers), delivery (3) and active construction (4). An upgrade gets
     * delivery (3) and upgrade (2). A repair gets delivery (1) and repair (2). The delivery slot
     * exists only when wood or stone is needed. Slot ids are the project id plus a suffix.
     */
    private List<ConstructionTaskSlot> createTaskSlots() {
        List<ConstructionTaskSlot> slots = new ArrayList<>();
        if (!repair && !upgrade) {
            slots.add(new ConstructionTaskSlot(id + "-prep", ConstructionTaskType.SITE_PREPARATION, 2));
        }
        if (requiredWood > 0 || requiredStone > 0) {
            slots.add(new ConstructionTaskSlot(id + "-delivery", ConstructionTaskType.MATERIAL_DELIVERY, repair ? 1 : 3));
        }
        ConstructionTaskType workType = repair ? ConstructionTaskType.REPAIR : upgrade ? ConstructionTaskType.UPGRADE : ConstructionTaskType.ACTIVE_CONSTRUCTION;
        int workCapacity = repair ? 2 : upgrade ? 2 : 4;
        slots.add(new ConstructionTaskSlot(id + "-work", workType, workCapacity));
        return slots;
    }

    /**
     * A delivery need goes to the delivery slot. Otherwise repair and upgrade go to their one work
     * slot. On a new build, builders take prep while it has room, then active construction.
     * Everyone else is sent to delivery. Any null result leaves the choice to the fallback loop in
     * reserveTask.
     */
    private ConstructionTaskSlot pickPreferredSlot(HumanProfession profession, boolean needsDelivery) {
        if (needsDelivery) {
            return firstOfType(ConstructionTaskType.MATERIAL_DELIVERY);
        }
        if (repair) {
            return firstOfType(ConstructionTaskType.REPAIR);
        }
        if (upgrade) {
            return firstOfType(ConstructionTaskType.UPGRADE);
        }
        if (profession == HumanProfession.BUILDER) {
            ConstructionTaskSlot preparation = firstOpenOfType(ConstructionTaskType.SITE_PREPARATION);
            if (preparation != null) {
                return preparation;
            }
            return firstOfType(ConstructionTaskType.ACTIVE_CONSTRUCTION);
        }
        return firstOfType(ConstructionTaskType.MATERIAL_DELIVERY);
    }

    /**
     * Skips finished and blocked slots but not full ones.
     */
    private ConstructionTaskSlot firstOfType(ConstructionTaskType type) {
        for (ConstructionTaskSlot slot : taskSlots) {
            if (slot.type() == type && slot.state() != ConstructionTaskState.COMPLETED && slot.state() != ConstructionTaskState.BLOCKED) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Like firstOfType but also needs free room; builders use it so a full prep slot sends them on
     * to active construction.
     */
    private ConstructionTaskSlot firstOpenOfType(ConstructionTaskType type) {
        for (ConstructionTaskSlot slot : taskSlots) {
            if (slot.type() == type && slot.hasCapacity() && slot.state() != ConstructionTaskState.COMPLETED && slot.state() != ConstructionTaskState.BLOCKED) {
                return slot;
            }
        }
        return null;
    }
}
