/*
 * Enumerates the tasks a human can be assigned.
 */
package com.evlelor.godsim.entities

enum class HumanTaskType {
    NONE,
    RETURN_HOME,
    GATHER_FOOD,
    GATHER_WATER,
    GATHER_WOOD,
    GATHER_STONE,
    BUILD_SUPPORT,
    PATROL,
    PRAY,
    REST,
    FLEE,
    DEFEND;

    /**
     * True only for GATHER_WOOD, GATHER_STONE and BUILD_SUPPORT; every other task returns false.
     */
    fun usesConstructionReservation(): Boolean {
        return this == GATHER_WOOD || this == GATHER_STONE || this == BUILD_SUPPORT
    }
}
