/*
 * Static helpers that key textures by a base name plus pixel size and look them up with fallbacks.
 */
package com.evlelor.godsim.asset;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public final class TextureVariantRegistry {
    private TextureVariantRegistry() {
    }

    public static String variantKey(String baseKey, int pixelSize) {
        return baseKey + "@" + pixelSize;
    }

    /**
     * Keys are gathered first so the map is not modified while its entries are iterated; every key
     * present at call time, including aliases from an earlier call, gets an alias to the same
     * Texture.
     */
    public static void registerAliases(ObjectMap<String, Texture> map, int pixelSize) {
        Array<String> keys = new Array<>();
        for (ObjectMap.Entry<String, Texture> entry : map.entries()) {
            keys.add(entry.key);
        }
        for (String key : keys) {
            map.put(variantKey(key, pixelSize), map.get(key));
        }
    }

    /**
     * For key "grass", fallback "dirt" and size 32, the lookup tries "grass@32", "grass",
     * "dirt@32", "dirt" in that order and returns null if none exist.
     */
    public static Texture lookup(ObjectMap<String, Texture> map, String key, int pixelSize, String fallback) {
        if (map == null || key == null) {
            return null;
        }
        Texture texture = map.get(variantKey(key, pixelSize));
        if (texture == null) {
            texture = map.get(key);
        }
        if (texture == null && fallback != null) {
            texture = map.get(variantKey(fallback, pixelSize));
        }
        if (texture == null && fallback != null) {
            texture = map.get(fallback);
        }
        return texture;
    }
}
