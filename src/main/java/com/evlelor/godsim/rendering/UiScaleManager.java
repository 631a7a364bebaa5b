/*
 * Turns client settings and screen size into a UI scale and a font scale; resolveFontScale builds
 * on resolveUiScale, so both follow the same mode.
 */
package com.evlelor.godsim.rendering;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.UiScaleMode;

public final class UiScaleManager {
    public float resolveUiScale(ClientSettings settings, int width, int height) {
        // A null mode is treated as AUTO.
        UiScaleMode mode = settings.uiScaleMode == null ? UiScaleMode.AUTO : settings.uiScaleMode;
        return switch (mode) {
            case SMALL -> 0.90f;
            case MEDIUM -> 1.00f;
            case LARGE -> 1.15f;
            case AUTO -> autoScale(width, height);
        };
    }

    public float resolveFontScale(ClientSettings settings, int width, int height) {
        float base = resolveUiScale(settings, width, height);
        // The font percentage is clamped to 80..140 and the result never drops below 1, e.g.
        // MEDIUM at 100 percent gives 1.08.
        float fontPercent = Math.max(80, Math.min(140, settings.fontScalePercent)) / 100f;
        return Math.max(1f, base * 1.08f * fontPercent);
    }

    private float autoScale(int width, int height) {
        // AUTO steps on the shorter screen side, so 1920 by 1080 and 1080 by 1920 both give 1.12.
        int shortest = Math.min(width, height);
        if (shortest <= 720) {
            return 1.00f;
        }
        if (shortest <= 900) {
            return 1.06f;
        }
        if (shortest <= 1200) {
            return 1.12f;
        }
        return 1.20f;
    }
}
