/*
 * Draws the help overlay in two passes that share one layout. drawBackground uses the
 * ShapeRenderer to fill a dark full-screen veil and a framed, centered box. drawText then uses a
 * SpriteBatch to write the German help lines into that box. Both methods compute the box from the
 * screen size in the same way, so any change to the sizing has to be made in both.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class HelpOverlayRenderer {
    public void drawBackground(ShapeRenderer shapeRenderer, int width, int height) {
        // The box is at most 540 by 340 and shrinks to keep 40 px side and 60 px top and bottom
        // margins; e.g. an 800 by 600 screen gives a 540 by 340 box at (130, 130).
        float outerWidth = Math.min(540f, width - 80f);
        float outerHeight = Math.min(340f, height - 120f);
        float x = (width - outerWidth) * 0.5f;
        float y = (height - outerHeight) * 0.5f;

        shapeRenderer.setColor(0.02f, 0.04f, 0.06f, 0.82f);
        shapeRenderer.rect(0f, 0f, width, height);

        shapeRenderer.setColor(UiTheme.HELP_BG);
        shapeRenderer.rect(x, y, outerWidth, outerHeight);
        shapeRenderer.setColor(UiTheme.HELP_BORDER);
        // Four 2 px strips form the border, drawn inside the box edges.
        shapeRenderer.rect(x, y, outerWidth, 2f);
        shapeRenderer.rect(x, y + outerHeight - 2f, outerWidth, 2f);
        shapeRenderer.rect(x, y, 2f, outerHeight);
        shapeRenderer.rect(x + outerWidth - 2f, y, 2f, outerHeight);
    }

    public void drawText(SpriteBatch spriteBatch, BitmapFont font, int width, int height) {
        float outerWidth = Math.min(540f, width - 80f);
        float outerHeight = Math.min(340f, height - 120f);
        float x = (width - outerWidth) * 0.5f;
        float y = (height - outerHeight) * 0.5f;
        // Text runs downward from 20 px below the box top; y drops 18 px per line and 24 to 28 px
        // between sections.
        float textY = y + outerHeight - 20f;

        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Hilfe und Schnellsteuerung", x + 18f, textY);
        textY -= 24f;

        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, "Navigation: WASD / Pfeile bewegen, MMB drag, Mausrad zoom", x + 18f, textY);
        textY -= 18f;
        font.draw(spriteBatch, "Interaktion: LMB Kraft, RMB inspizieren, Q/E oder 1-0 Powers", x + 18f, textY);
        textY -= 18f;
        font.draw(spriteBatch, "Simulation: SPACE Pause, +/- Geschwindigkeit", x + 18f, textY);
        textY -= 28f;

        font.setColor(UiTheme.TEXT_ACCENT);
        font.draw(spriteBatch, "Overlay-Toggles", x + 18f, textY);
        textY -= 20f;

        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, "F1 Hilfe   B Grenzen   V Vegetation   M Wetter", x + 18f, textY);
        textY -= 18f;
        font.draw(spriteBatch, "P Zielvorschau   L Reichslabels   T Tooltips", x + 18f, textY);
        textY -= 28f;

        font.setColor(UiTheme.TEXT_WARNING);
        font.draw(spriteBatch, "Ziel: Viele Systeme lesen, nicht jedes Panel permanent offen halten.", x + 18f, textY);
        textY -= 18f;

        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, "Die rechte Leiste zeigt Kontext, das Welt-Log unten links zeigt die letzten Eingriffe.", x + 18f, textY);
        textY -= 28f;

        // The font keeps this color after the method returns.
        font.setColor(new Color(0.82f, 0.90f, 0.98f, 1f));
        font.draw(spriteBatch, "F1 schliesst dieses Overlay wieder.", x + 18f, textY);
    }
}
