/*
 * Shows a mode picker with three cards (procedural sandbox, historical scenario, PNG map import)
 * plus Start and Back buttons. Keyboard and mouse handlers and the renderer share one selection
 * index, and every card and button rectangle is recomputed from the current viewport on each call,
 * so clicks are tested against the same geometry that was drawn. show loads the default historical
 * scenario and its source summary once, and both render and startSelectedMode read that cache.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.historical.HistoricalScenarioDefinition;
import com.evlelor.godsim.mode.GameMode;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.rendering.UiTextStyle;
import com.evlelor.godsim.rendering.UiTheme;
import com.evlelor.godsim.simulation.TimeFormatter;

public final class ModeSelectionScreen extends AbstractFrontendScreen {
    /**
     * Card index: 0 normal sandbox, 1 historical, 2 custom map. Arrow keys clamp it to 0..2, and
     * clicks set it directly.
     */
    private int selectedMode = 0;
    /**
     * Filled on the first show and reused on later visits; render and startSelectedMode read it
     * without a null check, so show must run before either.
     */
    private HistoricalScenarioDefinition cachedScenario;
    private String cachedSourceSummary;

    public ModeSelectionScreen(GodSimulatorGame game) {
        super(game);
    }

    @Override
    protected InputAdapter createInputAdapter() {
        return new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.LEFT || keycode == Input.Keys.A) {
                    // Clamped rather than wrapped: pressing left on card 0 keeps 0.
                    selectedMode = Math.max(0, selectedMode - 1);
                    return true;
                }
                if (keycode == Input.Keys.RIGHT || keycode == Input.Keys.D) {
                    selectedMode = Math.min(2, selectedMode + 1);
                    return true;
                }
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE) {
                    startSelectedMode();
                    return true;
                }
                if (keycode == Input.Keys.ESCAPE) {
                    game.showMainMenu();
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (button != Input.Buttons.LEFT) {
                    return false;
                }
                // Cards are tested before the buttons, and the first matching rectangle consumes
                // the click.
                for (int index = 0; index < 3; index++) {
                    if (hit(modeCard(index), screenX, screenY)) {
                        selectedMode = index;
                        return true;
                    }
                }
                if (hit(startButton(), screenX, screenY)) {
                    startSelectedMode();
                    return true;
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
    public void show() {
        super.show();
        if (cachedScenario == null) {
            cachedScenario = game.historicalDataProvider().defaultScenario();
            cachedSourceSummary = game.historicalDataProvider().sourceSummary();
        }
    }

    @Override
    public void render(float delta) {
        clearScreen();
        // Animation time in seconds that wraps every 100 seconds, e.g. 123456 ms becomes 23456 ms
        // and then 23.456.
        drawBackground(System.currentTimeMillis() % 100000L / 1000f);
        Rectangle normalCard = modeCard(0);
        Rectangle irlCard = modeCard(1);
        Rectangle customCard = modeCard(2);
        Rectangle start = startButton();
        Rectangle back = backButton();

        // All filled shapes go in one pass and the text in a later pass, so labels are drawn over
        // the panels and cards.
        beginShapeFilled();
        painter.panel(52f * uiScale, viewportHeight - 110f * uiScale, viewportWidth - 104f * uiScale, 74f * uiScale, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER);
        // Only the card matching selectedMode gets the active colours.
        drawModeCardShapes(normalCard, selectedMode == 0);
        drawModeCardShapes(irlCard, selectedMode == 1);
        drawModeCardShapes(customCard, selectedMode == 2);
        drawButtonBackground(start, true, false);
        drawButtonBackground(back, false, false);
        endShapes();

        beginText();
        drawText("Spielmodus", 78f * uiScale, viewportHeight - 58f * uiScale, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY);
        drawText("Waehle zwischen Sandbox, historischem Datensatz und benutzerdefinierter PNG-Karte.", 78f * uiScale, viewportHeight - 88f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED);
        drawModeCardText(normalCard, GameMode.NORMAL.label(), "Klassischer freier Sandbox-Modus mit prozeduraler Welt, Standardfraktionen und offenen Gottkraeften.", "Freier Start / Standardwelt");
        // Dereferences cachedScenario, which show fills beforehand.
        drawModeCardText(irlCard, GameMode.IRL.label(), "Historisch inspirierter Szenario-Modus auf echter Weltkarte. Der aktuelle Start ist kuratiert fuer "
            + TimeFormatter.formatHistoricalYear(cachedScenario.startYear())
            + " und nutzt lokale Szenariodaten fuer Staedte, Kulturen und Herrschaftsraeume.",
            cachedScenario.title() + " / " + cachedSourceSummary);
        drawModeCardText(customCard, GameMode.CUSTOM_MAP.label(), "Laedt eine PNG-Datei, validiert Farben und erzeugt daraus eine spielbare Welt mit demselben Kern-Gameplay wie der Sandbox-Modus.", "Dateiauswahl / Farb-Legende / Validierung");
        drawButtonLabel(start, "Start", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        drawButtonLabel(back, "Back", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        endText();
    }

    private void drawModeCardShapes(Rectangle card, boolean active) {
        painter.card(card.x, card.y, card.width, card.height,
            active ? UiTheme.TAB_ACTIVE_BG : UiTheme.INSPECTOR_CARD_BG,
            active ? UiTheme.TAB_ACTIVE_BORDER : UiTheme.SIDE_PANEL_BORDER,
            active ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_INFO);
        shapeRenderer.setColor(active ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_INFO);
        // Chooses each card's decoration by its position: cards are laid out left to right with
        // positive width plus gap, so card 0 lies left of card 1 and card 1 left of card 2.
        if (card.x < modeCard(1).x) {
            shapeRenderer.rect(card.x + 24f * uiScale, card.y + 24f * uiScale, 36f * uiScale, 22f * uiScale);
            shapeRenderer.rect(card.x + 76f * uiScale, card.y + 42f * uiScale, 48f * uiScale, 18f * uiScale);
            shapeRenderer.rect(card.x + 140f * uiScale, card.y + 20f * uiScale, 28f * uiScale, 15f * uiScale);
        } else if (card.x < modeCard(2).x) {
            shapeRenderer.rect(card.x + 24f * uiScale, card.y + 30f * uiScale, 96f * uiScale, 28f * uiScale);
            shapeRenderer.rect(card.x + 98f * uiScale, card.y + 60f * uiScale, 76f * uiScale, 24f * uiScale);
            shapeRenderer.rect(card.x + 56f * uiScale, card.y + 6f * uiScale, 64f * uiScale, 20f * uiScale);
        } else {
            shapeRenderer.rect(card.x + 24f * uiScale, card.y + 20f * uiScale, 42f * uiScale, 42f * uiScale);
            shapeRenderer.rect(card.x + 74f * uiScale, card.y + 20f * uiScale, 42f * uiScale, 42f * uiScale);
            shapeRenderer.rect(card.x + 124f * uiScale, card.y + 20f * uiScale, 42f * uiScale, 42f * uiScale);
        }
    }

    private void drawModeCardText(Rectangle card, String title, String description, String footer) {
        float x = card.x + 24f * uiScale;
        // Title baseline sits 28 scaled units below the card's top edge, with 24 units of inset on
        // both sides.
        float top = card.y + card.height - 28f * uiScale;
        float width = card.width - 48f * uiScale;
        drawWrappedText(title, x, top, width, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY, 2);
        float footerHeight = wrappedHeight(footer, width, UiTextStyle.SECTION, 2);
        float bodyTop = top - textHeight(UiTextStyle.HEADING) - 10f * uiScale;
        float footerTop = card.y + 24f * uiScale + footerHeight;
        // Body space is what remains between the heading and the footer block, less a 20-unit
        // margin, but never less than one label line. E.g. top 470, heading 30, footerHeight 40,
        // card.y 138 gives bodyTop 430, footerTop 202 and 208 available; a 20-unit label height
        // then allows 10 lines.
        float availableBody = Math.max(textHeight(UiTextStyle.LABEL), bodyTop - footerTop - 20f * uiScale);
        // At least two body lines are drawn even when the card is too short, so text may overlap
        // the footer.
        int maxBodyLines = Math.max(2, (int) Math.floor(availableBody / textHeight(UiTextStyle.LABEL)));
        drawWrappedText(description, x, bodyTop, width, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, maxBodyLines);
        drawWrappedText(footer, x, footerTop, width, UiTextStyle.SECTION, UiTheme.TEXT_ACCENT, 2);
    }

    private Rectangle modeCard(int index) {
        // Example at 1280x720 with uiScale 1: gap max(18, 25.6)=25.6, maxWidth 345.6,
        // availableWidth 1280-108=1172, width min(345.6, 373.6)=345.6.
        float gap = Math.max(18f * uiScale, viewportWidth * 0.02f);
        float maxWidth = Math.min(viewportWidth * 0.27f, 430f * uiScale);
        float availableWidth = viewportWidth - Math.max(108f * uiScale, gap * 2f);
        float width = Math.min(maxWidth, Math.max(220f * uiScale, (availableWidth - gap * 2f) / 3f));
        float height = Math.min(viewportHeight * 0.5f, 360f * uiScale);
        float total = width * 3f + gap * 2f;
        // Centres the row of three cards but keeps at least 54 units of left margin. In the
        // example, total 1088 gives x 96, 467.2 and 838.4 for indices 0, 1 and 2.
        float x = Math.max(54f * uiScale, (viewportWidth - total) * 0.5f) + index * (width + gap);
        // At 720 high, y is max(138, 187.2)=187.2 and height is min(360, 360)=360.
        float y = Math.max(138f * uiScale, viewportHeight * 0.26f);
        return rect(x, y, width, height);
    }

    private Rectangle startButton() {
        // Buttons share one baseline, and their x positions scale with viewport width while their
        // sizes scale only with uiScale.
        return rect(viewportWidth * 0.62f, 58f * uiScale, 180f * uiScale, 56f * uiScale);
    }

    private Rectangle backButton() {
        return rect(viewportWidth * 0.42f, 58f * uiScale, 160f * uiScale, 56f * uiScale);
    }

    private void startSelectedMode() {
        switch (selectedMode) {
            // Normal and historical start a session immediately, while the custom map opens the
            // import screen first.
            case 0 -> game.startGame(GameSessionConfig.normalDefault());
            case 1 -> game.startGame(GameSessionConfig.historical(cachedScenario));
            case 2 -> game.showPngMapImport();
            // Any index outside 0..2 does nothing.
            default -> {
            }
        }
    }
}
