/*
 * Two sexes with display names; fromSeed uses the lowest bit, so even seeds, including negative
 * ones, give FEMALE.
 */
package com.evlelor.godsim.entities

enum class PersonSex {
    FEMALE,
    MALE;

    val displayName: String
        get() = when (this) {
            FEMALE -> "Weiblich"
            MALE -> "Maennlich"
        }

    companion object {
        fun fromSeed(seed: Int): PersonSex = if ((seed and 1) == 0) FEMALE else MALE
    }
}
