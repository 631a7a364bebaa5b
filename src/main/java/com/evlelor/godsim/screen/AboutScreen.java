/*
 * Draws a static info page over the shared animated backdrop and returns to the main menu on
 * Escape, Backspace, or a left click on its back button. Every rectangle is rebuilt each frame
 * from the viewport size and uiScale, so the layout follows a resize without keeping any state.
 * Rendering makes one filled-shape pass and then one text pass, because the two renderers need
 * separate begin/end blocks. backButton() is shared by input and rendering, so the clickable area
 * always matches the drawn button.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.rendering.UiTextStyle;
import com.evlelor.godsim.rendering.UiTheme;

public final class AboutScreen extends AbstractFrontendScreen {
    public AboutScreen(GodSimulatorGame game) {
        super(game);
    }

    @Override
    protected InputAdapter createInputAdapter() {
        return new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Both keys lead back to the menu and report the event as handled; any other key
                // returns false and does nothing.
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACKSPACE) {
                    game.showMainMenu();
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Only the left button counts; right and middle clicks fall through as unhandled.
                if (button != Input.Buttons.LEFT) {
                    return false;
                }
                if (hit(backButton(), screenX, screenY)) {
                    game.showMainMenu();
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void render(float delta) {
        clearScreen();
        // The clock wraps every 100 s: 123456 ms gives 23456 ms after the modulo, which is 23.456
        // s, so the value stays in 0 to 99.999.
        float time = (System.currentTimeMillis() % 100_000) / 1000f;
        drawBackground(time);

        Rectangle panel = rect(viewportWidth * 0.12f, viewportHeight * 0.13f, viewportWidth * 0.76f, viewportHeight * 0.72f);
        // The card is pinned to the panel's right edge, with its right side 60 * uiScale inside
        // (252 − 192).
        Rectangle infoCard = rect(panel.x + panel.width - 252f * uiScale, panel.y + 44f * uiScale, 192f * uiScale, 112f * uiScale);
        // The text column leaves room for the card and margins; at a width of 1280 and uiScale 1
        // this is 972.8 − 192 − 108 = 672.8.
        float textWidth = panel.width - infoCard.width - 108f * uiScale;
        beginShapeFilled();
        painter.panel(panel.x, panel.y, panel.width, panel.height, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER);
        painter.card(infoCard.x, infoCard.y, infoCard.width, infoCard.height, UiTheme.INSPECTOR_CARD_BG, UiTheme.SIDE_PANEL_BORDER, UiTheme.TEXT_INFO);
        MoxxlBrandPainter.drawMark(shapeRenderer, panel.x + 140f * uiScale, panel.y + panel.height - 150f * uiScale, 120f * uiScale, 1f);
        // Passing false for active and selected lets the button pick hover or default from the
        // current mouse position.
        drawButtonBackground(backButton(), false, false);
        endShapes();

        beginText();
        drawText("About", panel.x + 34f * uiScale, panel.y + panel.height - 38f * uiScale, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY);
        drawText("Kestrel Studio", panel.x + 34f * uiScale, panel.y + panel.height - 74f * uiScale, UiTextStyle.SECTION, UiTheme.TEXT_ACCENT);
        float textY = panel.y + panel.height - 120f * uiScale;
        // The returned y is the point just below the last drawn line, so the second paragraph
        // starts 12 * uiScale under it.
        textY = drawWrappedText("Kestrel Studio entwickelt EvleLor als eigenstaendiges Pixel-Sandbox-God-Game mit Fokus auf emergente Welten, lesbare Systeme und ausbaubare Simulation.", panel.x + 34f * uiScale, textY, textWidth, UiTextStyle.SECTION, UiTheme.TEXT_MUTED, 6);
        drawWrappedText("Dieses Frontend fuehrt sauber durch Splash, Home, Moduswahl und Settings, bevor dieselbe Kernsimulation startet. Der IRL-Modus ist datengetrieben vorbereitet und trennt Szenario-Setup sauber von der Sandbox.", panel.x + 34f * uiScale, textY - 12f * uiScale, textWidth, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 7);

        float infoTop = infoCard.y + infoCard.height - 18f * uiScale;
        // Each entry starts from the y returned by the entry above, minus a small gap, so the
        // card's lines stack without fixed offsets.
        float nextY = drawWrappedText("Studio-Fokus", infoCard.x + 14f * uiScale, infoTop, infoCard.width - 28f * uiScale, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY, 1);
        nextY = drawWrappedText("Pixelwelt", infoCard.x + 14f * uiScale, nextY - 6f * uiScale, infoCard.width - 28f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 1);
        nextY = drawWrappedText("Simulation", infoCard.x + 14f * uiScale, nextY - 4f * uiScale, infoCard.width - 28f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 1);
        drawWrappedText("Menuefluss", infoCard.x + 14f * uiScale, nextY - 4f * uiScale, infoCard.width - 28f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 1);
        drawButtonLabel(backButton(), "Back", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        endText();
    }

    private Rectangle backButton() {
        // The x position scales with the viewport width, while y and size are fixed scaled units,
        // so the button keeps its bottom margin on any window.
        return rect(viewportWidth * 0.72f, 46f * uiScale, 150f * uiScale, 54f * uiScale);
    }
}
