/*
 * Turns world state into libGDX colors for drawing. tileTint picks a base hue from a cell's tile
 * type, shifts it by the cell's variation, fertility and moisture, then scales it by light and
 * tints it for weather. The other methods build fixed-hue overlay colors whose alpha or brightness
 * follows an intensity, strength or animation phase. Every method writes into the caller's Color
 * and returns that same object, so one instance can be reused per frame.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.Color;
import com.evlelor.godsim.simulation.WeatherType;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.WorldCell;

public final class RenderPalette {
    private static final Color GRASS = new Color(0.54f, 0.88f, 0.47f, 1f);
    private static final Color FOREST = new Color(0.30f, 0.66f, 0.36f, 1f);
    private static final Color WATER = new Color(0.34f, 0.70f, 0.95f, 1f);
    private static final Color SHALLOW_WATER = new Color(0.52f, 0.84f, 0.98f, 1f);
    private static final Color MOUNTAIN = new Color(0.62f, 0.66f, 0.73f, 1f);
    private static final Color DESERT = new Color(0.93f, 0.82f, 0.49f, 1f);
    private static final Color SWAMP = new Color(0.40f, 0.57f, 0.35f, 1f);
    private static final Color SNOW = new Color(0.97f, 0.99f, 1f, 1f);
    private static final Color SOIL = new Color(0.83f, 0.73f, 0.58f, 1f);
    private static final Color BURNT = new Color(0.49f, 0.46f, 0.44f, 1f);
    private static final Color HOLY_SITE = new Color(1f, 0.96f, 0.79f, 1f);
    private static final Color RUIN = new Color(0.75f, 0.72f, 0.68f, 1f);

    private RenderPalette() {
    }

    /**
     * The switch has no default, so a new TileType constant needs a case here to compile. The
     * offsets are centred, so variation 6 and fertility or moisture of 0.5 leave the base
     * untouched. For example, variation 10 adds 0.06 to every channel, and fertility 1.0 gives a
     * shift of 0.045, scaled by 0.25 into red and 0.55 into green.
     */
    public static Color tileTint(WorldCell cell, float light, WeatherType weather, Color out) {
        Color base = switch (cell.tileType()) {
            case GRASS -> GRASS;
            case FOREST -> FOREST;
            case WATER -> WATER;
            case SHALLOW_WATER -> SHALLOW_WATER;
            case MOUNTAIN -> MOUNTAIN;
            case DESERT -> DESERT;
            case SWAMP -> SWAMP;
            case SNOW -> SNOW;
            case SOIL -> SOIL;
            case BURNT -> BURNT;
            case HOLY_SITE -> HOLY_SITE;
            case RUIN -> RUIN;
        };

        float variance = (cell.variation() - 6) * 0.015f;
        float fertilityShift = (cell.fertility() - 0.5f) * 0.09f;
        float moistureShift = (cell.moisture() - 0.5f) * 0.07f;
        out.set(
            clamp01(base.r + variance + fertilityShift * 0.25f),
            clamp01(base.g + variance + fertilityShift * 0.55f + moistureShift * 0.2f),
            clamp01(base.b + variance + moistureShift * 0.45f),
            1f
        );

        if (cell.tileType() == TileType.FOREST && (cell.variation() % 11 == 0)) {
            // Deterministic accent tint for some forest tiles.
            out.mul(0.93f, 0.86f, 1.04f, 1f);
        }

        // Light 0 gives a factor of 0.74 and light 1 gives 1.14, so full light brightens past the
        // base tint; libGDX mul clamps each channel back to 1.
        float lightMul = 0.74f + light * 0.40f;
        out.mul(lightMul);

        // Water tiles are exempt only from the drought tint; rain and storm cool every tile.
        if (weather == WeatherType.RAIN || weather == WeatherType.STORM) {
            out.mul(0.95f, 0.97f, 1.03f, 1f);
        } else if (weather == WeatherType.DROUGHT && !TileVisualResolver.isWater(cell.tileType())) {
            out.mul(1.05f, 0.94f, 0.85f, 1f);
        }
        return out;
    }

    public static Color coastOverlay(float strength, float phase, Color out) {
        // Phase 0 to 1 maps the shimmer to 0.65 to 1.0 of strength, and the alpha never exceeds
        // 0.52.
        float shimmer = 0.65f + phase * 0.35f;
        out.set(0.87f, 0.96f, 1f, Math.min(0.52f, strength * shimmer));
        return out;
    }

    public static Color fireOverlay(float intensity, float phase, Color out) {
        // At intensity 0 and phase 0 the color has green 0.30 and alpha 0.20, so fire never fully
        // vanishes; at intensity 1 and phase 1 it reaches green 0.73 and alpha 0.75.
        float flicker = 0.20f + 0.80f * phase;
        out.set(
            1f,
            0.28f + intensity * 0.35f + flicker * 0.10f,
            0.07f,
            0.20f + intensity * 0.55f
        );
        return out;
    }

    public static Color rainDrop(boolean storm, Color out) {
        if (storm) {
            out.set(0.76f, 0.90f, 1f, 0.50f);
        } else {
            out.set(0.72f, 0.88f, 1f, 0.42f);
        }
        return out;
    }

    public static Color droughtHaze(float phase, Color out) {
        out.set(1f, 0.78f, 0.43f, 0.08f + 0.04f * phase);
        return out;
    }

    public static Color atmosphereOverlay(float light, WeatherType weather, Color out) {
        // Darkness is the inverse of light, so at light 0 a storm gives alpha 0.57 plus 0.08, or
        // 0.65. The final clamp keeps the weather boosts from pushing alpha past 1.
        float darkness = clamp01(1f - light);
        float alpha = darkness * 0.57f;
        float r = 0.03f;
        float g = 0.06f;
        float b = 0.10f;

        if (weather == WeatherType.RAIN) {
            b += 0.02f;
            alpha += 0.03f;
        } else if (weather == WeatherType.STORM) {
            b += 0.04f;
            alpha += 0.08f;
        } else if (weather == WeatherType.DROUGHT) {
            r += 0.05f;
            g += 0.02f;
            alpha += 0.04f;
        }

        out.set(r, g, b, clamp01(alpha));
        return out;
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
