/*
 * Tracks a vertical scroll offset that every method keeps within 0..maxOffset.
 */
package com.evlelor.godsim.rendering;

public final class UiScrollRegion {
    private float offset;
    private float maxOffset;

    public float offset() {
        return offset;
    }

    public float maxOffset() {
        return maxOffset;
    }

    public void configure(float viewportHeight, float contentHeight) {
        // Re-clamping the old offset keeps it valid when content shrinks; viewport 300 and content
        // 500 give maxOffset 200, and content shorter than the viewport gives 0.
        maxOffset = Math.max(0f, contentHeight - viewportHeight);
        offset = Math.max(0f, Math.min(offset, maxOffset));
    }

    public void scrollBy(float delta) {
        offset = Math.max(0f, Math.min(offset + delta, maxOffset));
    }

    public void reset() {
        offset = 0f;
        maxOffset = 0f;
    }
}
