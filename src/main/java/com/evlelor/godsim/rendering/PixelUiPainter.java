/*
 * Draws flat pixel-style UI shapes with the ShapeRenderer it is given, which the caller begins and
 * ends around these calls. Higher-level widgets build on two primitives: button draws through
 * panel, and tab draws through card. Both panel and card draw a shadow, fill the background and
 * then frame it, so each later shape is painted over the earlier ones.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class PixelUiPainter {
    private final ShapeRenderer shapeRenderer;

    public enum ButtonState {
        DEFAULT,
        HOVER,
        ACTIVE,
        DISABLED
    }

    public PixelUiPainter(ShapeRenderer shapeRenderer) {
        this.shapeRenderer = shapeRenderer;
    }

    /**
     * The shadow is offset 4 px along +x and -y, so it shows beside and under the panel.
     */
    public void panel(float x, float y, float width, float height, Color background, Color border) {
        shadow(x, y, width, height, 4f);
        shapeRenderer.setColor(background);
        shapeRenderer.rect(x, y, width, height);
        frame(x, y, width, height, border, 2f);
    }

    public void card(float x, float y, float width, float height, Color background, Color border, Color accent) {
        shadow(x, y, width, height, 3f);
        shapeRenderer.setColor(background);
        shapeRenderer.rect(x, y, width, height);
        frame(x, y, width, height, border, 1.6f);
        shapeRenderer.setColor(accent);
        // The accent strip covers the top 4 px of the card and is drawn over the frame.
        shapeRenderer.rect(x, y + height - 4f, width, 4f);
    }

    public void button(float x, float y, float width, float height, ButtonState state, boolean selected) {
        Color background;
        Color border;
        // Each state picks a theme background and border; any other value falls through to the
        // default colors.
        switch (state) {
            case HOVER:
                background = UiTheme.BUTTON_HOVER_BG;
                border = UiTheme.BUTTON_HOVER_BORDER;
                break;
            case ACTIVE:
                background = UiTheme.BUTTON_ACTIVE_BG;
                border = UiTheme.BUTTON_ACTIVE_BORDER;
                break;
            case DISABLED:
                background = UiTheme.BUTTON_DISABLED_BG;
                border = UiTheme.BUTTON_DISABLED_BORDER;
                break;
            case DEFAULT:
            default:
                background = UiTheme.BUTTON_BG;
                border = UiTheme.BUTTON_BORDER;
                break;
        }
        // Selection replaces only the border and keeps the state's background; it also adds a 3 px
        // glow strip inset 3 px from the lower and side edges.
        if (selected) {
            border = UiTheme.BUTTON_SELECTED_BORDER;
        }

        panel(x, y, width, height, background, border);
        if (selected) {
            shapeRenderer.setColor(UiTheme.BUTTON_SELECTED_GLOW);
            shapeRenderer.rect(x + 3f, y + 3f, width - 6f, 3f);
        }
    }

    public void tab(float x, float y, float width, float height, boolean active, boolean hovered) {
        // Active takes precedence over hovered, and the color of the accent strip marks which
        // state is drawn.
        if (active) {
            card(x, y, width, height, UiTheme.TAB_ACTIVE_BG, UiTheme.TAB_ACTIVE_BORDER, UiTheme.TEXT_ACCENT);
        } else if (hovered) {
            card(x, y, width, height, UiTheme.TAB_HOVER_BG, UiTheme.TAB_BORDER, UiTheme.TEXT_INFO);
        } else {
            card(x, y, width, height, UiTheme.TAB_BG, UiTheme.TAB_BORDER, UiTheme.TOP_SECTION_BORDER);
        }
    }

    public void progressBar(float x, float y, float width, float height, float ratio, Color fill, Color accent) {
        // The ratio is clamped to the range 0 to 1; e.g. 0.5 on a 102 px bar fills 50 px inside a
        // 1 px inset.
        float clamped = Math.max(0f, Math.min(1f, ratio));
        shapeRenderer.setColor(UiTheme.BAR_BG);
        shapeRenderer.rect(x, y, width, height);
        shapeRenderer.setColor(fill);
        // The max calls keep the fill from getting a negative size on bars narrower or shorter
        // than 2 px.
        shapeRenderer.rect(x + 1f, y + 1f, Math.max(0f, (width - 2f) * clamped), Math.max(0f, height - 2f));
        frame(x, y, width, height, UiTheme.BAR_BORDER, 1.2f);
        shapeRenderer.setColor(accent);
        shapeRenderer.rect(x, y + height - 2f, width, 2f);
    }

    public void divider(float x, float y, float width) {
        shapeRenderer.setColor(UiTheme.DIVIDER);
        shapeRenderer.rect(x, y, width, 1.2f);
    }

    public void selectionFrame(float x, float y, float width, float height, Color color) {
        frame(x, y, width, height, color, 2f);
    }

    private void shadow(float x, float y, float width, float height, float offset) {
        shapeRenderer.setColor(UiTheme.PANEL_SHADOW);
        shapeRenderer.rect(x + offset, y - offset, width, height);
    }

    /**
     * Draws four strips inside the rectangle, each as thick as thickness: bottom, top, left and
     * right. The corners are painted twice.
     */
    private void frame(float x, float y, float width, float height, Color color, float thickness) {
        shapeRenderer.setColor(color);
        shapeRenderer.rect(x, y, width, thickness);
        shapeRenderer.rect(x, y + height - thickness, width, thickness);
        shapeRenderer.rect(x, y, thickness, height);
        shapeRenderer.rect(x + width - thickness, y, thickness, height);
    }
}
