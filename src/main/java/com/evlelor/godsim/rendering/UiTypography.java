/*
 * Computes text scales and line heights from a UiTextStyle and a base font scale, plus fixed
 * vertical gaps multiplied by the UI scale.
 */
package com.evlelor.godsim.rendering;

public final class UiTypography {
    private static final float BASE_LINE_HEIGHT = 13.5f;

    public float textScale(UiTextStyle style, float baseFontScale) {
        return baseFontScale * style.multiplier();
    }

    public float lineHeight(UiTextStyle style, float baseFontScale) {
        // Line height is 13.5 times the style's text scale times its line-height multiplier,
        // floored at 12; e.g. LABEL at font scale 1.08 gives 13.5 times 1.1124 times 1.06, about
        // 15.92.
        return Math.max(12f, BASE_LINE_HEIGHT * textScale(style, baseFontScale) * style.lineHeightMultiplier());
    }

    public float titleGap(float uiScale) {
        return 22f * uiScale;
    }

    public float sectionGap(float uiScale) {
        return 18f * uiScale;
    }

    public float paragraphGap(float uiScale) {
        return 16f * uiScale;
    }
}
