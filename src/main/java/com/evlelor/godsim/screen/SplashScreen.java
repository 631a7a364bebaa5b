/*
 * Shows a short splash screen that starts menu asset loading once and then hands off to the main
 * menu. Each render call advances elapsed time and a progress value, and once enough time has
 * passed it calls game.ensureMenuAssetsLoaded directly within that frame. When assets are loaded
 * and the minimum duration has passed, it calls showMainMenu and skips drawing. Otherwise it draws
 * background bands, a brand mark and a progress bar with the shape renderer, then text with the
 * sprite batch. The camera is sized from the window in show and resize so drawing uses pixel
 * coordinates.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.rendering.UiTextUtil;
import com.evlelor.godsim.rendering.UiTheme;

import java.util.List;

public final class SplashScreen extends ScreenAdapter {
    /**
     * Minimum time before switching to the menu; also the length of the fade-in.
     */
    private static final float MIN_DURATION_SECONDS = 0.45f;
    /**
     * Loading waits until accumulated time reaches this value, so frames before it draw the splash
     * without loading.
     */
    private static final float LOAD_TRIGGER_SECONDS = 0.06f;

    private final GodSimulatorGame game;
    private final OrthographicCamera camera;
    private final ShapeRenderer shapeRenderer;
    private final SpriteBatch spriteBatch;
    private final BitmapFont font;
    private final GlyphLayout glyphLayout;

    private float elapsed;
    private boolean loadTriggered;
    private boolean assetsLoaded;
    /**
     * Kept between 0 and 1 and scales the width of the progress bar fill.
     */
    private float progress;
    private String phaseText = "Initialisiere Frontend";

    public SplashScreen(GodSimulatorGame game) {
        this.game = game;
        this.camera = new OrthographicCamera();
        this.shapeRenderer = new ShapeRenderer();
        this.spriteBatch = new SpriteBatch();
        this.font = new BitmapFont();
        this.glyphLayout = new GlyphLayout();
        font.getData().setScale(1.45f);
        font.setUseIntegerPositions(true);
    }

    @Override
    public void show() {
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void render(float delta) {
        elapsed += delta;
        // Time-based progress capped at 0.78, e.g. elapsed 0.225 s gives 0.5; Math.max keeps it
        // from falling back after loading raises it.
        progress = Math.max(progress, Math.min(0.78f, elapsed / MIN_DURATION_SECONDS));

        // The flag makes this branch run only once.
        if (!loadTriggered && elapsed >= LOAD_TRIGGER_SECONDS) {
            loadTriggered = true;
            phaseText = "Lade Menue-Assets";
            game.ensureMenuAssetsLoaded();
            assetsLoaded = true;
            progress = 0.94f;
            phaseText = "Main Menu bereit";
        }
        if (assetsLoaded) {
            // Grows by 0.75 per second up to 1, so from 0.94 the bar fills in about 0.08 s.
            progress = Math.min(1f, progress + delta * 0.75f);
        }

        // The return skips drawing, so the frame that switches screens draws nothing here.
        if (assetsLoaded && elapsed >= MIN_DURATION_SECONDS) {
            game.showMainMenu();
            return;
        }

        Gdx.gl.glClearColor(0.02f, 0.03f, 0.05f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        // Alpha goes from 0 to 1 over the minimum duration and fades in the mark and text.
        float fade = Math.min(1f, elapsed / MIN_DURATION_SECONDS);

        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(new Color(0.03f, 0.045f, 0.07f, 1f));
        shapeRenderer.rect(0, 0, width, height);
        shapeRenderer.setColor(new Color(0.06f, 0.1f, 0.14f, 0.9f));
        shapeRenderer.rect(0, height * 0.5f, width, height * 0.5f);
        MoxxlBrandPainter.drawMark(shapeRenderer, width * 0.5f, height * 0.6f, Math.min(width, height) * 0.17f, fade);
        shapeRenderer.setColor(new Color(UiTheme.BAR_BG.r, UiTheme.BAR_BG.g, UiTheme.BAR_BG.b, 0.96f));
        // Bar track: 44% of the width starting at 28%, 20 px tall.
        shapeRenderer.rect(width * 0.28f, height * 0.22f, width * 0.44f, 20f);
        shapeRenderer.setColor(new Color(UiTheme.BAR_EPOCH.r, UiTheme.BAR_EPOCH.g, UiTheme.BAR_EPOCH.b, 0.95f));
        // Fill is inset slightly inside the track and scaled by progress.
        shapeRenderer.rect(width * 0.282f, height * 0.224f, width * 0.436f * progress, 12f);
        shapeRenderer.end();

        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        // Reset every frame because the subtitle below sets the scale to 1.0.
        font.getData().setScale(1.45f);
        font.setColor(new Color(UiTheme.TEXT_PRIMARY.r, UiTheme.TEXT_PRIMARY.g, UiTheme.TEXT_PRIMARY.b, fade));
        drawCentered("SAMPLE STUDIO", width * 0.5f, height * 0.40f);
        font.getData().setScale(1.0f);
        font.setColor(new Color(UiTheme.TEXT_MUTED.r, UiTheme.TEXT_MUTED.g, UiTheme.TEXT_MUTED.b, fade));
        drawCenteredWrapped("Lade nur Core-Config und Menue-Assets", width * 0.5f, height * 0.29f, width * 0.42f, 2, 22f);
        drawCenteredWrapped(phaseText, width * 0.5f, height * 0.18f, width * 0.26f, 1, 22f);
        spriteBatch.end();
    }

    private void drawCentered(String text, float centerX, float baselineY) {
        glyphLayout.setText(font, text);
        // Measures the text so it is centered on centerX.
        font.draw(spriteBatch, text, centerX - glyphLayout.width * 0.5f, baselineY);
    }

    /**
     * Wraps text to at most maxLines lines of maxWidth and centers each line, stepping down by
     * lineStep.
     */
    private void drawCenteredWrapped(String text, float centerX, float topY, float maxWidth, int maxLines, float lineStep) {
        List<String> lines = UiTextUtil.wrap(font, glyphLayout, text, maxWidth, maxLines);
        float y = topY;
        for (String line : lines) {
            glyphLayout.setText(font, line);
            font.draw(spriteBatch, line, centerX - glyphLayout.width * 0.5f, y);
            y -= lineStep;
        }
    }

    @Override
    public void resize(int width, int height) {
        // Y-up projection with one unit per pixel and the origin at the bottom left.
        camera.setToOrtho(false, width, height);
        camera.update();
    }

    @Override
    public void dispose() {
        // Frees the GL-backed renderers and the font.
        shapeRenderer.dispose();
        spriteBatch.dispose();
        font.dispose();
    }
}
