/*
 * Scales fixed base spacings, given in units at UI scale 1, by the passed UI scale, e.g.
 * outerPadding at scale 1.12 is 20.16; it holds no state, so one instance can be shared.
 */
package com.evlelor.godsim.rendering;

public final class UiSpacing {
    public float outerPadding(float uiScale) {
        return 18f * uiScale;
    }

    public float panelPadding(float uiScale) {
        return 16f * uiScale;
    }

    public float cardGap(float uiScale) {
        return 12f * uiScale;
    }

    public float blockGap(float uiScale) {
        return 20f * uiScale;
    }

    public float itemGap(float uiScale) {
        return 16f * uiScale;
    }

    public float compactGap(float uiScale) {
        return 13f * uiScale;
    }

    public float meterGap(float uiScale) {
        return 20f * uiScale;
    }

    public float titleInset(float uiScale) {
        return 14f * uiScale;
    }
}
