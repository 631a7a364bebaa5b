/*
 * Represents one tile-sized placement spot for a building. It holds fixed placement data (zone,
 * tile coordinates, priority, road alignment, accepted types) and changing occupancy and
 * validation state. reserveProject, assignBuilding, clearReservation and clearBuilding keep status
 * in step with the reserved project id and the building id. setValidation overwrites status,
 * reason and connectivity directly. validForProject is true only while status is VALID, so a
 * reservation, a building or a non-VALID validation result blocks new projects.
 */
package com.evlelor.godsim.building;

import com.evlelor.godsim.tiles.TileType;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class BuildSlot {
    private final String id;
    private final ZoneType zoneType;
    private final int tileX;
    private final int tileY;
    private final int priority;
    private final boolean roadAligned;
    private final Set<BuildingType> allowedTypes;

    private String buildingId;
    private String reservedProjectId;
    private BuildSlotStatus status;
    private String validationReason;
    private boolean roadConnected;
    private boolean reachableFromCore;

    public BuildSlot(String id,
                     ZoneType zoneType,
                     int tileX,
                     int tileY,
                     int priority,
                     boolean roadAligned,
                     Set<BuildingType> allowedTypes) {
        this.id = id;
        this.zoneType = zoneType;
        this.tileX = tileX;
        this.tileY = tileY;
        this.priority = priority;
        this.roadAligned = roadAligned;
        // Copying into a LinkedHashSet keeps the caller's iteration order and detaches the slot
        // from later changes to the passed set; allowedTypes() hands it out read-only.
        this.allowedTypes = new LinkedHashSet<BuildingType>(allowedTypes);
        this.status = BuildSlotStatus.VALID;
        this.validationReason = "not evaluated";
        // Until setValidation runs, road connection is assumed from alignment alone and the slot
        // counts as reachable from the core.
        this.roadConnected = roadAligned;
        this.reachableFromCore = true;
    }

    public String id() {
        return id;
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

    public int priority() {
        return priority;
    }

    public boolean roadAligned() {
        return roadAligned;
    }

    public Set<BuildingType> allowedTypes() {
        return Collections.unmodifiableSet(allowedTypes);
    }

    public boolean accepts(BuildingType type) {
        return allowedTypes.contains(type);
    }

    public boolean occupied() {
        return buildingId != null;
    }

    public boolean reserved() {
        return reservedProjectId != null;
    }

    /**
     * free() looks only at the two ids, not at status, so a slot that setValidation marked
     * non-VALID can still be free.
     */
    public boolean free() {
        return buildingId == null && reservedProjectId == null;
    }

    public String buildingId() {
        return buildingId;
    }

    public String reservedProjectId() {
        return reservedProjectId;
    }

    public BuildSlotStatus status() {
        return status;
    }

    public String validationReason() {
        return validationReason;
    }

    public boolean roadConnected() {
        return roadConnected;
    }

    public boolean reachableFromCore() {
        return reachableFromCore;
    }

    public void reserveProject(String projectId) {
        this.reservedProjectId = projectId;
        this.status = BuildSlotStatus.RESERVED;
    }

    /**
     * A null projectId clears any reservation, while a non-matching id leaves the slot untouched;
     * status then falls back to ACTIVE if a building is still assigned, otherwise VALID.
     */
    public void clearReservation(String projectId) {
        if (reservedProjectId == null) {
            return;
        }
        if (projectId == null || reservedProjectId.equals(projectId)) {
            reservedProjectId = null;
            status = buildingId == null ? BuildSlotStatus.VALID : BuildSlotStatus.ACTIVE;
        }
    }

    /**
     * Assigning a building drops any reservation.
     */
    public void assignBuilding(String buildingId) {
        this.buildingId = buildingId;
        this.reservedProjectId = null;
        this.status = BuildSlotStatus.ACTIVE;
    }

    public void clearBuilding() {
        this.buildingId = null;
        // While a reservation is still held, status is left as it is rather than reset to VALID.
        if (reservedProjectId == null) {
            this.status = BuildSlotStatus.VALID;
        }
    }

    public void setValidation(BuildSlotStatus status,
                              String validationReason,
                              boolean roadConnected,
                              boolean reachableFromCore) {
        this.status = status;
        // A null reason is stored as "-", so validationReason is non-null after any validation.
        this.validationReason = validationReason != null ? validationReason : "-";
        this.roadConnected = roadConnected;
        this.reachableFromCore = reachableFromCore;
    }

    public boolean validForProject() {
        return status == BuildSlotStatus.VALID;
    }

    /**
     * FOOD slots take only grass, soil or swamp; DEFENSE and INDUSTRY reject deep and shallow
     * water; every other zone also rejects mountains.
     */
    public boolean acceptsTerrain(TileType tileType) {
        switch (zoneType) {
            case FOOD:
                return tileType == TileType.GRASS || tileType == TileType.SOIL || tileType == TileType.SWAMP;
            case DEFENSE:
                return tileType != TileType.WATER && tileType != TileType.SHALLOW_WATER;
            case INDUSTRY:
                return tileType != TileType.WATER && tileType != TileType.SHALLOW_WATER;
            case CIVIC:
            case RESIDENTIAL:
            case STORAGE:
            default:
                return tileType != TileType.WATER && tileType != TileType.SHALLOW_WATER && tileType != TileType.MOUNTAIN;
        }
    }

    public boolean containsPoint(float worldX, float worldY) {
        // Both bounds are inclusive, so a point on a shared edge, e.g. x = 4.0 between slots at
        // tileX 3 and 4, lies in both.
        return worldX >= tileX && worldX <= tileX + 1f && worldY >= tileY && worldY <= tileY + 1f;
    }

    public String summary() {
        return zoneType.label() + " (" + tileX + "," + tileY + ") " + status;
    }
}
