/*
 * Holds five fixed int and float tuning constants for settlement growth in a class whose private
 * constructor keeps it from being instantiated.
 */
package com.evlelor.godsim.config;

public final class SettlementGrowthConfig {
    public static final int MIN_POPULATION_FOR_COLONY = 28;
    public static final int TARGET_HOUSING_BUFFER = 4;
    public static final float SCARCITY_BUILD_BLOCK = 0.58f;
    public static final float BUILDING_DECAY_THRESHOLD = 0.35f;
    public static final float ELECTRICITY_EFFICIENCY_BONUS = 0.18f;

    private SettlementGrowthConfig() {
    }
}
