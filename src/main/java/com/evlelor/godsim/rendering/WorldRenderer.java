/*
 * Draws one frame of the world into a sub-rectangle of the window. render derives a padded tile
 * window from the camera and fills each visible tile with a tinted colour through the
 * ShapeRenderer. A single SpriteBatch pass then draws tile textures, optional decorations,
 * depth-sorted entity sprites with shadows and optional kingdom labels. The overlay renderer runs
 * after that, and the full-window viewport is restored last. The scratch colour and entity queue
 * are reused across frames, and the label font is owned here until dispose.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.entity.EntityKind;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.powers.DivinePower;
import com.evlelor.godsim.simulation.DayNightCycle;
import com.evlelor.godsim.simulation.WeatherSystem;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class WorldRenderer {
    private final OrthographicCamera camera;
    private final ShapeRenderer shapeRenderer;
    private final SpriteBatch spriteBatch;
    private final AssetService assetService;
    private final ClientSettings settings;
    private final WorldOverlayRenderer overlayRenderer;
    private final VegetationRenderer vegetationRenderer;
    private final SettlementDecorationRenderer settlementDecorationRenderer;
    private final BitmapFont worldLabelFont;
    private final GlyphLayout worldLabelLayout;

    /**
     * Scratch colour filled by RenderPalette.tileTint and read right after it, in both tile
     * passes; its value is only meaningful straight after a tileTint call.
     */
    private final Color tmpTileColor = new Color();

    /**
     * Rebuilt on every frame by collectVisibleEntities; it holds only alive entities near the
     * view, already in draw order.
     */
    private final Array<BaseEntity> renderQueue = new Array<>();

    public WorldRenderer(OrthographicCamera camera, ShapeRenderer shapeRenderer, SpriteBatch spriteBatch, AssetService assetService, ClientSettings settings) {
        this.camera = camera;
        this.shapeRenderer = shapeRenderer;
        this.spriteBatch = spriteBatch;
        this.assetService = assetService;
        this.settings = settings;
        this.overlayRenderer = new WorldOverlayRenderer(camera, shapeRenderer, settings);
        this.vegetationRenderer = new VegetationRenderer(assetService, settings);
        this.settlementDecorationRenderer = new SettlementDecorationRenderer(assetService);
        this.worldLabelFont = new BitmapFont();
        // World units here are tiles, so snapping label positions to integers would move text in
        // whole-tile jumps.
        this.worldLabelFont.setUseIntegerPositions(false);
        this.worldLabelLayout = new GlyphLayout();
    }

    public void render(
            World world,
            EntityManager entities,
            EffectManager effects,
            DayNightCycle dayNightCycle,
            WeatherSystem weatherSystem,
            long tick,
            KingdomManager kingdoms,
            Integer hoverTileX,
            Integer hoverTileY,
            BaseEntity hoveredEntity,
            BaseEntity selectedEntity,
            VillageBuilding hoveredBuilding,
            VillageBuilding selectedBuilding,
            String selectedKingdomId,
            DivinePower selectedPower,
            int viewportX,
            int viewportY,
            int viewportWidth,
            int viewportHeight,
            int fullWidth,
            int fullHeight
    ) {
        // Rendering is confined to the given sub-rectangle; the viewport is reset to the full
        // window at the end of render.
        Gdx.gl.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        // Recomputes camera.combined, which both the shape and sprite projections below depend on.
        camera.update();

        float lightLevel = dayNightCycle.lightLevel();
        // The visible span is padded by one tile on each side so partly visible edge tiles are
        // drawn. Example: camera x 50, viewport width 20, zoom 1 gives a half span of 10, so minX
        // = floor(40) - 1 = 39 and maxX = ceil(60) + 1 = 61.
        int minX = MathUtils.floor(camera.position.x - camera.viewportWidth * camera.zoom * 0.5f) - 1;
        int maxX = MathUtils.ceil(camera.position.x + camera.viewportWidth * camera.zoom * 0.5f) + 1;
        int minY = MathUtils.floor(camera.position.y - camera.viewportHeight * camera.zoom * 0.5f) - 1;
        int maxY = MathUtils.ceil(camera.position.y + camera.viewportHeight * camera.zoom * 0.5f) + 1;

        shapeRenderer.setProjectionMatrix(camera.combined);
        // The filled pass must end before the SpriteBatch begins, because libGDX does not allow
        // both to be active at once.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                // The padded window can extend past the map edges, so out-of-range coordinates are
                // skipped before world.cell is read.
                if (!world.inBounds(x, y)) {
                    continue;
                }
                WorldCell cell = world.cell(x, y);
                if (cell == null) {
                    continue;
                }
                // Gives every tile a base colour, so tiles with no texture still appear and
                // textured tiles have something to blend over.
                RenderPalette.tileTint(cell, lightLevel, weatherSystem.weather(), tmpTileColor);
                shapeRenderer.setColor(tmpTileColor);
                shapeRenderer.rect(x, y, 1f, 1f);
            }
        }
        shapeRenderer.end();

        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (!world.inBounds(x, y)) {
                    continue;
                }
                WorldCell cell = world.cell(x, y);
                if (cell == null) {
                    continue;
                }
                // The key may depend on tick, so tile textures can change between frames; a
                // missing texture leaves only the filled colour.
                String key = TileVisualResolver.tileTextureKey(cell, tick);
                Texture texture = assetService.tileTexture(key);
                if (texture == null) {
                    continue;
                }
                RenderPalette.tileTint(cell, lightLevel, weatherSystem.weather(), tmpTileColor);
                // Alpha 0.88 lets 12% of the filled base colour show through the texture.
                spriteBatch.setColor(tmpTileColor.r, tmpTileColor.g, tmpTileColor.b, 0.88f);
                spriteBatch.draw(texture, x, y, 1f, 1f);
            }
        }
        // Decorations come before entities in the same batch, so entity sprites are drawn on top
        // of them.
        if (settings.showDecorations) {
            vegetationRenderer.render(spriteBatch, world, minX, maxX, minY, maxY, tick);
            settlementDecorationRenderer.render(spriteBatch, entities.all(), minX, maxX, minY, maxY, tick);
        }

        collectVisibleEntities(entities, minX, maxX, minY, maxY);
        for (BaseEntity entity : renderQueue) {
            renderEntityTexture(entity, tick);
        }
        if (settings.showKingdomLabels && kingdoms != null) {
            renderKingdomLabels(kingdoms, entities, minX, maxX, minY, maxY, selectedKingdomId);
        }
        // Resets the tint so later users of the shared batch don't inherit the last entity or
        // label colour.
        spriteBatch.setColor(Color.WHITE);
        spriteBatch.end();

        // Runs after the batch has ended and receives the same tile window, hover and selection
        // state.
        overlayRenderer.render(
                world,
                effects,
                weatherSystem,
                lightLevel,
                tick,
                kingdoms,
                minX,
                maxX,
                minY,
                maxY,
                hoverTileX,
                hoverTileY,
                hoveredEntity,
                selectedEntity,
                hoveredBuilding,
                selectedBuilding,
                selectedKingdomId,
                selectedPower
        );

        Gdx.gl.glViewport(0, 0, fullWidth, fullHeight);
    }

    /**
     * Culls by each sprite's drawn rectangle, with one more tile of margin beyond the already
     * padded window, then sorts by y plus sprite height, descending. The sort key ignores the
     * sprite offset used for culling, and entities with larger keys are drawn first, so ones lower
     * on screen overlap them.
     */
    private void collectVisibleEntities(EntityManager entities, int minX, int maxX, int minY, int maxY) {
        renderQueue.clear();
        for (BaseEntity entity : entities.all()) {
            if (!entity.alive()) {
                continue;
            }
            float renderX = entity.x() + entity.spriteOffsetXTiles();
            float renderY = entity.y() + entity.spriteOffsetYTiles();
            float spanX = renderX + entity.spriteWidthTiles();
            float spanY = renderY + entity.spriteHeightTiles();
            // Example: an entity with renderX 60.5 and width 2 against maxX 61 is kept, since 60.5
            // is not greater than 62.
            if (spanX < minX - 1f || renderX > maxX + 1f || spanY < minY - 1f || renderY > maxY + 1f) {
                continue;
            }
            renderQueue.add(entity);
        }
        // Draw order: sorted by the sprite's top edge, farthest (highest on screen) first.
        renderQueue.sort((a, b) -> Float.compare(b.y() + b.spriteHeightTiles(), a.y() + a.spriteHeightTiles()));
    }

    private void renderEntityTexture(BaseEntity entity, long tick) {
        // Two-frame animation, phase-shifted per tile so neighbours don't move in lockstep.
        int frame = (int) ((tick + (entity.tileX() * 3L) + (entity.tileY() * 5L)) / 8L) & 1;
        // The cast applies to the quotient before the & 1. Example: tick 16 at tile (1, 2) gives
        // (16 + 3 + 10) / 8 = 3, and 3 & 1 = 1. Villages and trees always use frame 0.
        if (entity.kind() == EntityKind.VILLAGE || entity.kind() == EntityKind.TREE) {
            frame = 0;
        }
        // When no texture exists for this id, state and frame, nothing is drawn for the entity,
        // not even its shadow.
        Texture texture = assetService.entityTexture(entity.textureId(), entity.textureState(), frame);
        if (texture == null) {
            return;
        }
        float width = entity.spriteWidthTiles();
        float height = entity.spriteHeightTiles();
        float offsetX = entity.spriteOffsetXTiles();
        float offsetY = entity.spriteOffsetYTiles();
        float bob = 0f;
        // Only humans and animals bob, by at most 0.015 tile, with a phase taken from their
        // position.
        if (entity.kind() == EntityKind.HUMAN || entity.kind() == EntityKind.ANIMAL) {
            bob = 0.015f * MathUtils.sin(tick * 0.16f + entity.x() * 0.53f + entity.y() * 0.37f);
        }
        float drawX = entity.x() + offsetX;
        float drawY = entity.y() + offsetY + bob;

        // The shadow reuses the sprite texture in translucent black, centred horizontally and
        // pushed down by 22% of its own height. Example: a 1×1 sprite gets a 0.82×0.28 shadow at
        // drawX + 0.09 and drawY - 0.0616.
        float shadowWidth = width * 0.82f;
        float shadowHeight = height * 0.28f;
        if ("attack".equals(entity.textureState())) {
            shadowWidth *= 0.92f;
            shadowHeight *= 1.1f;
        }
        // The shadow is drawn before the sprite so the sprite covers it.
        spriteBatch.setColor(0f, 0f, 0f, 0.2f);
        spriteBatch.draw(texture, drawX + (width - shadowWidth) * 0.5f, drawY - shadowHeight * 0.22f, shadowWidth, shadowHeight);

        Color tint = entity.textureTint();
        spriteBatch.setColor(tint);
        spriteBatch.draw(texture, drawX, drawY, width, height);
    }

    private void renderKingdomLabels(
            KingdomManager kingdoms,
            EntityManager entities,
            int minX,
            int maxX,
            int minY,
            int maxY,
            String selectedKingdomId
    ) {
        // Scale grows with zoom so labels keep a similar on-screen size. Example: zoom 1 gives
        // 0.020, zoom 0.5 gives 0.010 clamped up to 0.014, and zoom 4 gives 0.080 clamped down to
        // 0.060.
        float fontScale = MathUtils.clamp(0.020f * camera.zoom, 0.014f, 0.060f);
        worldLabelFont.getData().setScale(fontScale);
        for (Kingdom kingdom : kingdoms.kingdoms()) {
            String capitalId = kingdom.capitalVillageId();
            if (capitalId == null) {
                continue;
            }
            BaseEntity capital = entities.getById(capitalId);
            // Skips kingdoms whose capital id resolves to nothing, to a non-village entity, or to
            // a dead village.
            if (!(capital instanceof VillageEntity village) || !village.alive()) {
                continue;
            }
            float anchorX = village.x() + village.spriteOffsetXTiles() + village.spriteWidthTiles() * 0.5f;
            // The anchor is the horizontal centre of the village sprite, 0.35 tile above its top
            // edge.
            float anchorY = village.y() + village.spriteOffsetYTiles() + village.spriteHeightTiles() + 0.35f;
            if (anchorX < minX - 2f || anchorX > maxX + 2f || anchorY < minY - 2f || anchorY > maxY + 2f) {
                continue;
            }
            String text = shortenName(kingdom.name(), 18);
            worldLabelLayout.setText(worldLabelFont, text);
            // The layout width is measured at the current font scale, so the text is centred on
            // the anchor.
            float drawX = anchorX - worldLabelLayout.width * 0.5f;
            float drawY = anchorY;

            boolean selected = kingdom.id().equals(selectedKingdomId);
            Color color = kingdom.color();
            // Lightens the kingdom colour for readability. Example: a channel of 0 becomes 0.38
            // and a channel of 1 stays 1.0.
            float readableR = MathUtils.clamp(color.r * 0.62f + 0.38f, 0f, 1f);
            float readableG = MathUtils.clamp(color.g * 0.62f + 0.38f, 0f, 1f);
            float readableB = MathUtils.clamp(color.b * 0.62f + 0.38f, 0f, 1f);

            // Two dark copies at small offsets form an outline behind the coloured text, and they
            // are more opaque for the selected kingdom.
            worldLabelFont.setColor(0.02f, 0.03f, 0.05f, selected ? 0.95f : 0.78f);
            worldLabelFont.draw(spriteBatch, text, drawX + 0.06f, drawY - 0.06f);
            worldLabelFont.draw(spriteBatch, text, drawX - 0.04f, drawY + 0.03f);
            worldLabelFont.setColor(readableR, readableG, readableB, selected ? 1f : 0.95f);
            worldLabelFont.draw(spriteBatch, text, drawX, drawY);
            // The selected kingdom gets an extra pale copy nudged up and right as a highlight.
            if (selected) {
                worldLabelFont.setColor(1f, 0.98f, 0.82f, 0.95f);
                worldLabelFont.draw(spriteBatch, text, drawX + 0.02f, drawY + 0.02f);
            }
        }
    }

    /**
     * Returns "" for null and leaves names of up to maxLength characters unchanged. Longer names
     * keep maxLength - 1 characters plus ".", so a 20-character name with limit 18 becomes 17
     * characters and a dot, 18 in all.
     */
    private String shortenName(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(1, maxLength - 1)) + ".";
    }

    /**
     * Only the font is created here. The camera, batch, shape renderer and asset service come in
     * through the constructor and are not disposed by this method.
     */
    public void dispose() {
        worldLabelFont.dispose();
    }
}
