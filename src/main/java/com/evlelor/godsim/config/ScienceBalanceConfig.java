/*
 * Holds fixed research-rate constants and two helpers that turn a 0 to 100 stability or prosperity
 * score into a multiplier; prosperity maps the same way as stability but onto 0.7 to 1.3.
 */
package com.evlelor.godsim.config;

public final class ScienceBalanceConfig {
    public static final float BASE_RESEARCH_PER_SETTLEMENT = 0.8f;
    public static final float POPULATION_RESEARCH_FACTOR = 0.08f;
    public static final float EDUCATION_BONUS = 2.4f;
    public static final float LIBRARY_BONUS = 4.2f;
    public static final float WORKSHOP_BONUS = 1.3f;
    public static final float POWER_RESEARCH_BONUS = 1.6f;

    private ScienceBalanceConfig() {
    }

    /**
     * Clamps stability/100 into 0 to 1 and maps it linearly onto 0.65 to 1.35, so 50 gives 0.65 +
     * 0.5 * 0.7 = 1.0.
     */
    public static float stabilityMultiplier(float stability) {
        float n = Math.max(0f, Math.min(1f, stability / 100f));
        return 0.65f + n * 0.7f;
    }

    public static float prosperityMultiplier(float prosperity) {
        float n = Math.max(0f, Math.min(1f, prosperity / 100f));
        return 0.7f + n * 0.6f;
    }
}
