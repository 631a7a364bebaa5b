/*
 * Places a value column right of a label column, with label width floored at 32, gap at 4 and
 * value width at 24, e.g. label 100, gap 8 and total 120 give value x at base plus 108 and width
 * 24 rather than 12.
 */
package com.evlelor.godsim.rendering;

public final class UiKeyValueLayout {
    private final float labelWidth;
    private final float gap;

    public UiKeyValueLayout(float labelWidth, float gap) {
        this.labelWidth = Math.max(32f, labelWidth);
        this.gap = Math.max(4f, gap);
    }

    public float labelWidth() {
        return labelWidth;
    }

    public float gap() {
        return gap;
    }

    public float valueX(float baseX) {
        return baseX + labelWidth + gap;
    }

    public float valueWidth(float totalWidth) {
        return Math.max(24f, totalWidth - labelWidth - gap);
    }
}
