/*
 * Lets the player pick a PNG, import it through the map import pipeline, review the outcome and
 * start a session with the imported map. The current validation result and status text are the
 * shared state: selectFile replaces them from the pipeline's answer, or with a failure on any
 * throwable. render reads them every frame to draw the status, file details, warnings and the
 * Start button's active look, and startImportedMap only proceeds when the result carries a map
 * definition. The legend is drawn in two passes over the loader's colour rules, swatches inside
 * the shape batch and labels inside the text batch, so both passes must keep the same order and
 * vertical step.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.mapimport.ImportedMapDefinition;
import com.evlelor.godsim.mapimport.MapImportPipeline;
import com.evlelor.godsim.mapimport.PngMapColorRule;
import com.evlelor.godsim.mapimport.PngMapLoader;
import com.evlelor.godsim.mapimport.PngMapValidationResult;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.rendering.UiTextStyle;
import com.evlelor.godsim.rendering.UiTheme;
import com.evlelor.godsim.util.DevLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Eigener Importscreen fuer PNG-Karten als Tile-Welt.
 */
public final class PngMapImportScreen extends AbstractFrontendScreen {
    /**
     * Shared with the import pipeline and read by the legend, so the legend lists the colour rules
     * of the same loader that validates imports.
     */
    private final PngMapLoader loader;
    private final MapImportPipeline importPipeline;
    private PngMapValidationResult result;
    private String statusText;

    public PngMapImportScreen(GodSimulatorGame game) {
        super(game);
        this.loader = new PngMapLoader();
        this.importPipeline = new MapImportPipeline(game.filePickerService(), loader);
        // Starts as a failure so result is never null and Start stays inactive until an import
        // succeeds.
        this.result = PngMapValidationResult.failure("Noch keine PNG-Karte geladen");
        this.statusText = "Waehle eine PNG-Datei, um eine spielbare Welt zu importieren.";
    }

