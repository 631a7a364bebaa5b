/*
 * Draws decoration sprites over a rectangle of world tiles, in tile units, using keys from
 * TileVisualResolver and textures from AssetService. For each in-bounds, non-null cell it draws up
 * to three layers in order: vegetation, then a detail overlay, then, only when vegetation density
 * exceeds 0.75, a thinned secondary detail, so later layers sit over earlier ones. A null key or
 * texture skips that layer. Each draw helper sets the batch colour to its own alpha, and render
 * resets it to opaque white at the end so later batch users are not tinted.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class VegetationRenderer {
    private final AssetService assetService;
    private final ClientSettings settings;

    public VegetationRenderer(AssetService assetService, ClientSettings settings) {
        this.assetService = assetService;
        this.settings = settings;
    }

    public void render(SpriteBatch spriteBatch, World world, int minX, int maxX, int minY, int maxY, long tick) {
        // Rows run upward from minY, so tiles with larger y are drawn later, over earlier sprites
        // where they overlap.
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (!world.inBounds(x, y)) {
                    continue;
                }
                WorldCell cell = world.cell(x, y);
                if (cell == null) {
                    continue;
                }

                String vegetationKey = TileVisualResolver.vegetationDecorationKey(cell, x, y);
                if (vegetationKey != null) {
                    Texture vegetation = assetService.decorationTexture(vegetationKey);
                    if (vegetation != null) {
                        drawVegetation(spriteBatch, vegetation, vegetationKey, x, y, cell.variation(), tick);
                    }
                }

                String detailKey = TileVisualResolver.decorationKey(cell, x, y);
                if (detailKey != null) {
                    Texture detail = assetService.decorationTexture(detailKey);
                    if (detail != null) {
                        drawDetail(spriteBatch, detail, detailKey, x, y, cell.variation(), tick);
                    }
                }

                if (settings.vegetationDensity > 0.75f) {
                    String secondaryKey = TileVisualResolver.secondaryDecorationKey(cell, x, y);
                    if (secondaryKey != null) {
                        int signal = TileVisualResolver.visualSignal(x + 11, y + 7, cell.variation());
                        // Higher density lowers the modulus, so more secondary details pass:
                        // density 1.0 gives 42, 2.0 gives 21 and 0.8 gives 52, all within the
                        // 16..56 clamp.
                        int threshold = MathUtils.clamp((int) (42f / settings.vegetationDensity), 16, 56);
                        if (signal % threshold == 0) {
                            Texture secondary = assetService.decorationTexture(secondaryKey);
                            if (secondary != null) {
                                drawSecondaryDetail(spriteBatch, secondary, secondaryKey, x, y, cell.variation(), tick);
                            }
                        }
                    }
                }
            }
        }
        spriteBatch.setColor(1f, 1f, 1f, 1f);
    }

    private void drawVegetation(SpriteBatch spriteBatch, Texture texture, String key, int tileX, int tileY, int variation, long tick) {
        // Separate bit fields of the signal drive separate traits: bits 0..5 give jitter from -3
        // to +4 steps, bits 6..9 tree width and height, bits 8..11 bush size and bits 12..14 a
        // tilt from -5.4 to 7.2 degrees.
        int signal = TileVisualResolver.visualSignal(tileX, tileY, variation);
        float jitterX = (((signal & 7) - 3) * 0.013f);
        float jitterY = ((((signal >> 3) & 7) - 3) * 0.010f);
        float yOffset = 0.06f;
        float alpha = 0.95f;
        boolean animated = false;

        float width;
        float height;
        if (key.startsWith("deco_tree_")) {
            // Example: bits 6..7 equal to 2 give width 0.82; dead trees are then shrunk further
            // and drawn more transparent.
            width = 0.66f + ((signal >> 6) & 3) * 0.08f;
            height = 0.90f + ((signal >> 8) & 3) * 0.10f;
            if (key.contains("dead")) {
                width *= 0.90f;
                height *= 0.92f;
                alpha = 0.90f;
            }
            animated = true;
        } else if (key.equals("deco_bush")) {
            width = 0.52f + ((signal >> 8) & 3) * 0.06f;
            height = 0.42f + ((signal >> 10) & 3) * 0.04f;
            yOffset = 0.08f;
            animated = true;
        } else if (key.equals("deco_water_ripple")) {
            width = 0.56f;
            height = 0.34f;
            yOffset = 0.22f;
            alpha = 0.80f;
        } else {
            width = 0.62f;
            height = 0.62f;
        }

        // The phase mixes tick and tile position so neighbours move out of step, and the sway
        // stretches the height by up to 0.02 rather than moving the sprite.
        float sway = animated ? 0.020f * MathUtils.sin(tick * 0.11f + tileX * 0.37f + tileY * 0.29f) : 0f;
        float rotation = (((signal >> 12) & 7) - 3) * 1.8f;
        // drawX centres the sprite horizontally on the tile, and the origin at half width and 0.08
        // puts the rotation pivot near its base.
        float drawX = tileX + 0.5f - width * 0.5f + jitterX;
        float drawY = tileY + yOffset + jitterY;
        spriteBatch.setColor(1f, 1f, 1f, alpha);
        spriteBatch.draw(texture, drawX, drawY, width * 0.5f, 0.08f, width, height + sway, 1f, 1f, rotation,
                0, 0, texture.getWidth(), texture.getHeight(), false, false);
    }

    private void drawDetail(SpriteBatch spriteBatch, Texture texture, String key, int tileX, int tileY, int variation, long tick) {
        int signal = TileVisualResolver.visualSignal(tileX, tileY, variation);
        float jitterX = (((signal & 7) - 3) * 0.010f);
        float jitterY = ((((signal >> 3) & 7) - 3) * 0.010f);
        float sway = 0f;
        // Only flower, reed and shrub keys sway; the 0.82-wide sprite with a 0.09 inset is centred
        // across the tile.
        if (key.contains("flower") || key.contains("reed") || key.contains("shrub")) {
            sway = 0.012f * MathUtils.sin(tick * 0.14f + tileX * 0.60f + tileY * 0.43f);
        }
        spriteBatch.setColor(1f, 1f, 1f, 0.88f);
        spriteBatch.draw(texture, tileX + 0.09f + jitterX, tileY + 0.08f + jitterY, 0.82f, 0.82f + sway);
    }

    private void drawSecondaryDetail(SpriteBatch spriteBatch, Texture texture, String key, int tileX, int tileY, int variation, long tick) {
        // Offset coordinates and variation give this layer a signal unrelated to the other two
        // layers, so its jitter differs.
        int signal = TileVisualResolver.visualSignal(tileX + 17, tileY + 13, variation + 3);
        float sway = 0.008f * MathUtils.sin(tick * 0.12f + tileX * 0.51f + tileY * 0.29f);
        float drawX = tileX + 0.20f + (((signal >> 2) & 7) - 3) * 0.018f;
        float drawY = tileY + 0.12f + (((signal >> 5) & 7) - 3) * 0.015f;
        float size = key.contains("tree") ? 0.52f : 0.38f;
        spriteBatch.setColor(1f, 1f, 1f, 0.70f);
        spriteBatch.draw(texture, drawX, drawY, size, size + sway);
    }
}
