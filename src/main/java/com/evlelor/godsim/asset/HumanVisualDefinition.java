/*
 * Extends the base palette with skin and hair colors, one held or worn accessory, and six boolean
 * costume flags. Skin and hair follow the same copy-in, copy-out rule as the base colors, so the
 * definition cannot be changed after construction. The accessory and flags are kept exactly as
 * passed.
 */
package com.evlelor.godsim.asset;

import com.badlogic.gdx.graphics.Color;

public final class HumanVisualDefinition extends EntityVisualDefinition {
    private final Color skin;
    private final Color hair;
    private final Accessory accessory;
    private final boolean child;
    private final boolean hood;
    private final boolean helmet;
    private final boolean shoulderPads;
    private final boolean sash;
    private final boolean cape;

    /**
     * Each figure carries exactly one accessory. NONE is an ordinary constant, so code that
     * switches on the accessory must handle it alongside the real items.
     */
    public enum Accessory {
        NONE,
        SATCHEL,
        HOE,
        HAMMER,
        SPEAR,
        STAFF,
        CROWN
    }

    public HumanVisualDefinition(String textureKey,
                                 Color outline,
                                 Color primary,
                                 Color secondary,
                                 Color accent,
                                 Color highlight,
                                 Color skin,
                                 Color hair,
                                 Accessory accessory,
                                 boolean child,
                                 boolean hood,
                                 boolean helmet,
                                 boolean shoulderPads,
                                 boolean sash,
                                 boolean cape) {
        super(textureKey, outline, primary, secondary, accent, highlight);
        // These are copied like the base palette, so the caller can reuse its Color objects for
        // the next definition.
        this.skin = new Color(skin);
        this.hair = new Color(hair);
        this.accessory = accessory;
        this.child = child;
        this.hood = hood;
        this.helmet = helmet;
        this.shoulderPads = shoulderPads;
        this.sash = sash;
        this.cape = cape;
    }

    public Color skin() {
        // This returns a fresh copy each time, so changing it does not change the figure's stored
        // skin color.
        return new Color(skin);
    }

    public Color hair() {
        return new Color(hair);
    }

    public Accessory accessory() {
        return accessory;
    }

    public boolean child() {
        return child;
    }

    public boolean hood() {
        return hood;
    }

    public boolean helmet() {
        return helmet;
    }

    public boolean shoulderPads() {
        return shoulderPads;
    }

    public boolean sash() {
        return sash;
    }

    public boolean cape() {
        return cape;
    }
}
