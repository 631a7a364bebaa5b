/*
 * Produces deterministic 2D value noise: hashed values at integer lattice points are smoothly
 * interpolated, and four octaves are summed into a fractal value. The same x, y and seed always
 * give the same result.
 */
package com.evlelor.godsim.util;

public final class NoiseUtil {
    private NoiseUtil() {
    }

    /**
     * Hashes a lattice point and seed, letting long overflow wrap; the mask keeps nn in 0..2^31-1,
     * so dividing by 2^30 and subtracting from 1 gives a value in (-1, 1].
     */
    public static float valueNoise(int x, int y, long seed) {
        long n = x * 341873128712L + y * 132897987541L + seed * 17L;
        n = (n << 13) ^ n;
        long nn = (n * (n * n * 15731L + 789221L) + 1376312589L) & 0x7fffffffL;
        return 1.0f - (nn / 1_073_741_824.0f);
    }

    /**
     * Four octaves: frequency starts at 0.025 and doubles, amplitude halves (1, 0.5, 0.25, 0.125,
     * total 1.875), and each octave offsets the seed by 131·i. Dividing by that total keeps the
     * sum in (-1, 1], and *0.5+0.5 moves it to about [0, 1].
     */
    public static float layeredNoise(float x, float y, long seed) {
        float value = 0.0f;
        float amplitude = 1.0f;
        float frequency = 0.025f;
        float max = 0.0f;

        for (int i = 0; i < 4; i++) {
            value += interpolatedNoise(x * frequency, y * frequency, seed + i * 131) * amplitude;
            max += amplitude;
            amplitude *= 0.5f;
            frequency *= 2.0f;
        }

        return (value / max) * 0.5f + 0.5f;
    }

    /**
     * Blends the four surrounding lattice values with smoothstep weights; Math.floor rather than a
     * cast makes negative coordinates pick the lower cell.
     */
    private static float interpolatedNoise(float x, float y, long seed) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int x1 = x0 + 1;
        int y1 = y0 + 1;

        float sx = smoothStep(x - x0);
        float sy = smoothStep(y - y0);

        float n0 = valueNoise(x0, y0, seed);
        float n1 = valueNoise(x1, y0, seed);
        float ix0 = lerp(n0, n1, sx);

        float n2 = valueNoise(x0, y1, seed);
        float n3 = valueNoise(x1, y1, seed);
        float ix1 = lerp(n2, n3, sx);

        return lerp(ix0, ix1, sy);
    }

    private static float smoothStep(float t) {
        return t * t * (3.0f - 2.0f * t);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
