/*
 * Defines six human activity states, each paired with a fixed display label.
 */
package com.evlelor.godsim.entities

enum class HumanActivityState(val displayName: String) {
    SURVIVAL("Ueberleben"),
    WORK("Arbeit"),
    DEFENSE("Verteidigung"),
    FAITH("Andacht"),
    FAMILY("Familie"),
    REST("Erholung")
}
