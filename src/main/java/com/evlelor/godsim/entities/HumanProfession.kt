/*
 * Lists professions with display names and picks one from a seed.
 */
package com.evlelor.godsim.entities

enum class HumanProfession(val displayName: String) {
    VILLAGER("Dorfbewohner"),
    FARMER("Bauer"),
    BUILDER("Baumeister"),
    WARRIOR("Krieger"),
    PRIEST("Priester");

    companion object {
        /**
         * Seed -7 gives 7 % 5 = 2, which selects BUILDER.
         */
        @JvmStatic
        fun fromSeed(seed: Int): HumanProfession = entries[kotlin.math.abs(seed) % entries.size]
    }
}
