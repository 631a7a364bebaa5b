/*
 * Draws a square emblem with a libGDX ShapeRenderer in three layers: a deep backing square, bright
 * vertical and horizontal bars, then a thinner accent frame. All three colors come from UiTheme
 * with one clamped alpha. Each inner rectangle is snapped to whole units before drawing. The
 * caller must have begun the renderer, and its shape type decides between filled and outlined
 * output.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evlelor.godsim.rendering.UiTheme;

public final class MoxxlBrandPainter {
    private MoxxlBrandPainter() {
    }

    public static void drawMark(ShapeRenderer shapeRenderer, float centerX, float centerY, float size, float alpha) {
        Color deep = tint(UiTheme.TOP_SECTION_BORDER, alpha);
        Color bright = tint(UiTheme.TEXT_INFO, alpha);
        Color accent = tint(UiTheme.TEXT_ACCENT, alpha);
        // Offsets are sixths of size from the bottom-left corner: for size 60, block is 10, and
        // the vertical bars start 6, 22 and 38 units in.
        float block = size / 6f;
        float startX = centerX - size * 0.5f;
        float startY = centerY - size * 0.5f;

        shapeRenderer.setColor(deep);
        shapeRenderer.rect(startX, startY, size, size);

        shapeRenderer.setColor(bright);
        rect(shapeRenderer, startX + block * 0.6f, startY + block * 0.6f, block, block * 4.8f);
        rect(shapeRenderer, startX + block * 2.2f, startY + block * 0.6f, block, block * 4.8f);
        rect(shapeRenderer, startX + block * 3.8f, startY + block * 0.6f, block, block * 4.8f);

        rect(shapeRenderer, startX + block * 0.6f, startY + block * 0.6f, block * 4.2f, block);
        rect(shapeRenderer, startX + block * 0.6f, startY + block * 2.4f, block * 2.0f, block);
        rect(shapeRenderer, startX + block * 2.8f, startY + block * 2.4f, block * 2.0f, block);
        rect(shapeRenderer, startX + block * 0.6f, startY + block * 4.4f, block * 4.2f, block);

        // The accent frame is drawn last so it overlays the bright bars.
        shapeRenderer.setColor(accent);
        rect(shapeRenderer, startX + block * 1.1f, startY + block * 1.1f, block * 0.65f, block * 3.8f);
        rect(shapeRenderer, startX + block * 4.2f, startY + block * 1.1f, block * 0.65f, block * 3.8f);
        rect(shapeRenderer, startX + block * 1.1f, startY + block * 1.1f, block * 3.75f, block * 0.65f);
        rect(shapeRenderer, startX + block * 1.1f, startY + block * 4.25f, block * 3.75f, block * 0.65f);
    }

    private static void rect(ShapeRenderer shapeRenderer, float x, float y, float width, float height) {
        // Rounding snaps each edge to a whole unit, so 22.4 becomes 22.
        shapeRenderer.rect(Math.round(x), Math.round(y), Math.round(width), Math.round(height));
    }

    private static Color tint(Color source, float alpha) {
        // Builds a new Color so the theme constant is left unchanged; an alpha of 1.4 clamps to 1.
        return new Color(source.r, source.g, source.b, Math.max(0f, Math.min(1f, alpha)));
    }
}
