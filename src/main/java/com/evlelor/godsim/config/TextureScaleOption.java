/*
 * Lists four texture sizes in pixels and supports stepping through them cyclically and looking one
 * up by pixel count.
 */
package com.evlelor.godsim.config;

public enum TextureScaleOption {
    SIZE_16(16),
    SIZE_32(32),
    SIZE_48(48),
    SIZE_64(64);

    private final int pixels;

    TextureScaleOption(int pixels) {
        this.pixels = pixels;
    }

    public int pixels() {
        return pixels;
    }

    public TextureScaleOption next(int direction) {
        TextureScaleOption[] values = values();
        // Only the sign of direction counts, so each call moves one place and wraps at both ends;
        // SIZE_64.next(1) gives SIZE_16 and next(0) returns the same size.
        int index = ordinal() + Integer.signum(direction);
        if (index < 0) {
            index = values.length - 1;
        } else if (index >= values.length) {
            index = 0;
        }
        return values[index];
    }

    public static TextureScaleOption fromPixels(int pixels) {
        for (TextureScaleOption option : values()) {
            if (option.pixels == pixels) {
                return option;
            }
        }
        // Any pixel count not listed falls back to the largest size.
        return SIZE_64;
    }
}
