/*
 * Tracks an integer count per resource type, starting at zero; callers add stock, try
 * all-or-nothing consumption, and take detached copies of the counts.
 */
package com.evlelor.godsim.resources;

import java.util.EnumMap;
import java.util.Map;

public final class ResourceStorage {
    private final EnumMap<ResourceType, Integer> values = new EnumMap<>(ResourceType.class);

    public ResourceStorage() {
        // Seeding each type with zero keeps later get calls from unboxing a missing entry.
        for (ResourceType value : ResourceType.values()) {
            values.put(value, 0);
        }
    }

    public void add(ResourceType type, int amount) {
        if (amount <= 0) {
            return;
        }
        values.put(type, values.get(type) + amount);
    }

    public boolean consume(ResourceType type, int amount) {
        if (amount <= 0) {
            return true;
        }
        int current = values.get(type);
        // All-or-nothing: with 3 stored, consuming 5 returns false and leaves 3.
        if (current < amount) {
            return false;
        }
        values.put(type, current - amount);
        return true;
    }

    public int get(ResourceType type) {
        return values.get(type);
    }

    public Map<ResourceType, Integer> snapshot() {
        return new EnumMap<>(values);
    }
}
