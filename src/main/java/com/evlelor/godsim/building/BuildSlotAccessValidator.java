/*
 * Classifies one build slot for a village and writes the outcome (status, reason text,
 * road-connected flag, reachable flag) into the slot. Bounds, world cell and terrain are checked
 * first, and any failure ends with BLOCKED and both flags false. Otherwise the flags come from
 * Manhattan distance to the village tile, the slot's road alignment and neighbor tests on the
 * village. Occupied and reserved slots then keep those states, and the other slots are checked for
 * reach and then for the road rule.
 */
package com.evlelor.godsim.building;

import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class BuildSlotAccessValidator {
    public void validate(VillageEntity village, BuildSlot slot, World world) {
        if (!world.inBounds(slot.tileX(), slot.tileY())) {
            slot.setValidation(BuildSlotStatus.BLOCKED, "out of bounds", false, false);
            return;
        }
        WorldCell cell = world.cell(slot.tileX(), slot.tileY());
        if (cell == null) {
            slot.setValidation(BuildSlotStatus.BLOCKED, "missing world cell", false, false);
            return;
        }
        if (!slot.acceptsTerrain(cell.tileType())) {
            slot.setValidation(BuildSlotStatus.BLOCKED, "terrain unsuitable", false, false);
            return;
        }

        // Manhattan distance in tiles: village at (10,10) and slot at (13,12) give 3 + 2 = 5, so a
        // RESIDENTIAL slot there is nearCore because 5 <= 5.
        int distanceToCore = Math.abs(village.tileX() - slot.tileX()) + Math.abs(village.tileY() - slot.tileY());
        boolean nearCore = distanceToCore <= preferredCoreDistance(slot.zoneType());
        // Any slot within 2 tiles of the core counts as on the road axis even if it is not
        // road-aligned.
        boolean nearRoadAxis = slot.roadAligned() || distanceToCore <= 2;
        boolean nearOccupied = village.hasOccupiedNeighbor(slot.tileX(), slot.tileY(), 1);
        boolean nearRoadBuilding = village.hasRoadAnchorNeighbor(slot.tileX(), slot.tileY(), 1);
        boolean roadConnected = nearRoadAxis || nearOccupied || nearRoadBuilding;
        // A RESIDENTIAL slot at distance 7 is not nearCore (7 > 5) but is reachable (7 <= 8); at
        // distance 9 it is reachable only with an occupied neighbor.
        boolean reachable = nearCore || nearOccupied || distanceToCore <= maxReachDistance(slot.zoneType());

        // Occupied and reserved are checked before reach and road, so a standing building or a
        // project slot is never reported INACCESSIBLE; the computed flags are still stored.
        if (slot.occupied()) {
            slot.setValidation(BuildSlotStatus.ACTIVE, "building active", roadConnected, reachable);
            return;
        }
        if (slot.reserved()) {
            slot.setValidation(BuildSlotStatus.RESERVED, "reserved for project", roadConnected, reachable);
            return;
        }
        if (!reachable) {
            slot.setValidation(BuildSlotStatus.INACCESSIBLE, "too far from village core", roadConnected, false);
            return;
        }
        // Only zones for which requiresRoad is true can fail here; FOOD and DEFENSE slots fall
        // through to VALID with "usable" when unconnected.
        if (requiresRoad(slot.zoneType()) && !roadConnected) {
            slot.setValidation(BuildSlotStatus.REQUIRES_ROAD_CONNECTION, "no road connection", false, true);
            return;
        }
        slot.setValidation(BuildSlotStatus.VALID, roadConnected ? "connected" : "usable", roadConnected, true);
    }

    /**
     * DEFENSE and any zone type not listed fall to the default and need no road.
     */
    private boolean requiresRoad(ZoneType type) {
        switch (type) {
            case RESIDENTIAL:
            case STORAGE:
            case CIVIC:
            case INDUSTRY:
                return true;
            case FOOD:
            case DEFENSE:
            default:
                return false;
        }
    }

    /**
     * For every zone this radius is exactly 3 tiles below maxReachDistance (5/8, 6/9, 8/11, 9/12).
     */
    private int preferredCoreDistance(ZoneType type) {
        switch (type) {
            case RESIDENTIAL:
                return 5;
            case STORAGE:
                return 5;
            case INDUSTRY:
                return 6;
            case CIVIC:
                return 5;
            case FOOD:
                return 8;
            case DEFENSE:
            default:
                return 9;
        }
    }

    private int maxReachDistance(ZoneType type) {
        switch (type) {
            case RESIDENTIAL:
                return 8;
            case STORAGE:
                return 8;
            case INDUSTRY:
                return 9;
            case CIVIC:
                return 8;
            case FOOD:
                return 11;
            case DEFENSE:
            default:
                return 12;
        }
    }
}
