/*
 * Defines five life stages in declaration order, from BABY to ELDER, each with a display label.
 */
package com.evlelor.godsim.entities

enum class AgeStage {
    BABY,
    CHILD,
    TEEN,
    ADULT,
    ELDER;

    /**
     * The `when` covers every constant, so any new stage fails to compile until it gets a label
     * here.
     */
    val displayName: String
        get() = when (this) {
            BABY -> "Baby"
            CHILD -> "Kind"
            TEEN -> "Jugend"
            ADULT -> "Erwachsen"
            ELDER -> "Aeltester"
        }
}
