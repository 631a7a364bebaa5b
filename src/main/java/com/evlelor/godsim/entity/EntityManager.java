/*
 * Keeps the simulation's entities in an ordered list plus an id lookup, and runs queries over
 * them. A tick calls updateAll on the living entities, and removeDead drops dead ones from both
 * structures and counts them. The queries other than byType skip dead entities.
 */
package com.evlelor.godsim.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.evlelor.godsim.simulation.SimulationContext;

public final class EntityManager {
    private final Array<BaseEntity> entities = new Array<>();
    private final ObjectMap<String, BaseEntity> byId = new ObjectMap<>();
    /**
     * Counts only entities that removeDead has pruned, so dead entities still in the list are not
     * yet included.
     */
    private int totalDeaths = 0;

    public void add(BaseEntity entity) {
        entities.add(entity);
        byId.put(entity.id(), entity);
    }

    public BaseEntity getById(String id) {
        return byId.get(id);
    }

    /**
     * Returns the backing array itself, so a caller's changes alter the manager's list but not the
     * id lookup.
     */
    public Array<BaseEntity> all() {
        return entities;
    }

    public void updateAll(SimulationContext context) {
        for (int i = 0; i < entities.size; i++) {
            BaseEntity entity = entities.get(i);
            if (entity.alive()) {
                entity.update(context);
            }
        }
    }

    public void removeDead() {
        // Walks backward because removeIndex shifts later elements down, and a forward walk would
        // skip the entity after each removed one.
        for (int i = entities.size - 1; i >= 0; i--) {
            BaseEntity entity = entities.get(i);
            if (!entity.alive()) {
                byId.remove(entity.id());
                entities.removeIndex(i);
                totalDeaths++;
            }
        }
    }

    public BaseEntity entityAtTile(int tileX, int tileY) {
        // The backward scan returns the most recently added living entity on the tile, or null if
        // there is none.
        for (int i = entities.size - 1; i >= 0; i--) {
            BaseEntity entity = entities.get(i);
            if (!entity.alive()) {
                continue;
            }
            if (entity.occupiesTile(tileX, tileY)) {
                return entity;
            }
        }
        return null;
    }

    public Array<BaseEntity> inRadius(float x, float y, float radius) {
        Array<BaseEntity> result = new Array<>();
        // Compares squared distances to avoid a square root, and a point exactly on the radius
        // counts as inside.
        float radius2 = radius * radius;
        for (BaseEntity entity : entities) {
            if (!entity.alive()) {
                continue;
            }
            float dx = entity.x() - x;
            float dy = entity.y() - y;
            if (dx * dx + dy * dy <= radius2) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends BaseEntity> Array<T> byType(Class<T> type) {
        Array<T> result = new Array<>();
        // Unlike the other queries, this one also returns dead entities that are still in the
        // list.
        for (BaseEntity entity : entities) {
            if (type.isInstance(entity)) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public boolean moveIfWalkable(BaseEntity entity, Vector2 target, SimulationContext context) {
        // The target is truncated to a tile and clamped into the world, so an out-of-range target
        // checks the nearest edge tile.
        int tx = Math.max(0, Math.min(context.world().width() - 1, (int) target.x));
        int ty = Math.max(0, Math.min(context.world().height() - 1, (int) target.y));
        if (!context.world().isWalkable(tx, ty)) {
            return false;
        }
        // Costly terrain lowers the chance of moving this tick
        float cost = context.world().movementCost(tx, ty);
        // A cost of 4 gives a 0.25 chance, while costs at or below 1 give a chance of 1 and so
        // always allow the move.
        float moveChance = 1f / Math.max(1f, cost);
        if (context.random().nextFloat() > moveChance) {
            return false;
        }
        // The stored position keeps its fractional part but is clamped to the range 0 through
        // width-1 and 0 through height-1.
        entity.setPosition(Math.max(0f, Math.min(context.world().width() - 1, target.x)),
                Math.max(0f, Math.min(context.world().height() - 1, target.y)));
        return true;
    }

    public int totalDeaths() {
        return totalDeaths;
    }
}
