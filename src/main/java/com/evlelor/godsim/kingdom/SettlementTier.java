/*
 * Ordered settlement tiers, each carrying a level, a minimum population, a sprite scale and a
 * territory influence; all four values rise from CAMP to METROPOLIS.
 */
package com.evlelor.godsim.kingdom;

public enum SettlementTier {
    /**
     * Level always equals the constant's ordinal, and the minimum populations ascend 0, 6, 12, 18,
     * 30, 42, 58.
     */
    CAMP(0, 0, 0.98f, 4),
    HAMLET(1, 6, 1.06f, 6),
    VILLAGE(2, 12, 1.14f, 8),
    TOWN(3, 18, 1.22f, 10),
    CITY(4, 30, 1.30f, 13),
    CAPITAL(5, 42, 1.38f, 16),
    METROPOLIS(6, 58, 1.50f, 22);

    private final int level;
    private final int minPopulation;
    private final float spriteScale;
    private final int territoryInfluence;

    SettlementTier(int level, int minPopulation, float spriteScale, int territoryInfluence) {
        this.level = level;
        this.minPopulation = minPopulation;
        this.spriteScale = spriteScale;
        this.territoryInfluence = territoryInfluence;
    }

    public int level() {
        return level;
    }

    public int minPopulation() {
        return minPopulation;
    }

    public float spriteScale() {
        return spriteScale;
    }

    public int territoryInfluence() {
        return territoryInfluence;
    }
}
