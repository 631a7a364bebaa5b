/*
 * Immutable limits and color rules for checking and translating a PNG map: size bounds, a file
 * byte cap, caps on unknown colors and unknown pixels, a color tolerance and the list of
 * RGB-to-token rules. defaultConfig supplies the standard set.
 */
package com.evlelor.godsim.mapimport;

import java.util.List;

public final class PngMapConfig {
    private final int minWidth;
    private final int minHeight;
    private final int maxWidth;
    private final int maxHeight;
    private final long maxFileBytes;
    private final int maxUnknownColors;
    private final int maxUnknownPixels;
    private final int colorTolerance;
    private final List<PngMapColorRule> colorRules;

    public PngMapConfig(int minWidth, int minHeight, int maxWidth, int maxHeight, long maxFileBytes,
            int maxUnknownColors, int maxUnknownPixels, int colorTolerance, List<PngMapColorRule> colorRules) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxFileBytes = maxFileBytes;
        this.maxUnknownColors = maxUnknownColors;
        this.maxUnknownPixels = maxUnknownPixels;
        this.colorTolerance = colorTolerance;
        // Copied into an unmodifiable list so the rule set cannot change after construction; a
        // null list or a null rule throws NullPointerException.
        this.colorRules = List.copyOf(colorRules);
    }

    /**
     * Defaults are 32x32 to 512x512 pixels, 16 * 1024 * 1024 = 16,777,216 bytes at most, 16
     * unknown colors, 256 unknown pixels, tolerance 64, and nine rules, each pairing a distinct
     * RGB value with a distinct token.
     */
    public static PngMapConfig defaultConfig() {
        // Argument order follows the constructor: minimum sizes, maximum sizes, byte cap, unknown
        // color cap, unknown pixel cap, tolerance, rules.
        return new PngMapConfig(
                32, 32,
                512, 512,
                16L * 1024L * 1024L,
                16,
                256,
                64,
                List.of(
                        new PngMapColorRule(0x2F6DFF, '~', "Wasser"),
                        new PngMapColorRule(0x66B8FF, ',', "Flachwasser"),
                        new PngMapColorRule(0x4CAF50, 'g', "Grasland"),
                        new PngMapColorRule(0x1E7A3A, 'f', "Wald"),
                        new PngMapColorRule(0xE5D06A, 'd', "Wueste"),
                        new PngMapColorRule(0x7A7A7A, 'm', "Gebirge"),
                        new PngMapColorRule(0xFFFFFF, 'n', "Schnee"),
                        new PngMapColorRule(0x8B6B42, 'r', "Erde / Tal"),
                        new PngMapColorRule(0x4D8F6C, 's', "Sumpf")
                )
        );
    }

    public int minWidth() {
        return minWidth;
    }

    public int minHeight() {
        return minHeight;
    }

    public int maxWidth() {
        return maxWidth;
    }

    public int maxHeight() {
        return maxHeight;
    }

    public long maxFileBytes() {
        return maxFileBytes;
    }

    public int maxUnknownColors() {
        return maxUnknownColors;
    }

    public int maxUnknownPixels() {
        return maxUnknownPixels;
    }

    public int colorTolerance() {
        return colorTolerance;
    }

    public List<PngMapColorRule> colorRules() {
        return colorRules;
    }
}
