/*
 * Manages rendering assets in two stages: a menu stage that builds the resolution settings and the
 * default font, and a gameplay stage that generates entity, tile, decoration and power icon
 * texture maps through `PixelArtFactory`. Loading gameplay assets first loads menu assets, and
 * each stage returns early if it is already loaded. Texture getters require the gameplay stage and
 * resolve keys through `TextureVariantRegistry`, with a fallback key chosen per group. The service
 * disposes every texture it holds, and `dispose` releases both stages.
 */
package com.evlelor.godsim.asset;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.ObjectMap;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.util.DevLogger;

public final class AssetService {
    private AssetResolutionManager resolutionManager;
    private BitmapFont defaultFont;

    private boolean menuAssetsLoaded;
    private boolean gameplayAssetsLoaded;

    private ObjectMap<String, Texture> entityTextures;
    private ObjectMap<String, Texture> tileTextures;
    private ObjectMap<String, Texture> decorationTextures;
    private ObjectMap<String, Texture> powerIconTextures;

    /**
     * Safe to call repeatedly because it does nothing once the menu stage is loaded, so later
     * settings changes are not applied here.
     */
    public void loadMenuAssets(ClientSettings settings) {
        if (menuAssetsLoaded) {
            return;
        }
        long start = System.nanoTime();
        this.resolutionManager = AssetResolutionManager.from(settings);
        defaultFont = new BitmapFont();
        defaultFont.setUseIntegerPositions(true);
        // Nearest filtering, together with integer glyph positions, keeps the font's pixels sharp
        // instead of blurred.
        defaultFont.getRegion().getTexture().setFilter(
                Texture.TextureFilter.Nearest,
                Texture.TextureFilter.Nearest
        );
        menuAssetsLoaded = true;
        DevLogger.info("BOOT", "Font generation: " + millisSince(start) + "ms");
    }

    public void loadGameplayAssets(ClientSettings settings) {
        loadMenuAssets(settings);
        if (gameplayAssetsLoaded) {
            return;
        }
        // Rebuilt even when the menu stage already exists, so a reload picks up changed texture
        // sizes that `loadMenuAssets` skipped.
        this.resolutionManager = AssetResolutionManager.from(settings);
        // Must run before the create calls below, because the factory generates textures at the
        // scales it is given here.
        PixelArtFactory.configure(resolutionManager);

        long entityStart = System.nanoTime();
        this.entityTextures = PixelArtFactory.createEntityTextures();
        DevLogger.info("BOOT", "Entity textures: " + millisSince(entityStart) + "ms");

        long tileStart = System.nanoTime();
        this.tileTextures = PixelArtFactory.createTileTextures();
        DevLogger.info("BOOT", "Tile textures: " + millisSince(tileStart) + "ms");

        long decorationStart = System.nanoTime();
        this.decorationTextures = PixelArtFactory.createDecorationTextures();
        DevLogger.info("BOOT", "Decoration textures: " + millisSince(decorationStart) + "ms");

        long iconStart = System.nanoTime();
        this.powerIconTextures = PixelArtFactory.createPowerIconTextures();
        DevLogger.info("BOOT", "Power icons: " + millisSince(iconStart) + "ms");
        gameplayAssetsLoaded = true;
    }

    /**
     * Disposing first clears `gameplayAssetsLoaded`, so the load call below does not return early.
     * The menu font is kept.
     */
    public void reloadGameplayAssets(ClientSettings settings) {
        disposeGameplayAssets();
        loadGameplayAssets(settings);
    }

    public boolean menuAssetsLoaded() {
        return menuAssetsLoaded;
    }

    public boolean gameplayAssetsLoaded() {
        return gameplayAssetsLoaded;
    }

    /**
     * Returns 64 when no resolution manager exists, which happens before the menu stage is loaded
     * or after `dispose`.
     */
    public int textureSize() {
        return resolutionManager != null ? resolutionManager.tileTextures().pixels() : 64;
    }

    public int entityTextureSize() {
        return resolutionManager != null ? resolutionManager.entityTextures().pixels() : 64;
    }

    public AssetResolutionManager resolutionManager() {
        return resolutionManager;
    }

    public BitmapFont defaultFont() {
        if (defaultFont == null) {
            throw new IllegalStateException("Menu assets are not loaded");
        }
        return defaultFont;
    }

