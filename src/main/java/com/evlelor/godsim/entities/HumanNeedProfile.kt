/*
 * Holds one human's pressure values and derives need flags from fixed thresholds.
 */
package com.evlelor.godsim.entities

data class HumanNeedProfile(
    val healthRatio: Float,
    val hungerPressure: Float,
    val thirstPressure: Float,
    val staminaPressure: Float,
    val threatPressure: Float,
    val scarcityPressure: Float,
    val homeDistance: Float
) {
    /**
     * Low health or high hunger or thirst counts as urgent; for example, hunger 0.8 makes this
     * true and also sets needsFood.
     */
    val urgentSurvival: Boolean get() = healthRatio < 0.4f || hungerPressure > 0.78f || thirstPressure > 0.74f
    /**
     * Scarcity alone can trigger needsFood or needsWater, even when hunger and thirst are low.
     */
    val needsFood: Boolean get() = hungerPressure > 0.45f || scarcityPressure > 0.62f
    val needsWater: Boolean get() = thirstPressure > 0.42f || scarcityPressure > 0.55f
    val needsRest: Boolean get() = staminaPressure > 0.60f || healthRatio < 0.55f
}
