/*
 * Shows the title screen's main menu: a wide description panel beside a narrower panel holding
 * four stacked buttons, redrawn every frame from the current viewport size and uiScale. Keyboard
 * arrows or W/S move a wrapping selection, while the mouse selects whatever button it hovers over
 * and a left click activates it. Drawing and hit testing each compute the button rectangles on
 * their own, so the geometry in render must match menuPanel and menuButtonsStartY, or clicks would
 * land on different buttons than the ones drawn. Activating an entry asks the game to switch
 * screens or quits the application.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.rendering.UiTextStyle;
import com.evlelor.godsim.rendering.UiTheme;

public final class MainMenuScreen extends AbstractFrontendScreen {
    /**
     * Order matters: activate maps positions 0 to 3 to actions, so reordering or adding labels
     * must be matched there.
     */
    private static final String[] ITEMS = {"Play", "Settings", "About", "Quit"};
    /**
     * Always kept within 0 to ITEMS.length - 1 by the key handlers and hit tests; render
     * highlights this button.
     */
    private int selectedIndex = 0;

    public MainMenuScreen(GodSimulatorGame game) {
        super(game);
    }

    @Override
    protected InputAdapter createInputAdapter() {
        return new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.UP || keycode == Input.Keys.W) {
                    // floorMod wraps upward past the top, e.g. 0 - 1 becomes 3 with four items,
                    // where plain % would give -1.
                    selectedIndex = Math.floorMod(selectedIndex - 1, ITEMS.length);
                    return true;
                }
                if (keycode == Input.Keys.DOWN || keycode == Input.Keys.S) {
                    // Wraps downward, e.g. 3 + 1 becomes 0.
                    selectedIndex = (selectedIndex + 1) % ITEMS.length;
                    return true;
                }
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE) {
                    activate(selectedIndex);
                    return true;
                }
                if (keycode == Input.Keys.ESCAPE) {
                    Gdx.app.exit();
                    return true;
                }
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                // Rebuilds the same layout render uses, so the hover test matches the drawn
                // buttons; buttonH is at least 54 scaled units, or taller when the section text
                // needs it.
                Rectangle panel = menuPanel();
                float buttonH = Math.max(54f * uiScale, textHeight(UiTextStyle.SECTION) + 24f * uiScale);
                float buttonGap = 14f * uiScale;
                float buttonsStartY = menuButtonsStartY(panel);
                for (int i = 0; i < ITEMS.length; i++) {
                    Rectangle button = menuButton(panel, buttonH, buttonGap, buttonsStartY, i);
                    if (hit(button, screenX, screenY)) {
                        selectedIndex = i;
                        // Returns true only when the pointer is over a button; moving off every
                        // button leaves the last selection in place.
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Only the left button triggers a menu action; other buttons are left to other
                // handlers.
                if (button != Input.Buttons.LEFT) {
                    return false;
                }
                Rectangle panel = menuPanel();
                float buttonH = Math.max(54f * uiScale, textHeight(UiTextStyle.SECTION) + 24f * uiScale);
                float buttonGap = 14f * uiScale;
                float buttonsStartY = menuButtonsStartY(panel);
                for (int i = 0; i < ITEMS.length; i++) {
                    Rectangle buttonRect = menuButton(panel, buttonH, buttonGap, buttonsStartY, i);
                    if (hit(buttonRect, screenX, screenY)) {
                        selectedIndex = i;
                        // The selection is updated first so the highlight matches the activated
                        // entry.
                        activate(i);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Override
    public void render(float delta) {
        clearScreen();
        // Current time in milliseconds, taken modulo 100000 and converted to seconds, gives a
        // value from 0 up to 100 that stays small enough for float precision.
        drawBackground(System.currentTimeMillis() % 100000L / 1000f);

        float margin = 42f * uiScale;
        float panelGap = 30f * uiScale;
        float heroW = Math.min(viewportWidth * 0.48f, 620f * uiScale);
        float panelW = Math.min(viewportWidth * 0.26f, 340f * uiScale);
        float totalW = heroW + panelGap + panelW;
        // Centres the description panel, the gap and the menu panel as one block, but never closer
        // than the margin to the left edge; with width 1280 and uiScale 1 the block is 614.4 + 30
        // + 332.8 = 977.2 wide and starts at 151.4.
        float startX = Math.max(margin, (viewportWidth - totalW) * 0.5f);
        float panelY = Math.max(92f * uiScale, viewportHeight * 0.16f);
        // The panels fill the height between a bottom offset of at least 92 scaled units and a
        // fixed 92 scaled units below the top edge.
        float panelH = viewportHeight - panelY - 92f * uiScale;

        Rectangle hero = rect(startX, panelY, heroW, panelH);
        Rectangle panel = rect(startX + heroW + panelGap, panelY, panelW, panelH);
        float heroTextW = hero.width - 68f * uiScale;
        wrappedHeight("Eine dichte Pixel-Sandbox fuer Goetter, Reiche und emergente Welten. Der neue Frontend-Flow startet sauber in Menue, Moduswahl und Szenarien.", heroTextW, UiTextStyle.SECTION, 5);
        // The footer's measured height is used later to place its wrapped block against the bottom
        // of the description panel.
        float footerH = wrappedHeight("Spielstand, Settings und Splash-/Boot-Flow laufen ueber dieselbe Core-Architektur wie das eigentliche Spiel.", heroTextW, UiTextStyle.LABEL, 4);
        float buttonH = Math.max(54f * uiScale, textHeight(UiTextStyle.SECTION) + 24f * uiScale);
        float buttonGap = 14f * uiScale;
        float buttonTopPadding = 28f * uiScale;
        float menuHintH = wrappedHeight("Play startet Normal, IRL oder eine benutzerdefinierte PNG-Karte. Settings und About bleiben vollwertige Menuepfade.", panel.width - 48f * uiScale, UiTextStyle.LABEL, 4);
        // Same formula as menuButtonsStartY: below the heading, the wrapped hint and fixed
        // spacing; the first button's top edge sits here.
        float buttonsStartY = panel.y + panel.height - buttonTopPadding - textHeight(UiTextStyle.HEADING) - 20f * uiScale - menuHintH - 26f * uiScale;

        // All filled shapes, including every button background, are drawn in one shape pass before
        // the text pass, so labels appear on top.
        beginShapeFilled();
        painter.panel(hero.x, hero.y, hero.width, hero.height, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER);
        painter.panel(panel.x, panel.y, panel.width, panel.height, UiTheme.SIDE_PANEL_BG, UiTheme.SIDE_PANEL_BORDER);
        MoxxlBrandPainter.drawMark(shapeRenderer, hero.x + hero.width * 0.22f, hero.y + hero.height * 0.68f, Math.min(138f * uiScale, hero.width * 0.24f), 1f);
        for (int i = 0; i < ITEMS.length; i++) {
            Rectangle button = menuButton(panel, buttonH, buttonGap, buttonsStartY, i);
            drawButtonBackground(button, i == selectedIndex, false);
        }
        endShapes();

        beginText();
        drawText("EvleLor: God Simulator", hero.x + 34f * uiScale, hero.y + hero.height - 42f * uiScale, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY);
        float textY = hero.y + hero.height - 82f * uiScale;
        // drawWrappedText returns the y below the wrapped block, which positions the accent line
        // beneath it whatever the number of wrapped lines.
        textY = drawWrappedText("Eine dichte Pixel-Sandbox fuer Goetter, Reiche und emergente Welten. Der neue Frontend-Flow startet sauber in Menue, Moduswahl und Szenarien.", hero.x + 34f * uiScale, textY, heroTextW, UiTextStyle.SECTION, UiTheme.TEXT_MUTED, 5);
        drawText("Fernwald Studio", hero.x + 34f * uiScale, textY - 18f * uiScale, UiTextStyle.SECTION, UiTheme.TEXT_ACCENT);
        // Adding footerH to the base offset lets the footer grow upward from a fixed distance
        // above the panel bottom.
        drawWrappedText("Spielstand, Settings und Splash-/Boot-Flow laufen ueber dieselbe Core-Architektur wie das eigentliche Spiel.", hero.x + 34f * uiScale, hero.y + 46f * uiScale + footerH, heroTextW, UiTextStyle.LABEL, UiTheme.TEXT_DIM, 4);

        drawText("Home", panel.x + 24f * uiScale, panel.y + panel.height - 40f * uiScale, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY);
        drawWrappedText("Play startet Normal, IRL oder eine benutzerdefinierte PNG-Karte. Settings und About bleiben vollwertige Menuepfade.",
            panel.x + 24f * uiScale, panel.y + panel.height - 70f * uiScale, panel.width - 48f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 4);

        for (int i = 0; i < ITEMS.length; i++) {
            Rectangle button = menuButton(panel, buttonH, buttonGap, buttonsStartY, i);
            drawButtonLabel(button, ITEMS[i], UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        }
        drawText("Pfeile / W S  |  Enter  |  ESC", panel.x + 24f * uiScale, panel.y + 34f * uiScale, UiTextStyle.SMALL, UiTheme.TEXT_DIM);
        endText();
    }

    /**
     * Buttons stack downward from startY, each one height plus gap below the last; e.g. startY
     * 500, height 54, gap 14, index 1 gives y = 500 - 68 - 54 = 378, its bottom edge.
     */
    private Rectangle menuButton(Rectangle panel, float height, float gap, float startY, int index) {
        float width = panel.width - 48f * uiScale;
        float x = panel.x + 24f * uiScale;
        float y = startY - index * (height + gap) - height;
        return rect(x, y, width, height);
    }

    /**
     * Duplicates the panel geometry from render for the input handlers, which have no render state
     * to read.
     */
    private Rectangle menuPanel() {
        float margin = 42f * uiScale;
        float panelGap = 30f * uiScale;
        float heroW = Math.min(viewportWidth * 0.48f, 620f * uiScale);
        float panelW = Math.min(viewportWidth * 0.26f, 340f * uiScale);
        float totalW = heroW + panelGap + panelW;
        float startX = Math.max(margin, (viewportWidth - totalW) * 0.5f);
        float panelY = Math.max(92f * uiScale, viewportHeight * 0.16f);
        float panelH = viewportHeight - panelY - 92f * uiScale;
        return rect(startX + heroW + panelGap, panelY, panelW, panelH);
    }

    private float menuButtonsStartY(Rectangle panel) {
        float menuHintH = wrappedHeight("Play startet Normal, IRL oder eine benutzerdefinierte PNG-Karte. Settings und About bleiben vollwertige Menuepfade.", panel.width - 48f * uiScale, UiTextStyle.LABEL, 4);
        return panel.y + panel.height - 28f * uiScale - textHeight(UiTextStyle.HEADING) - 20f * uiScale - menuHintH - 26f * uiScale;
    }

    /**
     * Out-of-range indices do nothing; ESC and the fourth entry both end the application.
     */
    private void activate(int index) {
        switch (index) {
            case 0 -> game.showModeSelection();
            case 1 -> game.showSettings();
            case 2 -> game.showAbout();
            case 3 -> Gdx.app.exit();
            default -> {
            }
        }
    }
}
