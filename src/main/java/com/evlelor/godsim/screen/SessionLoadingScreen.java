/*
 * Shows a loading panel while a session described by GameSessionConfig is started, then hands over
 * to gameplay. render draws the panel each frame, and once 0.12 seconds have accumulated it loads
 * gameplay assets and opens the gameplay screen in a single attempt guarded by started. If that
 * throws, the exception text becomes errorMessage, which switches the panel to an error view and
 * activates input. That input returns to the PNG import screen or to mode selection depending on
 * the session type; while no error is set, input is not consumed.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.rendering.UiTextUtil;
import com.evlelor.godsim.rendering.UiTheme;
import com.evlelor.godsim.util.DevLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Dedizierter Lade-/Wartezustand zwischen Modusauswahl und voller Simulation.
 */
public final class SessionLoadingScreen extends ScreenAdapter {
    private final GodSimulatorGame game;
    private final GameSessionConfig sessionConfig;
    private final OrthographicCamera camera;
    private final ShapeRenderer shapeRenderer;
    private final SpriteBatch spriteBatch;
    private final GlyphLayout glyphLayout;

    private InputAdapter inputAdapter;
    /**
     * Sum of render deltas; drives the progress bar and the delayed start.
     */
    private float elapsed;
    /**
     * Set before the attempt, so the start runs once even if it fails or render is called again
     * afterwards.
     */
    private boolean started;
    private String errorMessage;
    private String phaseText = "Bereite Modusstart vor";

    public SessionLoadingScreen(GodSimulatorGame game, GameSessionConfig sessionConfig) {
        this.game = game;
        this.sessionConfig = sessionConfig;
        this.camera = new OrthographicCamera();
        this.shapeRenderer = new ShapeRenderer();
        this.spriteBatch = new SpriteBatch();
        this.glyphLayout = new GlyphLayout();
    }

    @Override
    public void show() {
        // Sets the camera to the current window size so the first frame draws in window
        // coordinates.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        inputAdapter = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (errorMessage == null) {
                    return false;
                }
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE || keycode == Input.Keys.DEL) {
                    returnToOrigin();
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (errorMessage == null || button != Input.Buttons.LEFT) {
                    return false;
                }
                returnToOrigin();
                return true;
            }
        };
        Gdx.input.setInputProcessor(inputAdapter);
    }

    @Override
    public void render(float delta) {
        elapsed += delta;
        Gdx.gl.glClearColor(0.02f, 0.03f, 0.05f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        // The bar fills linearly over half a second, e.g. 0.25 s gives 50%; in the error view it
        // is drawn full.
        float phaseProgress = errorMessage == null ? Math.min(1f, elapsed / 0.50f) : 1f;
        // The panel is 62% of the width capped at 760 and 34% of the height capped at 260, centred
        // and moved 14 units down.
        float panelWidth = Math.min(width * 0.62f, 760f);
        float panelHeight = Math.min(height * 0.34f, 260f);
        float panelX = (width - panelWidth) * 0.5f;
        float panelY = (height - panelHeight) * 0.5f - 14f;

        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(UiTheme.TOP_SECTION_BG);
        shapeRenderer.rect(panelX, panelY, panelWidth, panelHeight);
        MoxxlBrandPainter.drawMark(shapeRenderer, panelX + 92f, panelY + panelHeight * 0.56f, Math.min(width, height) * 0.09f, 1f);
        shapeRenderer.setColor(UiTheme.BAR_BG);
        shapeRenderer.rect(panelX + panelWidth * 0.28f, panelY + 42f, panelWidth * 0.54f, 16f);
        shapeRenderer.setColor(UiTheme.BAR_HEALTH);
        // The fill is inset 2 units inside the track and scales its 0.536 width share by
        // phaseProgress.
        shapeRenderer.rect(panelX + panelWidth * 0.282f, panelY + 44f, panelWidth * 0.536f * phaseProgress, 12f);
        shapeRenderer.end();

        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        BitmapFont font = game.assetService().defaultFont();
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, errorMessage == null ? "Weltaufbau: " + sessionConfig.sessionName() : "Start fehlgeschlagen", panelX + panelWidth * 0.30f, panelY + panelHeight - 42f);
        font.setColor(errorMessage == null ? UiTheme.TEXT_MUTED : UiTheme.TEXT_WARNING);
        List<String> lines = UiTextUtil.wrap(font, glyphLayout,
                errorMessage == null ? sessionConfig.sessionDescription() : errorMessage,
                panelWidth * 0.50f, 4);
        float lineY = panelY + panelHeight - 76f;
        for (String line : lines) {
            font.draw(spriteBatch, line, panelX + panelWidth * 0.30f, lineY);
            lineY -= 22f;
        }
        if (errorMessage == null) {
            font.setColor(UiTheme.TEXT_INFO);
            font.draw(spriteBatch, phaseText, panelX + panelWidth * 0.30f, panelY + 28f);
        } else {
            font.setColor(UiTheme.TEXT_INFO);
            font.draw(spriteBatch, "Klick / Enter / Esc: zurueck", panelX + panelWidth * 0.30f, panelY + 28f);
        }
        spriteBatch.end();

        // Runs after this frame's drawing and only once 0.12 s have accumulated, so the panel is
        // drawn before the blocking load.
        if (!started && errorMessage == null && elapsed >= 0.12f) {
            started = true;
            try {
                // Both phase texts are set inside this one call, so they only appear on a later
                // frame if this screen keeps rendering.
                phaseText = "Lade Gameplay-Assets";
                game.ensureGameplayAssetsLoaded();
                phaseText = "Initialisiere Welt";
                DevLogger.info("BOOT", "world generation started / mode=" + sessionConfig.mode().name() + " / session=" + sessionConfig.sessionName());
                game.openGameplayScreen(sessionConfig);
            } catch (Throwable throwable) {
                // From the next frame the panel shows this text as the error view and input
                // becomes active.
                errorMessage = errorText(throwable);
                DevLogger.error("BOOT", "world bootstrap failure / mode=" + sessionConfig.mode().name() + " / " + stackTrace(throwable));
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        camera.setToOrtho(false, width, height);
        camera.update();
    }

    @Override
    public void dispose() {
        // Clears the input processor only if it is still this screen's adapter, so a processor set
        // by the next screen stays in place.
        if (Gdx.input.getInputProcessor() == inputAdapter) {
            Gdx.input.setInputProcessor(null);
        }
        shapeRenderer.dispose();
        spriteBatch.dispose();
    }

    private void returnToOrigin() {
        // Custom-map sessions go back to the PNG import screen, all others to mode selection.
        if (sessionConfig.customMapMode()) {
            game.showPngMapImport();
        } else {
            game.showModeSelection();
        }
    }

    private String errorText(Throwable throwable) {
        // Falls back to the exception's simple class name when the message is null or blank, e.g.
        // an IllegalStateException without a message shows as IllegalStateException.
        String detail = throwable == null || throwable.getMessage() == null || throwable.getMessage().isBlank()
                ? (throwable == null ? "Unbekannter Fehler" : throwable.getClass().getSimpleName())
                : throwable.getMessage();
        // Custom-map mode is checked before historical mode, so a config reporting both gets the
        // PNG text.
        if (sessionConfig.customMapMode()) {
            return "Die PNG-Karte konnte nicht in eine spielbare Welt ueberfuehrt werden. " + detail;
        }
        if (sessionConfig.historicalMode()) {
            return "Der IRL-Start ist fehlgeschlagen. Lokale Earth-Map oder Szenariodaten konnten nicht korrekt geladen werden. " + detail;
        }
        return "Der Spielstart ist fehlgeschlagen. " + detail;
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
