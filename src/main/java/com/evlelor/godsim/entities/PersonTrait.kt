/*
 * Defines personality traits with stat modifiers and chooses one from a seed, either directly or
 * by inheriting one of two given traits.
 */
package com.evlelor.godsim.entities

enum class PersonTrait(
    val displayName: String,
    val healthBonus: Float,
    val staminaBonus: Float,
    val fertilityBonus: Float,
    val faithBias: Float,
    val fearBias: Float
) {
    HARDY("Robust", 12f, 6f, 0.02f, 0f, -2f),
    ZEALOUS("Fromm", 0f, 0f, 0.01f, 10f, -1f),
    TIMID("Scheu", -4f, -4f, -0.01f, 0f, 12f),
    WARLIKE("Kriegerisch", 6f, 4f, 0f, -2f, 2f),
    DILIGENT("Fleissig", 4f, 10f, 0.01f, 2f, -2f),
    CURIOUS("Neugierig", 0f, 4f, 0f, 4f, 0f);

    companion object {
        /**
         * Maps a seed to a trait by absolute value modulo six; seed 15 gives 3, which is DILIGENT.
         */
        fun fromSeed(seed: Int): PersonTrait = entries[kotlin.math.abs(seed) % entries.size]

        // 42% primary, 42% secondary, otherwise a trait derived from the seed
        fun inherit(seed: Int, primary: PersonTrait, secondary: PersonTrait): PersonTrait {
            // Seed 1290 rolls 90, so the trait comes from fromSeed(40007), and 40007 % 6 = 5
            // selects CURIOUS.
            val roll = kotlin.math.abs(seed) % 100
            return when {
                roll < 42 -> primary
                roll < 84 -> secondary
                else -> fromSeed(seed * 31 + 17)
            }
        }
    }
}