    @Override
    protected InputAdapter createInputAdapter() {
        return new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.DEL) {
                    game.showModeSelection();
                    return true;
                }
                // Enter and Space depend on the state: after a successful import they start the
                // map, otherwise they open the file picker again.
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE) {
                    if (result.success()) {
                        startImportedMap();
                    } else {
                        selectFile();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (button != Input.Buttons.LEFT) {
                    return false;
                }
                // Button rectangles are recomputed per event from the current viewport and
                // uiScale, so hit tests match what render draws.
                if (hit(selectButton(), screenX, screenY)) {
                    selectFile();
                    return true;
                }
                // A click on Start without a successful result falls through to the Back check
                // and, since the rectangles do not overlap, ends in returning false.
                if (hit(startButton(), screenX, screenY) && result.success()) {
                    startImportedMap();
                    return true;
                }
                if (hit(backButton(), screenX, screenY)) {
                    game.showModeSelection();
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void render(float delta) {
        clearScreen();
        // Wraps every 100 seconds so the float stays small; e.g. at 123456 ms the time is 23.456.
        float time = (System.currentTimeMillis() % 100000L) / 1000f;
        drawBackground(time);
        Rectangle header = rect(52f * uiScale, viewportHeight - 118f * uiScale, viewportWidth - 104f * uiScale, 82f * uiScale);
        Rectangle content = rect(72f * uiScale, 132f * uiScale, viewportWidth - 144f * uiScale, viewportHeight - 294f * uiScale);
        // The info column takes 58% of the content width; the legend gets the rest minus a 24-unit
        // gap.
        Rectangle info = rect(content.x, content.y, content.width * 0.58f, content.height);
        Rectangle legend = rect(info.x + info.width + 24f * uiScale, content.y, content.width - info.width - 24f * uiScale, content.height);
        beginShapeFilled();
        painter.panel(header.x, header.y, header.width, header.height, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER);
        painter.panel(content.x, content.y, content.width, content.height, UiTheme.SIDE_PANEL_BG, UiTheme.SIDE_PANEL_BORDER);
        painter.card(info.x + 18f * uiScale, info.y + 18f * uiScale, info.width - 36f * uiScale, info.height - 36f * uiScale,
                UiTheme.TOP_SECTION_BG, UiTheme.SIDE_PANEL_BORDER, UiTheme.TEXT_INFO);
        painter.card(legend.x + 18f * uiScale, legend.y + 18f * uiScale, legend.width - 36f * uiScale, legend.height - 36f * uiScale,
                UiTheme.TOP_SECTION_BG, UiTheme.SIDE_PANEL_BORDER, UiTheme.TEXT_INFO);
        // Only the Start button's active look depends on the result; Select is always drawn active
        // and Back never.
        drawButtonBackground(selectButton(), true, false);
        drawButtonBackground(startButton(), result.success(), false);
        drawButtonBackground(backButton(), false, false);
        drawLegendSwatches(legend);
        endShapes();

        beginText();
        drawText("Load PNG Map", header.x + 22f * uiScale, header.y + header.height - 28f * uiScale, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY);
        drawWrappedText("Importiert eine PNG-Datei als echte Tile-Welt. Die Farben werden ueber ein zentrales Mapping validiert " +
                "und dann in Terrain, Biome und Weltzellen uebersetzt.", header.x + 22f * uiScale, header.y + header.height - 58f * uiScale,
                header.width - 44f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 3);

        float textX = info.x + 34f * uiScale;
        float y = info.y + info.height - 34f * uiScale;
        drawText("Importstatus", textX, y, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        // drawWrappedText returns the y after its last line, so each block continues below the
        // previous one.
        y = drawWrappedText(statusText, textX, y - 24f * uiScale, info.width - 72f * uiScale, UiTextStyle.LABEL,
                result.success() ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_MUTED, 4);

        ImportedMapDefinition imported = result.mapDefinition();
        // A failed result may carry no map definition; the file details are skipped then, but
        // warnings are still listed.
        if (imported != null) {
            y -= 16f * uiScale;
            drawText("Datei", textX, y, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
            y = drawWrappedText(imported.displayName(), textX, y - 24f * uiScale, info.width - 72f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 2);
            y -= 12f * uiScale;
            drawText("Quelle", textX, y, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
            y = drawWrappedText(imported.sourcePath(), textX, y - 24f * uiScale, info.width - 72f * uiScale, UiTextStyle.SMALL, UiTheme.TEXT_DIM, 3);
            y -= 12f * uiScale;
            drawText("Groesse", textX, y, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
            y = drawWrappedText(imported.width() + " x " + imported.height() + " Tiles", textX, y - 24f * uiScale,
                    info.width - 72f * uiScale, UiTextStyle.VALUE, UiTheme.TEXT_ACCENT, 1);
        }
        if (!result.warnings().isEmpty()) {
            y -= 16f * uiScale;
            drawText("Hinweise", textX, y, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
            for (String warning : result.warnings()) {
                y = drawWrappedText(warning, textX, y - 22f * uiScale, info.width - 72f * uiScale, UiTextStyle.SMALL, UiTheme.TEXT_WARNING, 3);
            }
        }

        float legendY = legend.y + legend.height - 34f * uiScale;
        float legendX = legend.x + 34f * uiScale;
        drawText("Farb-Legende", legendX, legendY, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        legendY -= 26f * uiScale;
        legendY = drawWrappedText("Die PNG muss Terrain-Farben nutzen. Unbekannte Farben werden gemeldet und standardmaessig auf Gras gelegt.",
                legendX, legendY, legend.width - 72f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 4);
        // Labels are meant to start 18 units below the wrapped intro text; drawLegendLabels may
        // move that start down to the swatch anchor.
        drawLegendLabels(legend, legendY - 18f * uiScale);

        drawButtonLabel(selectButton(), "PNG waehlen", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        drawButtonLabel(startButton(), "Start", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        drawButtonLabel(backButton(), "Back", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        endText();
    }

    private void drawLegendSwatches(Rectangle legend) {
        float startX = legend.x + 36f * uiScale;
        // The swatch column starts 164 units below the legend top and steps 28 units per rule;
        // drawLegendLabels uses the same anchor and step so each label pairs with its swatch.
        float startY = legend.y + legend.height - 164f * uiScale;
        float swatch = 20f * uiScale;
        float spacing = 28f * uiScale;
        for (PngMapColorRule rule : loader.config().colorRules()) {
            shapeRenderer.setColor(colorOf(rule.rgb()));
            shapeRenderer.rect(startX, startY - swatch + 4f * uiScale, swatch, swatch);
            startY -= spacing;
        }
    }

    private void drawLegendLabels(Rectangle legend, float y) {
        float x = legend.x + 64f * uiScale;
        // When the wrapped intro ends lower than the swatch anchor, labels start at y instead and
        // sit below their swatches.
        float startY = Math.min(y, legend.y + legend.height - 164f * uiScale);
        float maxWidth = legend.width - 110f * uiScale;
        for (PngMapColorRule rule : loader.config().colorRules()) {
            String label = String.format("%s -> %s", formatRgb(rule.rgb()), terrainLabel(rule.terrainToken()));
            drawWrappedText(label, x, startY, maxWidth, UiTextStyle.SMALL, UiTheme.TEXT_DIM, 1);
            startY -= 28f * uiScale;
        }
    }

    private String formatRgb(int rgb) {
        // Six uppercase hex digits with leading zeros, e.g. 0x00FF00 gives #00FF00.
        return String.format("#%06X", rgb);
    }

    /**
     * Maps a rule's one-character terrain token to a German display name; any token not listed
     * shows the fallback label.
     */
    private String terrainLabel(char token) {
        return switch (token) {
            case 'g' -> "Grasland";
            case 'd' -> "Wueste";
            case 's' -> "Sumpf";
            case 'r' -> "Erde";
            case 'f' -> "Wald";
            case 'm' -> "Berge";
            case 'n' -> "Schnee";
            case '~' -> "Wasser";
            case ',' -> "Flachwasser";
            default -> "Standard";
        };
    }

    private Color colorOf(int rgb) {
        // Unpacks 0xRRGGBB into 0..1 channels with full alpha; e.g. 0x3366CC gives red 51/255 =
        // 0.2, green 0.4, blue 0.8.
        return new Color(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f);
    }

    private Rectangle selectButton() {
        // All three buttons share y and height and are placed around 41% of the viewport width:
        // Select spans 180 units left of that point, Start begins 20 units right of it and Back
        // 190 units right, leaving 20-unit gaps.
        return rect(viewportWidth * 0.41f - 180f * uiScale, 54f * uiScale, 180f * uiScale, 56f * uiScale);
    }

    private Rectangle startButton() {
        return rect(viewportWidth * 0.41f + 20f * uiScale, 54f * uiScale, 150f * uiScale, 56f * uiScale);
    }

    private Rectangle backButton() {
        return rect(viewportWidth * 0.41f + 190f * uiScale, 54f * uiScale, 150f * uiScale, 56f * uiScale);
    }

    private void selectFile() {
        try {
            // One call opens the file picker and runs the import.
            MapImportPipeline.Result importResult = importPipeline.selectAndImport();
            statusText = importResult.userMessage();
            // The status text always takes the pipeline's message, but result only changes on
            // SUCCESS or FAILURE with a validation result; any other status, or a missing
            // validation result, keeps the previous result, so an earlier successful import stays
            // startable.
            if (importResult.status() == MapImportPipeline.Status.SUCCESS && importResult.validationResult() != null) {
                result = importResult.validationResult();
            } else if (importResult.status() == MapImportPipeline.Status.FAILURE && importResult.validationResult() != null) {
                result = importResult.validationResult();
            }
        } catch (Throwable throwable) {
            result = PngMapValidationResult.failure("PNG-Import unerwartet fehlgeschlagen.");
            statusText = "PNG-Import fehlgeschlagen. Details stehen im Log.";
            DevLogger.error("PNG", "Importscreen-Fehler / " + stackTrace(throwable));
        }
    }

    private void startImportedMap() {
        try {
            // A result without a map definition does nothing, even if it reports success.
            if (result.mapDefinition() == null) {
                return;
            }
            DevLogger.info("PNG", "Spielstart mit importierter Karte / " + result.mapDefinition().displayName());
            game.startGame(GameSessionConfig.customMap(result.mapDefinition()));
        } catch (Throwable throwable) {
            statusText = "Die importierte Karte konnte nicht gestartet werden. Details stehen im Log.";
            result = PngMapValidationResult.failure("Der Spielstart fuer die PNG-Karte ist fehlgeschlagen");
            DevLogger.error("PNG", "Spielstart mit importierter Karte fehlgeschlagen / " + stackTrace(throwable));
        }
    }

    private String stackTrace(Throwable throwable) {
        // Renders the full stack trace into a string for the log.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
