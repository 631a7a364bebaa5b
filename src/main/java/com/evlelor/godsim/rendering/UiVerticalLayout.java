/*
 * Stacks items downward from a start y by moving a cursor toward smaller y, as in a y-up
 * coordinate space; callers read cursorY, then consume the item's height and add gaps.
 */
package com.evlelor.godsim.rendering;

public final class UiVerticalLayout {
    private final float x;
    private final float width;
    private final float startY;
    private float cursorY;

    public UiVerticalLayout(float x, float startY, float width) {
        this.x = x;
        // Width is floored at 8.
        this.width = Math.max(8f, width);
        this.startY = startY;
        this.cursorY = startY;
    }

    public float x() {
        return x;
    }

    public float width() {
        return width;
    }

    public float cursorY() {
        return cursorY;
    }

    public void consume(float height) {
        // Negative heights and gaps are ignored so the cursor never moves back up and usedHeight
        // never shrinks.
        cursorY -= Math.max(0f, height);
    }

    public void gap(float gap) {
        cursorY -= Math.max(0f, gap);
    }

    public float usedHeight() {
        return startY - cursorY;
    }
}
