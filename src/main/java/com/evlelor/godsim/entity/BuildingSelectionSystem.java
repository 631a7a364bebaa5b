/*
 * Finds which village building lies under a world point. It scans buildings of live villages only
 * and skips any whose containsPoint misses. The candidate whose tile center is nearest the point
 * scores highest and wins.
 */
package com.evlelor.godsim.entity;

import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.entities.VillageEntity;

public final class BuildingSelectionSystem {
    public VillageBuilding pick(EntityManager entityManager, float worldX, float worldY) {
        VillageBuilding best = null;
        float bestScore = Float.NEGATIVE_INFINITY;
        for (VillageEntity village : entityManager.byType(VillageEntity.class)) {
            if (!village.alive()) {
                continue;
            }
            for (VillageBuilding building : village.buildings()) {
                if (!building.containsPoint(worldX, worldY)) {
                    continue;
                }
                float centerX = building.tileX() + 0.5f;
                float centerY = building.tileY() + 0.5f;
                float dx = centerX - worldX;
                float dy = centerY - worldY;
                // Distance is measured from the building's tile center (tileX + 0.5), not from its
                // sprite rectangle.
                float distanceSq = dx * dx + dy * dy;
                // Small tie-breaker so later building types win on equal distance
                float typeBias = building.type().ordinal() * 0.01f;
                // A click 0.5 tiles from the center gives 140 − 0.25·16 = 136 plus the bias.
                // Strict > keeps the first building found on an exact tie. The method returns null
                // when nothing contains the point.
                float score = 140f - distanceSq * 16f + typeBias;
                if (score > bestScore) {
                    bestScore = score;
                    best = building;
                }
            }
        }
        return best;
    }
}
