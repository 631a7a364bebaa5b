/*
 * Holds the current on/off state of every world law, seeded from each law's default at
 * construction; toggle and set overwrite a state, and enabled reads it.
 */
package com.evlelor.godsim.worldlaw;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public final class WorldLawRegistry {
    private final ObjectMap<WorldLaw, Boolean> states = new ObjectMap<>();

    public WorldLawRegistry() {
        for (WorldLaw law : WorldLaw.values()) {
            states.put(law, law.defaultEnabled());
        }
    }

    public boolean enabled(WorldLaw law) {
        Boolean value = states.get(law);
        // Falls back to the law's default when no state is stored for it.
        return value != null ? value : law.defaultEnabled();
    }

    public boolean toggle(WorldLaw law) {
        boolean next = !enabled(law);
        states.put(law, next);
        return next;
    }

    public void set(WorldLaw law, boolean enabled) {
        states.put(law, enabled);
    }

    public Array<WorldLaw> laws() {
        // Builds a new array in declaration order on each call, so changing it leaves the stored
        // states untouched.
        Array<WorldLaw> laws = new Array<>();
        for (WorldLaw law : WorldLaw.values()) {
            laws.add(law);
        }
        return laws;
    }
}
