/*
 * Outcomes a build-slot validation can record for one slot.
 */
package com.evlelor.godsim.building;

public enum BuildSlotStatus {
    VALID,
    BLOCKED,
    INACCESSIBLE,
    REQUIRES_ROAD_CONNECTION,
    RESERVED,
    ACTIVE
}
