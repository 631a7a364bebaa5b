/*
 * Adds animal drawing traits to the shared texture key and five-color palette: a body style and
 * four boolean features. The body style and flags are stored exactly as passed, with no defaults
 * or checks.
 */
package com.evlelor.godsim.asset;

import com.badlogic.gdx.graphics.Color;

public final class AnimalVisualDefinition extends EntityVisualDefinition {
    private final BodyStyle bodyStyle;
    private final boolean horns;
    private final boolean tusks;
    private final boolean fluffy;
    private final boolean aquatic;

    public enum BodyStyle { DEER, BOAR, SHEEP, WOLF, FISH, RABBIT }

    public AnimalVisualDefinition(String textureKey, Color outline, Color primary, Color secondary, Color accent,
                                  Color highlight, BodyStyle bodyStyle, boolean horns, boolean tusks, boolean fluffy, boolean aquatic) {
        // The base constructor copies each color, so later changes to the caller's Color objects
        // do not reach this definition.
        super(textureKey, outline, primary, secondary, accent, highlight);
        this.bodyStyle = bodyStyle;
        this.horns = horns;
        this.tusks = tusks;
        this.fluffy = fluffy;
        this.aquatic = aquatic;
    }

    public BodyStyle bodyStyle() { return bodyStyle; }
    public boolean horns() { return horns; }
    public boolean tusks() { return tusks; }
    public boolean fluffy() { return fluffy; }
    public boolean aquatic() { return aquatic; }
}
