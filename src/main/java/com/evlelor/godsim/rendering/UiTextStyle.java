/*
 * Pairs each text role with a size multiplier, which UiTypography.textScale applies to the base
 * font scale, and a line-height multiplier that UiTypography.lineHeight applies on top of that
 * scaled size.
 */
package com.evlelor.godsim.rendering;

public enum UiTextStyle {
    HEADING(1.38f, 1.14f),
    SECTION(1.16f, 1.10f),
    LABEL(1.03f, 1.06f),
    VALUE(1.11f, 1.08f),
    TOOLTIP(1.00f, 1.06f),
    SMALL(0.95f, 1.00f);

    private final float multiplier;
    private final float lineHeightMultiplier;

    UiTextStyle(float multiplier, float lineHeightMultiplier) {
        this.multiplier = multiplier;
        this.lineHeightMultiplier = lineHeightMultiplier;
    }

    public float multiplier() {
        return multiplier;
    }

    public float lineHeightMultiplier() {
        return lineHeightMultiplier;
    }
}
