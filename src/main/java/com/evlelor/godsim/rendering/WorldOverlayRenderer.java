/*
 * Draws the translucent overlays that sit on top of the tile world each frame, using libGDX's
 * ShapeRenderer. A first filled batch draws water animation, coastline, per-tile coast and fire
 * marks, weather, kingdom borders, the selected kingdom's territory, effect pulses and sparks, the
 * hover tile and the atmosphere tint. A second line batch, opened only when needed, draws
 * selection outlines and the power preview. The caller's inclusive tile range minX..maxX,
 * minY..maxY bounds every per-tile loop. A single phase value derived from tick drives all the
 * pulsing, and GL blending is switched on before the first batch and off after the last.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.powers.DivinePower;
import com.evlelor.godsim.powers.PowerTargetType;
import com.evlelor.godsim.simulation.WeatherSystem;
import com.evlelor.godsim.simulation.WeatherType;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

public final class WorldOverlayRenderer {
    private final OrthographicCamera camera;
    private final ShapeRenderer shapeRenderer;
    private final ClientSettings settings;
    private final CoastlineRenderer coastlineRenderer;
    private final WaterAnimationRenderer waterAnimationRenderer;
    /**
     * Scratch colour that the RenderPalette methods fill and that is passed straight to setColor.
     * Reusing it avoids allocating a Color per tile, and libGDX's setColor(Color) copies the
     * components, so refilling it does not change shapes already queued.
     */
    private final Color tmpOverlay = new Color();

    public WorldOverlayRenderer(OrthographicCamera camera, ShapeRenderer shapeRenderer, ClientSettings settings) {
        this.camera = camera;
        this.shapeRenderer = shapeRenderer;
        this.settings = settings;
        this.coastlineRenderer = new CoastlineRenderer();
        this.waterAnimationRenderer = new WaterAnimationRenderer();
    }

    /**
     * Draw order inside each batch is paint order: later shapes cover earlier ones. So fire covers
     * coast, weather covers fire, and the atmosphere rectangle, drawn last, tints everything
     * beneath it.
     */
    public void render(
            World world,
            EffectManager effects,
            WeatherSystem weatherSystem,
            float light,
            long tick,
            KingdomManager kingdomManager,
            int minX,
            int maxX,
            int minY,
            int maxY,
            Integer hoverTileX,
            Integer hoverTileY,
            BaseEntity hoveredEntity,
            BaseEntity selectedEntity,
            VillageBuilding hoveredBuilding,
            VillageBuilding selectedBuilding,
            String selectedKingdomId,
            DivinePower selectedPower
    ) {
        shapeRenderer.setProjectionMatrix(camera.combined);
        // phase swings between 0 and 1 with a period of about 2π/0.085 ≈ 74 ticks; at tick 0 it is
        // 0.5. Coastline, fire, borders, territory, outlines and drought haze all share it, so
        // they pulse in step.
        float phase = 0.5f + 0.5f * MathUtils.sin(tick * 0.085f);
        WeatherType weather = weatherSystem.weather();
        // Visible world rectangle from the camera centre and zoom. For example, viewportWidth 40,
        // zoom 2 and position.x 100 give viewW 80 and viewMinX 60.
        float viewMinX = camera.position.x - camera.viewportWidth * camera.zoom * 0.5f;
        float viewMinY = camera.position.y - camera.viewportHeight * camera.zoom * 0.5f;
        float viewW = camera.viewportWidth * camera.zoom;
        float viewH = camera.viewportHeight * camera.zoom;

        // Every overlay colour carries alpha, so standard source-alpha blending is needed or the
        // overlays would paint opaque squares over the tiles.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if (settings.showWaterAnimation) {
            waterAnimationRenderer.render(shapeRenderer, world, minX, maxX, minY, maxY, tick);
        }
        coastlineRenderer.render(shapeRenderer, world, minX, maxX, minY, maxY, phase);
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                WorldCell cell = world.cell(x, y);
                // Coordinates in the range that have no cell are skipped.
                if (cell == null) {
                    continue;
                }

                float coast = TileVisualResolver.coastStrength(world, x, y, cell);
                if (coast > 0f) {
                    RenderPalette.coastOverlay(coast, phase, tmpOverlay);
                    shapeRenderer.setColor(tmpOverlay);
                    shapeRenderer.rect(x, y, 1f, 1f);
                }

                // Fire below 0.01 is ignored. Flame height is 0.34 plus up to 0.45 from the
                // clamped fire value, so it lies between 0.34 and 0.79 tiles; fire 0.5 gives
                // 0.565, and the inner tongue is 0.8 of that, 0.452.
                if (cell.fire() > 0.01f) {
                    RenderPalette.fireOverlay(cell.fire(), phase, tmpOverlay);
                    shapeRenderer.setColor(tmpOverlay);
                    float flameHeight = 0.34f + 0.45f * MathUtils.clamp(cell.fire(), 0f, 1f);
                    shapeRenderer.rect(x + 0.2f, y + 0.1f, 0.6f, flameHeight);
                    shapeRenderer.rect(x + 0.34f, y + 0.14f, 0.22f, flameHeight * 0.8f);
                }
            }
        }

        if (settings.showWeatherEffects) {
            renderWeather(weather, tick, minX, maxX, minY, maxY, viewMinX, viewMinY, viewW, viewH, phase);
        }
        if (settings.showBorderOverlay && kingdomManager != null) {
            renderBorders(world, kingdomManager, minX, maxX, minY, maxY, phase);
        }
        // Territory shading is independent of the border toggle and needs only a selected id and a
        // manager.
        if (selectedKingdomId != null && kingdomManager != null) {
            renderSelectedKingdomTerritory(kingdomManager, selectedKingdomId, minX, maxX, minY, maxY, phase);
        }

        for (EffectManager.Pulse pulse : effects.pulses()) {
            Color c = pulse.color();
            // Pulses are drawn at a tenth of their alpha and centred on the tile centre, so they
            // read as faint glows, not solid discs.
            shapeRenderer.setColor(c.r, c.g, c.b, 0.10f * pulse.alpha());
            shapeRenderer.circle(pulse.x() + 0.5f, pulse.y() + 0.5f, pulse.radius(), 22);
        }
        for (EffectManager.Spark spark : effects.sparks()) {
            Color c = spark.color();
            shapeRenderer.setColor(c.r, c.g, c.b, spark.alpha());
            shapeRenderer.rect(spark.x() + 0.5f, spark.y() + 0.5f, spark.size(), spark.size());
        }

        // The hover square is drawn only for in-bounds tiles, and before the atmosphere tint so
        // that it is tinted too.
        if (hoverTileX != null && hoverTileY != null && world.inBounds(hoverTileX, hoverTileY)) {
            shapeRenderer.setColor(0.92f, 1f, 0.95f, 0.17f);
            shapeRenderer.rect(hoverTileX, hoverTileY, 1f, 1f);
        }
        if (settings.showAtmosphereOverlay) {
            RenderPalette.atmosphereOverlay(light, weather, tmpOverlay);
            shapeRenderer.setColor(tmpOverlay);
            // Covers the whole view, not just the tile range, so off-range margins get the same
            // tint.
            shapeRenderer.rect(viewMinX, viewMinY, viewW, viewH);
        }

        shapeRenderer.end();

        // Same checks as the branches below; the line batch is opened only if at least one of them
        // will draw.
        if ((selectedEntity != null && selectedEntity.alive())
                || selectedBuilding != null
                || hoveredBuilding != null
                || (hoveredEntity != null && hoveredEntity.alive() && hoveredEntity != selectedEntity)
                || (settings.showPowerPreview && selectedPower != null && hoverTileX != null && hoverTileY != null && world.inBounds(hoverTileX, hoverTileY))) {
            // How far, in tiles, the outer outline grows past the inner one: 0.03 to 0.05 as phase
            // runs 0 to 1.
            float pulse = 0.03f + 0.02f * phase;
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setProjectionMatrix(camera.combined);
            // A hovered entity that is also the selected one gets only the selected styling.
            if (hoveredEntity != null && hoveredEntity.alive() && hoveredEntity != selectedEntity) {
                shapeRenderer.setColor(0.96f, 0.91f, 0.58f, 0.82f);
                // Inner outline: sprite rect inset by the selection padding on every side. Sprite
                // width 1 and padding 0.1 give a box 0.8 wide starting 0.1 in.
                shapeRenderer.rect(
                        hoveredEntity.x() + hoveredEntity.spriteOffsetXTiles() + hoveredEntity.selectionPaddingTiles(),
                        hoveredEntity.y() + hoveredEntity.spriteOffsetYTiles() + hoveredEntity.selectionPaddingTiles(),
                        hoveredEntity.spriteWidthTiles() - hoveredEntity.selectionPaddingTiles() * 2f,
                        hoveredEntity.spriteHeightTiles() - hoveredEntity.selectionPaddingTiles() * 2f
                );
                // Outer outline: the same box grown by pulse on each side, so its width gains 2 ×
                // pulse.
                shapeRenderer.rect(
                        hoveredEntity.x() + hoveredEntity.spriteOffsetXTiles() + hoveredEntity.selectionPaddingTiles() - pulse,
                        hoveredEntity.y() + hoveredEntity.spriteOffsetYTiles() + hoveredEntity.selectionPaddingTiles() - pulse,
                        hoveredEntity.spriteWidthTiles() - hoveredEntity.selectionPaddingTiles() * 2f + pulse * 2f,
                        hoveredEntity.spriteHeightTiles() - hoveredEntity.selectionPaddingTiles() * 2f + pulse * 2f
                );
            }
            if (selectedEntity != null && selectedEntity.alive()) {
                shapeRenderer.setColor(0.84f, 0.98f, 0.86f, 0.9f);
                shapeRenderer.rect(
                        selectedEntity.x() + selectedEntity.spriteOffsetXTiles() + selectedEntity.selectionPaddingTiles(),
                        selectedEntity.y() + selectedEntity.spriteOffsetYTiles() + selectedEntity.selectionPaddingTiles(),
                        selectedEntity.spriteWidthTiles() - selectedEntity.selectionPaddingTiles() * 2f,
                        selectedEntity.spriteHeightTiles() - selectedEntity.selectionPaddingTiles() * 2f
                );
                shapeRenderer.setColor(0.98f, 1f, 0.90f, 0.78f);
                shapeRenderer.rect(
                        selectedEntity.x() + selectedEntity.spriteOffsetXTiles() + selectedEntity.selectionPaddingTiles() - pulse,
                        selectedEntity.y() + selectedEntity.spriteOffsetYTiles() + selectedEntity.selectionPaddingTiles() - pulse,
                        selectedEntity.spriteWidthTiles() - selectedEntity.selectionPaddingTiles() * 2f + pulse * 2f,
                        selectedEntity.spriteHeightTiles() - selectedEntity.selectionPaddingTiles() * 2f + pulse * 2f
                );
            }
            // Buildings are outlined as one tile: the inner box is inset 0.06 (0.88 wide), the
            // outer starts 0.03 in and grows by pulse.
            if (hoveredBuilding != null && hoveredBuilding != selectedBuilding) {
                shapeRenderer.setColor(0.96f, 0.91f, 0.58f, 0.82f);
                shapeRenderer.rect(hoveredBuilding.tileX() + 0.06f, hoveredBuilding.tileY() + 0.06f, 0.88f, 0.88f);
                shapeRenderer.rect(hoveredBuilding.tileX() + 0.03f - pulse, hoveredBuilding.tileY() + 0.03f - pulse,
                        0.94f + pulse * 2f, 0.94f + pulse * 2f);
            }
            if (selectedBuilding != null) {
                shapeRenderer.setColor(0.84f, 0.98f, 0.86f, 0.9f);
                shapeRenderer.rect(selectedBuilding.tileX() + 0.06f, selectedBuilding.tileY() + 0.06f, 0.88f, 0.88f);
                shapeRenderer.setColor(0.98f, 1f, 0.90f, 0.78f);
                shapeRenderer.rect(selectedBuilding.tileX() + 0.03f - pulse, selectedBuilding.tileY() + 0.03f - pulse,
                        0.94f + pulse * 2f, 0.94f + pulse * 2f);
            }
            if (settings.showPowerPreview && selectedPower != null && hoverTileX != null && hoverTileY != null && world.inBounds(hoverTileX, hoverTileY)) {
                renderPowerPreview(hoverTileX, hoverTileY, selectedPower);
            }
            shapeRenderer.end();
        }
        // Restores the disabled blend state for whatever renders next.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * For each in-range border tile with an owner, draws strips on its right and top edges where
     * the neighbour's owner index differs and the edge test passes. Left and bottom strips are
     * drawn only in column 0 and row 0. Each strip is a kingdom-coloured band with a lighter inner
     * highlight.
     */
    private void renderBorders(World world, KingdomManager kingdomManager, int minX, int maxX, int minY, int maxY, float phase) {
        // Strip width grows with zoom so borders stay visible zoomed out: zoom 1 gives 0.048, zoom
        // 3 would give 0.084 but is clamped to 0.08.
        float width = MathUtils.clamp(0.03f + camera.zoom * 0.018f, 0.03f, 0.08f);
        // Alpha multiplier between 0.72 and 1.
        float pulse = 0.72f + 0.28f * phase;
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (!world.inBounds(x, y) || !kingdomManager.isBorder(x, y)) {
                    continue;
                }
                Kingdom owner = kingdomManager.ownerAt(x, y);
                if (owner == null) {
                    continue;
                }
                Color c = owner.color();
                int currentOwner = kingdomManager.ownerIndexAt(x, y);
                // Highlight is the kingdom colour moved 38% toward white; a channel of 0 becomes
                // 0.38, a channel of 1 stays 1.
                float hiR = MathUtils.clamp(c.r * 0.62f + 0.38f, 0f, 1f);
                float hiG = MathUtils.clamp(c.g * 0.62f + 0.38f, 0f, 1f);
                float hiB = MathUtils.clamp(c.b * 0.62f + 0.38f, 0f, 1f);

                // The outer band is centred on the line x + 1 and trimmed 0.04 at each end; the
                // highlight is 0.42 of its width, starting 0.24 width left of the line.
                if (kingdomManager.ownerIndexAt(x + 1, y) != currentOwner && drawVerticalEdge(kingdomManager, currentOwner, x + 1, y)) {
                    shapeRenderer.setColor(c.r, c.g, c.b, 0.86f * pulse);
                    shapeRenderer.rect(x + 1f - width * 0.5f, y + 0.04f, width, 0.92f);
                    shapeRenderer.setColor(hiR, hiG, hiB, 0.90f * pulse);
                    shapeRenderer.rect(x + 1f - width * 0.24f, y + 0.12f, width * 0.42f, 0.76f);
                }
                // Column-0 edge strip lies wholly inside the tile, since nothing is drawn left of
                // it, and has no highlight.
                if (x == 0 && kingdomManager.ownerIndexAt(x - 1, y) != currentOwner) {
                    shapeRenderer.setColor(c.r, c.g, c.b, 0.86f * pulse);
                    shapeRenderer.rect(x, y + 0.04f, width, 0.92f);
                }
                if (kingdomManager.ownerIndexAt(x, y + 1) != currentOwner && drawHorizontalEdge(kingdomManager, currentOwner, x, y + 1)) {
                    shapeRenderer.setColor(c.r, c.g, c.b, 0.86f * pulse);
                    shapeRenderer.rect(x + 0.04f, y + 1f - width * 0.5f, 0.92f, width);
                    shapeRenderer.setColor(hiR, hiG, hiB, 0.90f * pulse);
                    shapeRenderer.rect(x + 0.12f, y + 1f - width * 0.24f, 0.76f, width * 0.42f);
                }
                // Row-0 counterpart of the column-0 strip, drawn inside the tile from its bottom
                // edge.
                if (y == 0 && kingdomManager.ownerIndexAt(x, y - 1) != currentOwner) {
                    shapeRenderer.setColor(c.r, c.g, c.b, 0.86f * pulse);
                    shapeRenderer.rect(x + 0.04f, y, 0.92f, width);
                }
            }
        }
    }

    /**
     * True when the neighbour has a negative owner index or a higher one than the current tile.
     * For owners 2 and 5 across an edge, only the tile of owner 2 passes.
     */
    private boolean drawVerticalEdge(KingdomManager kingdomManager, int currentOwner, int edgeX, int y) {
        int neighborOwner = kingdomManager.ownerIndexAt(edgeX, y);
        return neighborOwner < 0 || currentOwner < neighborOwner;
    }

    /**
     * Same rule as drawVerticalEdge, for the tile above.
     */
    private boolean drawHorizontalEdge(KingdomManager kingdomManager, int currentOwner, int x, int edgeY) {
        int neighborOwner = kingdomManager.ownerIndexAt(x, edgeY);
        return neighborOwner < 0 || currentOwner < neighborOwner;
    }

    /**
     * Returns without drawing when the id has no kingdom. Otherwise each owned tile in range gets
     * a 0.8 square inset 0.1, with alpha 0.10 to 0.14 following phase. Owned border tiles also get
     * a near-full 0.96 square in a colour 55% toward white at alpha 0.20.
     */
    private void renderSelectedKingdomTerritory(KingdomManager kingdomManager, String selectedKingdomId, int minX, int maxX, int minY, int maxY, float phase) {
        Kingdom kingdom = kingdomManager.getById(selectedKingdomId);
        if (kingdom == null) {
            return;
        }
        Color c = kingdom.color();
        float alpha = 0.10f + 0.04f * phase;
        float hiR = MathUtils.clamp(c.r * 0.45f + 0.55f, 0f, 1f);
        float hiG = MathUtils.clamp(c.g * 0.45f + 0.55f, 0f, 1f);
        float hiB = MathUtils.clamp(c.b * 0.45f + 0.55f, 0f, 1f);
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                // equals is called on the selected id, which render has already checked for null,
                // so a null owner id simply fails the test.
                if (!selectedKingdomId.equals(kingdomManager.ownerIdAt(x, y))) {
                    continue;
                }
                shapeRenderer.setColor(c.r, c.g, c.b, alpha);
                shapeRenderer.rect(x + 0.1f, y + 0.1f, 0.8f, 0.8f);
                if (kingdomManager.isBorder(x, y)) {
                    shapeRenderer.setColor(hiR, hiG, hiB, 0.20f);
                    shapeRenderer.rect(x + 0.02f, y + 0.02f, 0.96f, 0.96f);
                }
            }
        }
    }

    /**
     * Only RAIN, STORM and DROUGHT draw anything; every other weather type falls through both
     * branches.
     */
    private void renderWeather(WeatherType weather, long tick, int minX, int maxX, int minY, int maxY, float viewMinX, float viewMinY, float viewW, float viewH, float phase) {
        if (weather == WeatherType.RAIN || weather == WeatherType.STORM) {
            boolean storm = weather == WeatherType.STORM;
            // Drop counts are fixed whatever the visible area, so drops look sparser as more tiles
            // are in range.
            int drops = storm ? 190 : 130;
            // Adding 2 to the tile span lets drops fall one tile past each side of the range.
            float spanX = (maxX - minX + 2);
            float spanY = (maxY - minY + 2);
            RenderPalette.rainDrop(storm, tmpOverlay);
            shapeRenderer.setColor(tmpOverlay);
            for (int i = 0; i < drops; i++) {
                float seed = i * 17.19f;
                // Positions are hashed from index and tick each frame and no per-drop state is
                // kept, so each drop lands at a new pseudo-random spot every tick.
                float x = minX + hash01(seed + tick * 0.19f) * spanX;
                float shift = hash01(seed * 1.7f + tick * 0.37f) * spanY;
                // y is measured down from one tile above maxY, and each drop's rect extends h
                // below y.
                float y = maxY + 1f - shift;
                float h = storm ? 0.72f : 0.56f;
                float w = storm ? 0.048f : 0.035f;
                shapeRenderer.rect(x, y - h, w, h);
            }
            return;
        }
        // Drought lays a haze over the whole view, then 28 thin streaks whose positions are hashed
        // from phase, not tick, so they repeat with phase's cycle.
        if (weather == WeatherType.DROUGHT) {
            RenderPalette.droughtHaze(phase, tmpOverlay);
            shapeRenderer.setColor(tmpOverlay);
            shapeRenderer.rect(viewMinX, viewMinY, viewW, viewH);
            shapeRenderer.setColor(1f, 0.78f, 0.43f, 0.06f);
            for (int i = 0; i < 28; i++) {
                float y = viewMinY + hash01(i * 4.23f + phase * 19.7f) * viewH;
                float x = viewMinX + hash01(i * 7.11f + phase * 9.3f) * viewW;
                shapeRenderer.rect(x, y, 0.9f, 0.03f);
            }
        }
    }

    /**
     * Colour follows the power's alignment; a new Color is allocated per call. An inner square
     * marks the hover tile. Radius is the power's range plus 0.5, at least 0.75: range 3 gives
     * 3.5, range 0 gives 0.75.
     */
    private void renderPowerPreview(int hoverTileX, int hoverTileY, DivinePower selectedPower) {
        float cx = hoverTileX + 0.5f;
        float cy = hoverTileY + 0.5f;
        Color previewColor = switch (selectedPower.alignment()) {
            case BENEFICIAL -> new Color(0.58f, 1f, 0.72f, 0.92f);
            case DESTRUCTIVE -> new Color(1f, 0.56f, 0.42f, 0.92f);
            case NEUTRAL -> new Color(0.72f, 0.88f, 1f, 0.90f);
        };
        shapeRenderer.setColor(previewColor);
        shapeRenderer.rect(hoverTileX + 0.06f, hoverTileY + 0.06f, 0.88f, 0.88f);
        float radius = Math.max(0.75f, selectedPower.range() + 0.5f);
        shapeRenderer.setColor(previewColor.r, previewColor.g, previewColor.b, 0.82f);
        if (selectedPower.targetType() == PowerTargetType.AREA) {
            // AREA draws two rings. The inner radius is 0.22 less, at least 0.9: radius 3.5 gives
            // 3.28, but radius 0.75 gives 0.9, which is larger than the outer ring.
            shapeRenderer.circle(cx, cy, radius, 40);
            shapeRenderer.circle(cx, cy, Math.max(0.9f, radius - 0.22f), 40);
        } else if (selectedPower.targetType() == PowerTargetType.ENTITY) {
            shapeRenderer.circle(cx, cy, 0.45f, 24);
            // ENTITY draws a 0.45 circle and four crosshair arms from 0.6 out to the radius; with
            // the 0.75 minimum radius the arms are at least 0.15 long.
            shapeRenderer.line(cx - radius, cy, cx - 0.6f, cy);
            shapeRenderer.line(cx + 0.6f, cy, cx + radius, cy);
            shapeRenderer.line(cx, cy - radius, cx, cy - 0.6f);
            shapeRenderer.line(cx, cy + 0.6f, cx, cy + radius);
        } else {
            // Any other target type gets a square slightly larger than the tile.
            shapeRenderer.rect(hoverTileX - 0.04f, hoverTileY - 0.04f, 1.08f, 1.08f);
        }
        // Every type except TILE gets a faint circle at alpha 0.24; for AREA it overlays the ring
        // already drawn at the same radius.
        if (selectedPower.targetType() != PowerTargetType.TILE) {
            shapeRenderer.setColor(previewColor.r, previewColor.g, previewColor.b, 0.24f);
            shapeRenderer.circle(cx, cy, radius, 40);
        }
    }

    // Cheap deterministic pseudo-random value in [0, 1) derived from the input.
    private float hash01(float v) {
        float value = (float) (Math.sin(v * 12.9898 + 78.233) * 43758.5453);
        // Subtracting floor keeps the result in [0, 1) even when the scaled sine is negative.
        return value - (float) Math.floor(value);
    }
}
