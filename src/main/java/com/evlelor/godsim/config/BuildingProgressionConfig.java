/*
 * Computes the wood, stone and labor an upgrade to a target level costs; each cost grows linearly
 * with the levels above 1 and is then capped.
 */
package com.evlelor.godsim.config;

public final class BuildingProgressionConfig {
    public static final int UPGRADE_WOOD_PER_LEVEL = 3;
    public static final int UPGRADE_STONE_PER_LEVEL = 2;
    public static final float UPGRADE_LABOR_PER_LEVEL = 5f;

    public static final int MAX_UPGRADE_WOOD = 45;
    public static final int MAX_UPGRADE_STONE = 36;
    public static final float MAX_UPGRADE_LABOR = 60f;

    private BuildingProgressionConfig() {
    }

    public static int upgradeCostWood(int targetLevel) {
        return Math.min(MAX_UPGRADE_WOOD, UPGRADE_WOOD_PER_LEVEL * upgradeSteps(targetLevel));
    }

    public static int upgradeCostStone(int targetLevel) {
        return Math.min(MAX_UPGRADE_STONE, UPGRADE_STONE_PER_LEVEL * upgradeSteps(targetLevel));
    }

    public static float upgradeLabor(int targetLevel) {
        return Math.min(MAX_UPGRADE_LABOR, UPGRADE_LABOR_PER_LEVEL * upgradeSteps(targetLevel));
    }

    /**
     * A target level at or below 1 gives zero steps and so no cost. For example, target 4 gives 3
     * steps: 9 wood, 6 stone and 15 labor. Wood reaches its cap from level 16 on.
     */
    private static int upgradeSteps(int targetLevel) {
        return Math.max(0, targetLevel - 1);
    }
}
