/*
 * Picks the single live entity under a world point. A kind's priority outweighs everything else;
 * sprite top edge, closeness to sprite center and smaller area only break ties. It returns null if
 * no live entity contains the point.
 */
package com.evlelor.godsim.entity;

public final class EntitySelectionSystem {
    public BaseEntity pick(EntityManager entityManager, float worldX, float worldY) {
        BaseEntity best = null;
        float bestScore = Float.NEGATIVE_INFINITY;
        for (BaseEntity entity : entityManager.all()) {
            if (!entity.alive() || !entity.containsPoint(worldX, worldY)) {
                continue;
            }
            float centerX = entity.x() + entity.spriteOffsetXTiles() + entity.spriteWidthTiles() * 0.5f;
            float centerY = entity.y() + entity.spriteOffsetYTiles() + entity.spriteHeightTiles() * 0.5f;
            float dx = centerX - worldX;
            float dy = centerY - worldY;
            float distanceSq = dx * dx + dy * dy;
            // Depth is the sprite's top edge, so taller or higher-placed sprites score more.
            float depth = entity.y() + entity.spriteOffsetYTiles() + entity.spriteHeightTiles();
            float visualArea = entity.spriteWidthTiles() * entity.spriteHeightTiles();
            // Kind priority dominates; depth, closeness to center and smaller sprites break ties
            float score = entity.selectionPriority() * 100f + depth * 4f - distanceSq * 14f - visualArea * 0.08f;
            if (score > bestScore) {
                bestScore = score;
                best = entity;
            }
        }
        return best;
    }
}
