/*
 * Kinds of work group, each with a German display label.
 */
package com.evlelor.godsim.entities

enum class WorkGroupType(val label: String) {
    BUILD_CREW("Bautrupp"),
    DELIVERY_CREW("Lieferteam"),
    FARM_TEAM("Ernteteam"),
    REPAIR_CREW("Reparaturteam"),
    DEFENSE_BAND("Verteidigungsgruppe")
}
