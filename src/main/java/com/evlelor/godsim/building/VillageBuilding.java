/*
 * Holds the state of a placed village building: fixed identity and tile position, with level,
 * condition, users, capacity and status flags that can change. Setters clamp their input, so level
 * stays at least 1, condition stays within 0 to 1, and users and capacity never go negative. Two
 * sets track humans reserved for work and for deliveries, and allReservedHumans merges them.
 */
package com.evlelor.godsim.building;

import java.util.LinkedHashSet;
import java.util.Set;

public final class VillageBuilding {

    private final String id;
    private final String villageId;
    private final BuildingType type;
    private final String slotId;
    private final ZoneType zoneType;
    private final int tileX;
    private final int tileY;
    private int level;
    private float condition;
    private int currentUsers;
    private int capacity;
    private boolean underConstruction;
    private boolean repairing;
    private boolean upgradeCandidate;
    private final Set<String> reservedWorkers;
    private final Set<String> reservedDeliveries;

    public VillageBuilding(String id, String villageId, BuildingType type, String slotId, ZoneType zoneType, int tileX, int tileY, int level, int capacity) {
        this.id = id;
        this.villageId = villageId;
        this.type = type;
        this.slotId = slotId;
        this.zoneType = zoneType;
        this.tileX = tileX;
        this.tileY = tileY;
        // Level starts and stays at 1 or above, both here and in setLevel.
        this.level = Math.max(1, level);
        this.capacity = Math.max(0, capacity);
        // New buildings start at full condition.
        this.condition = 1f;
        this.reservedWorkers = new LinkedHashSet<>();
        this.reservedDeliveries = new LinkedHashSet<>();
    }

    public String id() {
        return id;
    }

    public String villageId() {
        return villageId;
    }

    public BuildingType type() {
        return type;
    }

    public String slotId() {
        return slotId;
    }

    public ZoneType zoneType() {
        return zoneType;
    }

    public int tileX() {
        return tileX;
    }

    public int tileY() {
        return tileY;
    }

    public int level() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(1, level);
    }

    public float condition() {
        return condition;
    }

    public void setCondition(float condition) {
        this.condition = Math.max(0f, Math.min(1f, condition));
    }

    public int currentUsers() {
        return currentUsers;
    }

    public void setCurrentUsers(int currentUsers) {
        this.currentUsers = Math.max(0, currentUsers);
    }

    public int capacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = Math.max(0, capacity);
    }

    public boolean underConstruction() {
        return underConstruction;
    }

    public void setUnderConstruction(boolean underConstruction) {
        this.underConstruction = underConstruction;
    }

    public boolean repairing() {
        return repairing;
    }

    public void setRepairing(boolean repairing) {
        this.repairing = repairing;
    }

    public boolean upgradeCandidate() {
        return upgradeCandidate;
    }

    public void setUpgradeCandidate(boolean upgradeCandidate) {
        this.upgradeCandidate = upgradeCandidate;
    }

    /**
     * Returns the live set, so changes made through it change this building directly.
     */
    public Set<String> reservedWorkers() {
        return reservedWorkers;
    }

    public Set<String> reservedDeliveries() {
        return reservedDeliveries;
    }

    /**
     * Null ids are ignored; a duplicate id is kept once, since this is a set.
     */
    public void reserveWorker(String workerId) {
        if (workerId != null) {
            reservedWorkers.add(workerId);
        }
    }

    public void releaseWorker(String workerId) {
        reservedWorkers.remove(workerId);
    }

    public void reserveDelivery(String workerId) {
        if (workerId != null) {
            reservedDeliveries.add(workerId);
        }
    }

    public void releaseDelivery(String workerId) {
        reservedDeliveries.remove(workerId);
    }

    /**
     * A fresh set with workers first, then deliveries; a human in both appears once.
     */
    public Set<String> allReservedHumans() {
        LinkedHashSet<String> ids = new LinkedHashSet<>(reservedWorkers);
        ids.addAll(reservedDeliveries);
        return ids;
    }

    /**
     * Treats the building as the closed unit square at its tile. Tile (3,4) covers x from 3 to 4
     * inclusive, so a point on a shared edge matches both neighbouring tiles.
     */
    public boolean containsPoint(float worldX, float worldY) {
        return worldX >= tileX && worldX <= tileX + 1f
                && worldY >= tileY && worldY <= tileY + 1f;
    }

    public String displayName() {
        return type.displayName();
    }

    /**
     * Construction outranks repair, and repair outranks upgrade readiness; a building under
     * construction that is also repairing shows the repair label.
     */
    public String statusLabel() {
        if (underConstruction) {
            return repairing ? "Reparatur" : "Baustelle";
        }
        if (repairing) {
            return "Reparatur";
        }
        if (upgradeCandidate) {
            return "Upgrade bereit";
        }
        return "Betrieb";
    }
}