    public Texture entityTexture(String id) {
        ensureGameplayAssetsLoaded();
        return textureOrFallback(entityTextures, id, entityTextureSize(), "fallback");
    }

    /**
     * A frame above 0 tries `<id>_walk` with no fallback. For example, "wolf" at frame 1 looks up
     * "wolf_walk", and if that key is missing it uses the base texture, which falls back to
     * "fallback".
     */
    public Texture entityTexture(String id, int animationFrame) {
        if (animationFrame > 0) {
            Texture walk = textureOrFallback(entityTextures, id + "_walk", entityTextureSize(), null);
            if (walk != null) {
                return walk;
            }
        }
        return entityTexture(id);
    }

    /**
     * Lookup order for a non-blank state: with frame > 0, "deer" in state "fleeing" tries
     * "deer_fleeing_walk", then "deer_fleeing", then "deer_walk", then "deer", then "fallback". A
     * null or blank state starts at the `id` overloads.
     */
    public Texture entityTexture(String id, String state, int animationFrame) {
        if (state != null && !state.isBlank()) {
            if (animationFrame > 0) {
                Texture stateWalk = textureOrFallback(entityTextures, id + "_" + state + "_walk", entityTextureSize(), null);
                if (stateWalk != null) {
                    return stateWalk;
                }
            }
            Texture stateTexture = textureOrFallback(entityTextures, id + "_" + state, entityTextureSize(), null);
            if (stateTexture != null) {
                return stateTexture;
            }
        }
        return entityTexture(id, animationFrame);
    }

    public Texture tileTexture(String key) {
        ensureGameplayAssetsLoaded();
        return textureOrFallback(tileTextures, key, textureSize(), "tile_grass_0");
    }

    public Texture decorationTexture(String key) {
        ensureGameplayAssetsLoaded();
        return textureOrFallback(decorationTextures, key, resolutionManager != null ? resolutionManager.decorationTextures().pixels() : textureSize(), null);
    }

    /**
     * Icons are always looked up at size 32. A null id goes straight to "power_default", while
     * "Lightning" becomes "power_lightning" and falls back to "power_default" if missing.
     */
    public Texture powerIcon(String iconId) {
        ensureGameplayAssetsLoaded();
        if (iconId == null) {
            return textureOrFallback(powerIconTextures, "power_default", 32, null);
        }
        String normalized = "power_" + iconId.toLowerCase();
        return textureOrFallback(powerIconTextures, normalized, 32, "power_default");
    }

    /**
     * After this call both load flags are false, so the next load rebuilds the font and every
     * texture map.
     */
    public void dispose() {
        disposeGameplayAssets();
        if (defaultFont != null) {
            defaultFont.dispose();
            defaultFont = null;
        }
        menuAssetsLoaded = false;
        resolutionManager = null;
    }

    /**
     * The resolution manager survives while the menu stage is loaded, because the size getters
     * still read it.
     */
    private void disposeGameplayAssets() {
        disposeMap(entityTextures);
        disposeMap(tileTextures);
        disposeMap(decorationTextures);
        disposeMap(powerIconTextures);
        entityTextures = null;
        tileTextures = null;
        decorationTextures = null;
        powerIconTextures = null;
        gameplayAssetsLoaded = false;
        if (!menuAssetsLoaded) {
            resolutionManager = null;
        }
    }

    private void ensureGameplayAssetsLoaded() {
        if (!gameplayAssetsLoaded) {
            throw new IllegalStateException("Gameplay assets are not loaded");
        }
    }

    /**
     * A null fallback lets a missing key come back as null, which the entity overloads check for
     * before trying the next key.
     */
    private Texture textureOrFallback(ObjectMap<String, Texture> map, String key, int pixelSize, String fallback) {
        return TextureVariantRegistry.lookup(map, key, pixelSize, fallback);
    }

    /**
     * Clearing the map after disposal means no disposed texture is left in it.
     */
    private void disposeMap(ObjectMap<String, Texture> map) {
        if (map == null) {
            return;
        }
        for (Texture texture : map.values()) {
            texture.dispose();
        }
        map.clear();
    }

    /**
     * Integer division truncates, so 1,999,999 ns reports 1 ms, and the result is clamped at 0.
     */
    private long millisSince(long startNanos) {
        return Math.max(0L, (System.nanoTime() - startNanos) / 1_000_000L);
    }
}
