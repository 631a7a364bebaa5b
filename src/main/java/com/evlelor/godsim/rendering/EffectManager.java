/*
 * Keeps short-lived visual effects: pulses that expand and fade, and sparks that fly outward and
 * fade. Callers add effects, call update with the frame delta to age and move them, and read
 * pulses and sparks to draw them. Update drops each effect once its elapsed time reaches its
 * duration. Colors are copied when an effect is created, so later changes to the caller's Color do
 * not alter it.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public final class EffectManager {
    public static final class Pulse {
        private final float x;
        private final float y;
        private final Color color;
        private final float maxRadius;
        private final float duration;
        private float elapsed;

        private Pulse(float x, float y, Color color, float maxRadius, float duration) {
            this.x = x;
            this.y = y;
            this.color = new Color(color);
            this.maxRadius = maxRadius;
            this.duration = duration;
            this.elapsed = 0f;
        }

        public float x() {
            return x;
        }

        public float y() {
            return y;
        }

        public Color color() {
            return color;
        }

        public float progress() {
            // Fraction of the duration elapsed, capped at 1, so radius and alpha stop changing
            // once an effect expires.
            return Math.min(1f, elapsed / duration);
        }

        public float radius() {
            // Grows linearly from 0.4 to 0.4 + maxRadius; e.g. maxRadius 2 at half duration gives
            // 1.4.
            return 0.4f + maxRadius * progress();
        }

        public float alpha() {
            return 1f - progress();
        }

        /**
         * Returns true once expired, which tells EffectManager.update to remove the pulse.
         */
        public boolean update(float delta) {
            elapsed += delta;
            return elapsed >= duration;
        }
    }

    public static final class Spark {
        private float x;
        private float y;
        private final float vx;
        private final float vy;
        private final float size;
        private final float duration;
        private final Color color;
        private float elapsed;

        private Spark(float x, float y, float vx, float vy, float size, float duration, Color color) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.size = size;
            this.duration = duration;
            this.color = new Color(color);
            this.elapsed = 0f;
        }

        public float x() {
            return x;
        }

        public float y() {
            return y;
        }

        public float size() {
            return size;
        }

        public Color color() {
            return color;
        }

        public float alpha() {
            return 1f - Math.min(1f, elapsed / duration);
        }

        /**
         * Moves the spark at a constant velocity: sparks do not slow down, they only fade through
         * alpha.
         */
        private boolean update(float delta) {
            elapsed += delta;
            x += vx * delta;
            y += vy * delta;
            return elapsed >= duration;
        }
    }

    private final Array<Pulse> pulses = new Array<>();
    private final Array<Spark> sparks = new Array<>();

    public void addPulse(float x, float y, Color color, float maxRadius, float duration) {
        pulses.add(new Pulse(x, y, color, maxRadius, duration));
    }

    public void addSparkBurst(float x, float y, int count, Color color, float speed, float duration) {
        for (int i = 0; i < count; i++) {
            // Spreads sparks evenly around a circle: with count 4 the angles are 0, 90, 180 and
            // 270 degrees; count 0 adds none.
            float angle = (float) (Math.PI * 2.0 * i / Math.max(1, count));
            // Each spark's speed varies randomly between 0.6 and 1.4 times the given speed, and
            // its size between 0.06 and 0.16.
            float randomBoost = 0.6f + (float) Math.random() * 0.8f;
            float vx = (float) Math.cos(angle) * speed * randomBoost;
            float vy = (float) Math.sin(angle) * speed * randomBoost;
            float size = 0.06f + (float) Math.random() * 0.10f;
            sparks.add(new Spark(x, y, vx, vy, size, duration, color));
        }
    }

    public void update(float delta) {
        // Iterates backwards so removeIndex does not skip the element that shifts into the removed
        // slot.
        for (int i = pulses.size - 1; i >= 0; i--) {
            if (pulses.get(i).update(delta)) {
                pulses.removeIndex(i);
            }
        }
        for (int i = sparks.size - 1; i >= 0; i--) {
            if (sparks.get(i).update(delta)) {
                sparks.removeIndex(i);
            }
        }
    }

    /**
     * Returns the live array, so callers see expired effects disappear on the next update.
     */
    public Array<Pulse> pulses() {
        return pulses;
    }

    public Array<Spark> sparks() {
        return sparks;
    }
}
