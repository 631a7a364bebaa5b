/*
 * Holds the texture scale chosen for each asset group, plus a power icon size, for one set of
 * client settings. The `from` factory turns pixel sizes from the settings into scale options
 * through `TextureScaleOption.fromPixels`. Decoration textures reuse the tile size setting rather
 * than a setting of their own. Every field is final, so an instance never changes after it is
 * built.
 */
package com.evlelor.godsim.asset;

import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.TextureScaleOption;

public final class AssetResolutionManager {
    private final TextureScaleOption tileTextures;
    private final TextureScaleOption entityTextures;
    private final TextureScaleOption decorationTextures;
    private final int powerIconSize;

    private AssetResolutionManager(TextureScaleOption tileTextures,
                                   TextureScaleOption entityTextures,
                                   TextureScaleOption decorationTextures,
                                   int powerIconSize) {
        this.tileTextures = tileTextures;
        this.entityTextures = entityTextures;
        this.decorationTextures = decorationTextures;
        this.powerIconSize = powerIconSize;
    }

    public static AssetResolutionManager from(ClientSettings settings) {
        TextureScaleOption tile = TextureScaleOption.fromPixels(settings.textureSize);
        TextureScaleOption entity = TextureScaleOption.fromPixels(settings.entityTextureSize);
        // Reads `textureSize`, the same setting as tiles, so decoration and tile scales always
        // match.
        TextureScaleOption decoration = TextureScaleOption.fromPixels(settings.textureSize);
        // The power icon size is fixed at 32 and does not depend on any setting.
        return new AssetResolutionManager(tile, entity, decoration, 32);
    }

    public TextureScaleOption tileTextures() {
        return tileTextures;
    }

    public TextureScaleOption entityTextures() {
        return entityTextures;
    }

    public TextureScaleOption decorationTextures() {
        return decorationTextures;
    }

    public int powerIconSize() {
        return powerIconSize;
    }
}
