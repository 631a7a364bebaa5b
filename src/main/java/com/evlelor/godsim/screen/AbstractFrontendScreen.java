/*
 * Base for menu-style screens: each instance owns a camera, shape renderer, sprite batch and
 * layout helpers, and subclasses draw through its begin/end and text helpers. show installs the
 * subclass's input adapter and forces a resize, so the viewport fields, uiScale and baseFontScale
 * are set before the first render; hide removes input again. All text helpers share the game's
 * single font and one GlyphLayout, so each one sets the font scale itself before measuring or
 * drawing. UI space is y-up, and hit and uiY flip screen y into it.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.rendering.PixelUiPainter;
import com.evlelor.godsim.rendering.UiScaleManager;
import com.evlelor.godsim.rendering.UiTextStyle;
import com.evlelor.godsim.rendering.UiTextUtil;
import com.evlelor.godsim.rendering.UiTypography;

import java.util.List;

abstract class AbstractFrontendScreen extends ScreenAdapter {
    protected final GodSimulatorGame game;
    protected final ClientSettings clientSettings;
    protected final OrthographicCamera uiCamera;
    protected final ShapeRenderer shapeRenderer;
    protected final SpriteBatch spriteBatch;
    protected final PixelUiPainter painter;
    protected final GlyphLayout glyphLayout;
    protected final UiScaleManager uiScaleManager;
    protected final UiTypography typography;
    protected final InputAdapter inputAdapter;

    protected float uiScale;
    protected float baseFontScale;
    protected int viewportWidth;
    protected int viewportHeight;

    protected AbstractFrontendScreen(GodSimulatorGame game) {
        this.game = game;
        this.clientSettings = game.clientSettings();
        this.uiCamera = new OrthographicCamera();
        this.shapeRenderer = new ShapeRenderer();
        this.spriteBatch = new SpriteBatch();
        this.painter = new PixelUiPainter(shapeRenderer);
        this.glyphLayout = new GlyphLayout();
        this.uiScaleManager = new UiScaleManager();
        this.typography = new UiTypography();
        // This runs inside the superclass constructor, before any subclass fields or constructor
        // body are initialized, so the adapter's code should read screen state only when events
        // arrive.
        this.inputAdapter = createInputAdapter();
    }

    protected abstract InputAdapter createInputAdapter();

    @Override
    public void show() {
        Gdx.input.setInputProcessor(inputAdapter);
        // Forcing a resize here fills in the viewport size and scales; without it the first render
        // would lay out with zero values.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void hide() {
        // Clearing the processor stops a hidden screen from receiving events.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void resize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        uiCamera.setToOrtho(false, width, height);
        uiCamera.update();
        // Both scales are computed from the settings and the size on every resize, so a settings
        // change applies on the next resize or show.
        uiScale = uiScaleManager.resolveUiScale(clientSettings, width, height);
        baseFontScale = uiScaleManager.resolveFontScale(clientSettings, width, height);
    }

    @Override
    public void dispose() {
        // Only the renderers created here are disposed; the font comes from the asset service and
        // is left alone.
        shapeRenderer.dispose();
        spriteBatch.dispose();
    }

    protected BitmapFont font() {
        return game.assetService().defaultFont();
    }

    protected void clearScreen() {
        Gdx.gl.glClearColor(0.02f, 0.03f, 0.05f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Starts and ends its own filled pass with blending, so call it outside any other shape or
     * batch block, before beginShapeFilled.
     */
    protected void drawBackground(float timeSeconds) {
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(new Color(0.025f, 0.035f, 0.055f, 1f));
        shapeRenderer.rect(0f, 0f, viewportWidth, viewportHeight);
        shapeRenderer.setColor(new Color(0.035f, 0.055f, 0.080f, 0.90f));
        // Draws a darker, slightly transparent overlay on the upper 58 % of the screen above the
        // base fill.
        shapeRenderer.rect(0f, viewportHeight * 0.42f, viewportWidth, viewportHeight * 0.58f);
        shapeRenderer.setColor(new Color(0.08f, 0.14f, 0.18f, 0.22f));
        // scrolling horizontal bands
        float band = 18f * uiScale;
        // The bands repeat every 2 * band, and the loop starts at −2 * band so that the time
        // offset (0 to 2 * band) still covers the bottom edge. At uiScale 1 the period is 36; at t
        // = 2 s the offset is 24 % 36 = 24, giving bands at −12, 24, 60 and so on.
        for (float y = -band * 2f; y < viewportHeight; y += band * 2f) {
            shapeRenderer.rect(0f, y + (timeSeconds * 12f) % (band * 2f), viewportWidth, band);
        }
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    protected void beginShapeFilled() {
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
    }

    protected void endShapes() {
        shapeRenderer.end();
    }

    protected void beginText() {
        spriteBatch.setProjectionMatrix(uiCamera.combined);
        spriteBatch.begin();
    }

    protected void endText() {
        spriteBatch.end();
    }

    protected void drawText(String text, float x, float y, UiTextStyle style, Color color) {
        BitmapFont font = font();
        // The scale has to be set on every call, because the font is shared and the measuring
        // helpers change its scale too.
        font.getData().setScale(typography.textScale(style, baseFontScale));
        font.setColor(color);
        font.draw(spriteBatch, text, x, y);
    }

    protected float drawWrappedText(String text, float x, float topY, float maxWidth, UiTextStyle style, Color color, int maxLines) {
        List<String> lines = wrappedLines(text, maxWidth, style, maxLines);
        // Returns topY minus one lineHeight per drawn line: three lines of height 20 starting at
        // 500 return 440, and zero lines return topY unchanged.
        float lineHeight = typography.lineHeight(style, baseFontScale);
        float y = topY;
        for (String line : lines) {
            drawText(line, x, y, style, color);
            y -= lineHeight;
        }
        return y;
    }

    protected float textWidth(String text, UiTextStyle style) {
        BitmapFont font = font();
        font.getData().setScale(typography.textScale(style, baseFontScale));
        // A null text is measured as empty, so its width is 0.
        glyphLayout.setText(font, text == null ? "" : text);
        return glyphLayout.width;
    }

    protected float textHeight(UiTextStyle style) {
        return typography.lineHeight(style, baseFontScale);
    }

    protected float wrappedHeight(String text, float maxWidth, UiTextStyle style, int maxLines) {
        List<String> lines = wrappedLines(text, maxWidth, style, maxLines);
        // Equals the total distance drawWrappedText moves down for the same arguments.
        return lines.size() * typography.lineHeight(style, baseFontScale);
    }

    protected List<String> wrappedLines(String text, float maxWidth, UiTextStyle style, int maxLines) {
        BitmapFont font = font();
        font.getData().setScale(typography.textScale(style, baseFontScale));
        return UiTextUtil.wrap(font, glyphLayout, text, maxWidth, maxLines);
    }

    protected float drawCenteredText(String text, Rectangle rect, float baselineY, UiTextStyle style, Color color) {
        // Keeps 10 * uiScale of padding on each side and at least 8 units of width, then centers
        // the fitted text and returns its left x.
        String fitted = ellipsize(text, Math.max(8f, rect.width - (20f * uiScale)), style);
        float x = rect.x + (rect.width - textWidth(fitted, style)) * 0.5f;
        drawText(fitted, x, baselineY, style, color);
        return x;
    }

    protected String ellipsize(String text, float maxWidth, UiTextStyle style) {
        BitmapFont font = font();
        font.getData().setScale(typography.textScale(style, baseFontScale));
        return UiTextUtil.ellipsize(font, glyphLayout, text, maxWidth);
    }

    protected Rectangle rect(float x, float y, float width, float height) {
        return new Rectangle(x, y, width, height);
    }

    protected boolean hit(Rectangle rectangle, int screenX, int screenY) {
        // Screen y counts down from the top: at height 720, screenY 100 becomes uiY 620. A null
        // rectangle never hits.
        float uiY = viewportHeight - screenY;
        return rectangle != null && rectangle.contains(screenX, uiY);
    }

    protected float uiY(int screenY) {
        return viewportHeight - screenY;
    }

    protected PixelUiPainter.ButtonState buttonState(Rectangle rectangle) {
        // Polls the live mouse position, so hover state is re-evaluated on each frame that draws
        // the button.
        float mouseX = Gdx.input.getX();
        float mouseY = uiY(Gdx.input.getY());
        return rectangle != null && rectangle.contains(mouseX, mouseY)
            ? PixelUiPainter.ButtonState.HOVER
            : PixelUiPainter.ButtonState.DEFAULT;
    }

    protected void drawButtonBackground(Rectangle rectangle, boolean active, boolean selected) {
        painter.button(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
            active ? PixelUiPainter.ButtonState.ACTIVE : buttonState(rectangle),
            selected);
    }

    protected void drawButtonLabel(Rectangle rectangle, String label, UiTextStyle style, Color color) {
        float tx = rectangle.x + 18f * uiScale;
        // The label's baseline sits at 63 % of the button height, left-aligned 18 * uiScale in,
        // and it is shortened to fit the width minus 24 * uiScale.
        float ty = rectangle.y + rectangle.height * 0.63f;
        drawText(ellipsize(label, rectangle.width - 24f * uiScale, style), tx, ty, style, color);
    }
}
