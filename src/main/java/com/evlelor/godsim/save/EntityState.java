/*
 * Serializable holder for the living entities of a saved game, one snapshot each with id, runtime
 * class simple name, display name, position and a small JSON payload.
 */
package com.evlelor.godsim.save;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EntityState implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<EntitySnapshot> entities = new ArrayList<>();

    public static final class EntitySnapshot implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String type;
        public String name;
        public float x;
        public float y;
        public String payloadJson;
    }

}
