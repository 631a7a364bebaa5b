/*
 * Holds a texture key and a five-color palette as the common base for human and animal visuals.
 * Colors are copied when stored and copied again on every read, so neither the builder nor any
 * reader can alter the stored palette.
 */
package com.evlelor.godsim.asset;

import com.badlogic.gdx.graphics.Color;

public class EntityVisualDefinition {
    private final String textureKey;
    private final Color outline;
    private final Color primary;
    private final Color secondary;
    private final Color accent;
    private final Color highlight;

    public EntityVisualDefinition(String textureKey, Color outline, Color primary, Color secondary, Color accent, Color highlight) {
        this.textureKey = textureKey;
        this.outline = new Color(outline);
        this.primary = new Color(primary);
        this.secondary = new Color(secondary);
        this.accent = new Color(accent);
        this.highlight = new Color(highlight);
    }

    public String textureKey() {
        return textureKey;
    }

    public Color outline() {
        // Each call allocates a new Color; callers may tint or mutate it freely, but repeated
        // reads in a render loop create garbage.
        return new Color(outline);
    }

    public Color primary() {
        return new Color(primary);
    }

    public Color secondary() {
        return new Color(secondary);
    }

    public Color accent() {
        return new Color(accent);
    }

    public Color highlight() {
        return new Color(highlight);
    }
}
