/*
 * Generates all of the game's textures in code. Small letter grids and drawn 16x16 letter canvases
 * are scaled up into libGDX Textures, and terrain tiles are filled pixel by pixel from seeded
 * noise. configure copies per-category sizes from the resolution manager into static fields. Each
 * public create method then sets the shared activePixelSize before building anything, because
 * buildTexture and buildProceduralTile size their Pixmaps from it. Humans, animals and trees are
 * painted as letters with fillRect and its helpers, ringed by applyOutline, turned into row
 * strings and colored through a letter-to-Color palette. Each create method hands its finished
 * map, with its size, to TextureVariantRegistry.registerAliases before returning it.
 */
package com.evlelor.godsim.asset;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Random;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the static
 * size fields below. Two create calls running at the same time would therefore share one
 * activePixelSize.
 */
public final class PixelArtFactory {
    /**
     * Edge length in pixels used by tiles, entities and decorations until configure replaces it;
     * icons start at 32 instead.
     */
    private static final int DEFAULT_PIXEL_SIZE = 64;

    /**
     * Per-category edge lengths read by the create methods. Only configure sets them, and they are
     * not floored here; setActivePixelSize applies the floor when a create method starts.
     */
    private static int tilePixelSize = DEFAULT_PIXEL_SIZE;
    private static int entityPixelSize = DEFAULT_PIXEL_SIZE;
    private static int decorationPixelSize = DEFAULT_PIXEL_SIZE;
    /**
     * Icons start smaller than the other categories; configure floors any icon size it receives at
     * 16.
     */
    private static int iconPixelSize = 32;
    /**
     * Side length of the square Pixmap that every buildTexture and buildProceduralTile call
     * allocates. Each create method overwrites it through setActivePixelSize, so it only has
     * meaning during one of those calls. The tile value that configure stores here is replaced by
     * the next create call.
     */
    private static int activePixelSize = DEFAULT_PIXEL_SIZE;

    private PixelArtFactory() {
    }

    /**
     * Must run before the create methods for the configured sizes to take effect; otherwise the
     * defaults above are used. Textures that were already created are not rebuilt.
     */
    public static void configure(AssetResolutionManager resolutionManager) {
        tilePixelSize = resolutionManager.tileTextures().pixels();
        entityPixelSize = resolutionManager.entityTextures().pixels();
        decorationPixelSize = resolutionManager.decorationTextures().pixels();
        // The icon size is floored here, so a powerIconSize of 12 becomes 16. The other sizes are
        // stored as given and floored later by setActivePixelSize, so an entity size of 8 still
        // produces 16-pixel textures.
        iconPixelSize = Math.max(16, resolutionManager.powerIconSize());
        activePixelSize = tilePixelSize;
    }

    /**
     * Builds the entity map in this order: the fallback sprite, humans in four poses each, seven
     * settlement tiers, four tree stages, then animals in two poses each, all at the entity size.
     * Each value is a new GPU Texture that the caller owns and must dispose. Keys are plain
     * strings such as "human_farmer_walk" or "tree_3".
     */
    public static ObjectMap<String, Texture> createEntityTextures() {
        // Set before any build, so every Pixmap below is entityPixelSize square, or 16 if that is
        // smaller.
        setActivePixelSize(entityPixelSize);
        ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();
        // A 9x9 ring pattern. At 64 pixels each cell covers 7 or 8 pixels per side, because 64/9
        // is about 7.11 and each cell edge is rounded separately.
        textures.put("fallback", buildTexture(
            new String[]{
                ".........",
                "..xxxxx..",
                ".x.....x.",
                ".x..x..x.",
                ".x.....x.",
                ".x..x..x.",
                ".x.....x.",
                "..xxxxx..",
                "........."
            },
            palette(new char[]{'x'}, new Color[]{new Color(1.0f, 0.0f, 1.0f, 1.0f)})
        ));
        registerHumanVariants(textures);
        // All settlement tiers share one 16x16 house layout and differ only in the roof, wall,
        // door and accent colors passed here.
        addSettlementVariant(textures, "village", new Color(0.26f, 0.63f, 0.82f, 1f), new Color(0.76f, 0.60f, 0.39f, 1f), new Color(0.21f, 0.16f, 0.11f, 1f), new Color(0.92f, 0.92f, 0.92f, 1f));
        addSettlementVariant(textures, "village_camp", new Color(0.22f, 0.48f, 0.66f, 1f), new Color(0.66f, 0.54f, 0.34f, 1f), new Color(0.19f, 0.15f, 0.11f, 1f), new Color(0.84f, 0.82f, 0.75f, 1f));
        addSettlementVariant(textures, "village_hamlet", new Color(0.23f, 0.57f, 0.76f, 1f), new Color(0.72f, 0.56f, 0.36f, 1f), new Color(0.20f, 0.15f, 0.10f, 1f), new Color(0.90f, 0.88f, 0.84f, 1f));
        addSettlementVariant(textures, "village_town", new Color(0.28f, 0.69f, 0.86f, 1f), new Color(0.78f, 0.63f, 0.42f, 1f), new Color(0.22f, 0.16f, 0.10f, 1f), new Color(0.95f, 0.96f, 0.98f, 1f));
        addSettlementVariant(textures, "village_city", new Color(0.32f, 0.74f, 0.92f, 1f), new Color(0.82f, 0.67f, 0.45f, 1f), new Color(0.23f, 0.17f, 0.11f, 1f), new Color(0.97f, 0.97f, 0.98f, 1f));
        addSettlementVariant(textures, "village_capital", new Color(0.24f, 0.76f, 0.95f, 1f), new Color(0.84f, 0.69f, 0.46f, 1f), new Color(0.24f, 0.18f, 0.11f, 1f), new Color(0.98f, 0.89f, 0.52f, 1f));
        addSettlementVariant(textures, "village_metropolis", new Color(0.20f, 0.81f, 0.98f, 1f), new Color(0.72f, 0.78f, 0.86f, 1f), new Color(0.17f, 0.19f, 0.24f, 1f), new Color(0.95f, 0.98f, 1.0f, 1f));
        registerTreeVariants(textures);
        registerAnimalVariants(textures);
        // Called last so it sees every key added above, together with the size those textures were
        // drawn at.
        TextureVariantRegistry.registerAliases(textures, entityPixelSize);
        return textures;
    }

    /**
     * Produces five noise variants for each of twelve terrain names, keyed "tile_<name>_0" through
     * "tile_<name>_4", so sixty textures before aliases are registered. The three colors are base,
     * shadow and highlight, in that order.
     */
    public static ObjectMap<String, Texture> createTileTextures() {
        setActivePixelSize(tilePixelSize);
        ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();
        addTileVariants(textures, "grass", new Color(0.22f, 0.63f, 0.21f, 1f), new Color(0.16f, 0.47f, 0.15f, 1f), new Color(0.39f, 0.77f, 0.30f, 1f), false);
        addTileVariants(textures, "forest", new Color(0.12f, 0.44f, 0.13f, 1f), new Color(0.09f, 0.31f, 0.10f, 1f), new Color(0.21f, 0.56f, 0.20f, 1f), false);
        // water and shallow_water are the only entries that pass true for fluid.
        // buildProceduralTile also matches these two names for its stripe pattern.
        addTileVariants(textures, "water", new Color(0.10f, 0.35f, 0.69f, 1f), new Color(0.07f, 0.24f, 0.56f, 1f), new Color(0.20f, 0.49f, 0.82f, 1f), true);
        addTileVariants(textures, "shallow_water", new Color(0.16f, 0.50f, 0.81f, 1f), new Color(0.11f, 0.39f, 0.68f, 1f), new Color(0.28f, 0.65f, 0.91f, 1f), true);
        addTileVariants(textures, "mountain", new Color(0.45f, 0.47f, 0.52f, 1f), new Color(0.33f, 0.34f, 0.39f, 1f), new Color(0.58f, 0.61f, 0.66f, 1f), false);
        addTileVariants(textures, "desert", new Color(0.86f, 0.76f, 0.44f, 1f), new Color(0.73f, 0.64f, 0.34f, 1f), new Color(0.93f, 0.85f, 0.54f, 1f), false);
        addTileVariants(textures, "swamp", new Color(0.30f, 0.45f, 0.26f, 1f), new Color(0.21f, 0.34f, 0.20f, 1f), new Color(0.41f, 0.57f, 0.34f, 1f), false);
        addTileVariants(textures, "snow", new Color(0.87f, 0.91f, 0.96f, 1f), new Color(0.72f, 0.77f, 0.84f, 1f), new Color(0.95f, 0.98f, 1.0f, 1f), false);
        addTileVariants(textures, "soil", new Color(0.46f, 0.33f, 0.21f, 1f), new Color(0.32f, 0.22f, 0.14f, 1f), new Color(0.58f, 0.43f, 0.30f, 1f), false);
        addTileVariants(textures, "burnt", new Color(0.20f, 0.19f, 0.18f, 1f), new Color(0.12f, 0.12f, 0.12f, 1f), new Color(0.28f, 0.26f, 0.24f, 1f), false);
        addTileVariants(textures, "holy_site", new Color(0.79f, 0.74f, 0.56f, 1f), new Color(0.66f, 0.60f, 0.44f, 1f), new Color(0.90f, 0.86f, 0.66f, 1f), false);
        addTileVariants(textures, "ruin", new Color(0.43f, 0.40f, 0.36f, 1f), new Color(0.31f, 0.29f, 0.25f, 1f), new Color(0.55f, 0.52f, 0.48f, 1f), false);
        TextureVariantRegistry.registerAliases(textures, tilePixelSize);
        return textures;
    }

    /**
     * Each decoration is a small hand-drawn grid, mostly 9x9, scaled to decorationPixelSize by
     * buildTexture. '.' has no palette entry and stays transparent. A letter only gets its meaning
     * from the palette passed with its own pattern, so the same letter, such as 'g', has different
     * colors in different entries.
     */
    public static ObjectMap<String, Texture> createDecorationTextures() {
        setActivePixelSize(decorationPixelSize);
        ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();
        // Worked shading example: the lone 'p' at column 4, row 3 has '.' above it, so its top
        // pixel row gains 0.08 shade from the north side alone. The 'g' at row 6 has '.' below it,
        // so its bottom pixel row loses 0.14.
        textures.put("deco_grass_flower", buildTexture(
            new String[]{
                ".........",
                ".........",
                ".........",
                "....p....",
                "...pgp...",
                "....g....",
                "....g....",
                ".........",
                "........."
            },
            palette(new char[]{'p','g'}, new Color[]{new Color(0.97f,0.62f,0.84f,1f), new Color(0.37f,0.78f,0.30f,1f)})
        ));
        textures.put("deco_grass_bush", buildTexture(
            new String[]{
                ".........",
                ".........",
                ".........",
                "...ggg...",
                "..ggggg..",
                "...ggg...",
                "....g....",
                ".........",
                "........."
            },
            palette(new char[]{'g'}, new Color[]{new Color(0.17f,0.55f,0.18f,1f)})
        ));
        textures.put("deco_grass_tuft", buildTexture(
            new String[]{
                ".........",
                ".........",
                "...g.g...",
                "..ggggg..",
                "...ggg...",
                "..g...g..",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'g'}, new Color[]{new Color(0.33f,0.77f,0.28f,1f)})
        ));
        textures.put("deco_forest_shrub", buildTexture(
            new String[]{
                ".........",
                ".........",
                "...gg....",
                "..gggg...",
                "..gggg...",
                "...gt....",
                "....t....",
                ".........",
                "........."
            },
            palette(new char[]{'g','t'}, new Color[]{new Color(0.14f,0.47f,0.16f,1f), new Color(0.43f,0.29f,0.18f,1f)})
        ));
        textures.put("deco_desert_rock", buildTexture(
            new String[]{
                ".........",
                ".........",
                ".........",
                "...sss...",
                "..sssss..",
                "...sss...",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'s'}, new Color[]{new Color(0.73f,0.65f,0.40f,1f)})
        ));
        textures.put("deco_swamp_reed", buildTexture(
            new String[]{
                ".........",
                "...y.....",
                "...yg....",
                "..ygg....",
                "...yg....",
                "....g....",
                "....g....",
                ".........",
                "........."
            },
            palette(new char[]{'y','g'}, new Color[]{new Color(0.86f,0.82f,0.44f,1f), new Color(0.36f,0.63f,0.28f,1f)})
        ));
        textures.put("deco_swamp_lily", buildTexture(
            new String[]{
                ".........",
                ".........",
                "...ggg...",
                "..ggwgg..",
                "...ggg...",
                ".........",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'g','w'}, new Color[]{new Color(0.34f,0.68f,0.32f,1f), new Color(0.96f,0.86f,0.92f,1f)})
        ));
        textures.put("deco_snow_crystal", buildTexture(
            new String[]{
                ".........",
                ".........",
                "....w....",
                "...www...",
                "..wwwww..",
                "...www...",
                "....w....",
                ".........",
                "........."
            },
            palette(new char[]{'w'}, new Color[]{new Color(0.98f,0.99f,1.0f,1f)})
        ));
        textures.put("deco_mountain_stone", buildTexture(
            new String[]{
                ".........",
                ".........",
                "...rr....",
                "..rrrr...",
                "..rrrr...",
                "...rr....",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'r'}, new Color[]{new Color(0.58f,0.59f,0.63f,1f)})
        ));
        // Row 0 is filled here, so those cells have no row above them. opaque reports off-grid
        // cells as empty, so these cells still get the north-side brightening.
        textures.put("deco_mountain_peak", buildTexture(
            new String[]{
                "....w....",
                "...www...",
                "..wrrrw..",
                ".wrrrrrw.",
                "..rrrrr..",
                "...rrr...",
                "....r....",
                ".........",
                "........."
            },
            palette(new char[]{'w','r'}, new Color[]{new Color(0.90f,0.94f,1.0f,1f), new Color(0.56f,0.57f,0.61f,1f)})
        ));
        textures.put("deco_ruin_rubble", buildTexture(
            new String[]{
                ".........",
                ".........",
                "..ddd....",
                "..d.d....",
                "..ddd....",
                "....d....",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'d'}, new Color[]{new Color(0.50f,0.46f,0.40f,1f)})
        ));
        textures.put("deco_ruin_pillar", buildTexture(
            new String[]{
                "....d....",
                "...ddd...",
                "...d.d...",
                "...d.d...",
                "...d.d...",
                "...ddd...",
                "....d....",
                ".........",
                "........."
            },
            palette(new char[]{'d'}, new Color[]{new Color(0.60f,0.56f,0.50f,1f)})
        ));
        textures.put("deco_holy_sigil", buildTexture(
            new String[]{
                ".........",
                "....y....",
                "...yyy...",
                "..yygyy..",
                "...yyy...",
                "....y....",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'y','g'}, new Color[]{new Color(0.95f,0.88f,0.51f,1f), new Color(0.98f,0.95f,0.73f,1f)})
        ));
        textures.put("deco_holy_banner", buildTexture(
            new String[]{
                "....y....",
                "....y....",
                "....y....",
                "...yyy...",
                "...ygy...",
                "...yyy...",
                "....y....",
                ".........",
                "........."
            },
            palette(new char[]{'y','g'}, new Color[]{new Color(0.97f,0.89f,0.47f,1f), new Color(0.95f,0.97f,0.85f,1f)})
        ));
        textures.put("deco_tree_green", buildTexture(
            new String[]{
                "...ggg...",
                "..ggggg..",
                ".ggggggg.",
                "..ggggg..",
                "...gtg...",
                "....t....",
                "....t....",
                ".........",
                "........."
            },
            palette(new char[]{'g','t'}, new Color[]{new Color(0.24f,0.72f,0.28f,1f), new Color(0.45f,0.29f,0.18f,1f)})
        ));
        textures.put("deco_tree_dark", buildTexture(
            new String[]{
                "..ggggg..",
                ".ggggggg.",
                "ggggggggg",
                ".ggggggg.",
                "..ggtgg..",
                "...ttt...",
                "...ttt...",
                ".........",
                "........."
            },
            palette(new char[]{'g','t'}, new Color[]{new Color(0.12f,0.49f,0.16f,1f), new Color(0.40f,0.26f,0.16f,1f)})
        ));
        textures.put("deco_tree_pink", buildTexture(
            new String[]{
                "...ppp...",
                "..ppppp..",
                ".ppppppp.",
                "..ppppp..",
                "...ptp...",
                "....t....",
                "....t....",
                ".........",
                "........."
            },
            palette(new char[]{'p','t'}, new Color[]{new Color(0.96f,0.58f,0.86f,1f), new Color(0.41f,0.24f,0.20f,1f)})
        ));
        textures.put("deco_tree_purple", buildTexture(
            new String[]{
                "..ppppp..",
                ".ppppppp.",
                "ppppppppp",
                ".ppppppp.",
                "..pptpp..",
                "...ttt...",
                "...ttt...",
                ".........",
                "........."
            },
            palette(new char[]{'p','t'}, new Color[]{new Color(0.72f,0.44f,0.90f,1f), new Color(0.35f,0.21f,0.20f,1f)})
        ));
        textures.put("deco_tree_dead", buildTexture(
            new String[]{
                "....t....",
                "...ttt...",
                "..tttt...",
                "...tt....",
                "...ttt...",
                "....t....",
                "....t....",
                ".........",
                "........."
            },
            palette(new char[]{'t'}, new Color[]{new Color(0.55f,0.50f,0.43f,1f)})
        ));
        textures.put("deco_bush", buildTexture(
            new String[]{
                ".........",
                ".........",
                "...gg....",
                "..gggg...",
                "..gggg...",
                "...gg....",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'g'}, new Color[]{new Color(0.24f,0.62f,0.22f,1f)})
        ));
        textures.put("deco_water_ripple", buildTexture(
            new String[]{
                ".........",
                ".........",
                "..wwwww..",
                ".w.....w.",
                "..wwwww..",
                ".........",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'w'}, new Color[]{new Color(0.78f,0.95f,1.0f,1f)})
        ));
        textures.put("deco_house_blue", buildTexture(
            new String[]{
                "....b....",
                "...bbb...",
                "..bbbbb..",
                "..wwwww..",
                "..wdddw..",
                "..wdddw..",
                "...www...",
                ".........",
                "........."
            },
            palette(new char[]{'b','w','d'}, new Color[]{new Color(0.32f,0.72f,0.96f,1f), new Color(0.84f,0.68f,0.48f,1f), new Color(0.28f,0.20f,0.13f,1f)})
        ));
        textures.put("deco_house_teal", buildTexture(
            new String[]{
                "....t....",
                "...ttt...",
                "..ttttt..",
                "..wwwww..",
                "..wdddw..",
                "..wdddw..",
                "...www...",
                ".........",
                "........."
            },
            palette(new char[]{'t','w','d'}, new Color[]{new Color(0.28f,0.83f,0.76f,1f), new Color(0.81f,0.64f,0.42f,1f), new Color(0.27f,0.19f,0.12f,1f)})
        ));
        textures.put("deco_house_red", buildTexture(
            new String[]{
                "....r....",
                "...rrr...",
                "..rrrrr..",
                "..wwwww..",
                "..wdddw..",
                "..wdddw..",
                "...www...",
                ".........",
                "........."
            },
            palette(new char[]{'r','w','d'}, new Color[]{new Color(0.89f,0.43f,0.31f,1f), new Color(0.84f,0.68f,0.47f,1f), new Color(0.28f,0.20f,0.13f,1f)})
        ));
        textures.put("deco_house_gray", buildTexture(
            new String[]{
                "....g....",
                "...ggg...",
                "..ggggg..",
                "..wwwww..",
                "..wdddw..",
                "..wdddw..",
                "...www...",
                ".........",
                "........."
            },
            palette(new char[]{'g','w','d'}, new Color[]{new Color(0.62f,0.68f,0.78f,1f), new Color(0.83f,0.67f,0.47f,1f), new Color(0.27f,0.19f,0.12f,1f)})
        ));
        textures.put("deco_house_stone", buildTexture(
            new String[]{
                "....s....",
                "...sss...",
                "..sssss..",
                "..wwwww..",
                "..wgggw..",
                "..wgggw..",
                "...www...",
                ".........",
                "........."
            },
            palette(new char[]{'s','w','g'}, new Color[]{new Color(0.55f,0.64f,0.72f,1f), new Color(0.74f,0.75f,0.78f,1f), new Color(0.26f,0.20f,0.16f,1f)})
        ));
        // This grid is 10 columns by 9 rows, so its cells are not square. At 64 pixels, cellW is
        // 6.4 and cellH about 7.11, which gives columns 6 or 7 pixels wide.
        textures.put("deco_apartment", buildTexture(
            new String[]{
                "...ssss...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...sggs...",
                "...sggs...",
                ".........."
            },
            palette(new char[]{'s','w','g'}, new Color[]{new Color(0.56f,0.64f,0.74f,1f), new Color(0.86f,0.94f,1.0f,1f), new Color(0.25f,0.23f,0.26f,1f)})
        ));
        // Also 10x9, but its last row is filled, so the base reaches the bottom edge of the
        // texture. Rows past the grid count as empty, so that row is still darkened toward its
        // bottom like any south-facing edge.
        textures.put("deco_tower", buildTexture(
            new String[]{
                "...ssss...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...swws...",
                "...sggs..."
            },
            palette(new char[]{'s','w','g'}, new Color[]{new Color(0.48f,0.58f,0.70f,1f), new Color(0.88f,0.96f,1.0f,1f), new Color(0.20f,0.21f,0.24f,1f)})
        ));
        textures.put("deco_storehouse", buildTexture(
            new String[]{
                "...yyy...",
                "..yyyyy..",
                ".yyyyyyy.",
                ".wwwwwww.",
                ".wdddddw.",
                ".wdddddw.",
                "..wwwww..",
                ".........",
                "........."
            },
            palette(new char[]{'y','w','d'}, new Color[]{new Color(0.84f,0.71f,0.34f,1f), new Color(0.77f,0.60f,0.39f,1f), new Color(0.26f,0.18f,0.11f,1f)})
        ));
        // Five palette letters are used here. Shading only reacts to unmapped neighbours, so
        // borders between two colors inside the building get no edge shading.
        textures.put("deco_market", buildTexture(
            new String[]{
                "..rrrrr..",
                ".rwwwwwr.",
                ".wyyyyyw.",
                ".wyyyyyw.",
                ".wgggggw.",
                ".wdddddw.",
                "..wwwww..",
                ".........",
                "........."
            },
            palette(new char[]{'r','w','y','g','d'}, new Color[]{new Color(0.92f,0.44f,0.34f,1f), new Color(0.88f,0.79f,0.61f,1f), new Color(0.95f,0.79f,0.30f,1f), new Color(0.35f,0.64f,0.33f,1f), new Color(0.29f,0.20f,0.14f,1f)})
        ));
        textures.put("deco_school", buildTexture(
            new String[]{
                "...bbb...",
                "..bbbbb..",
                ".bwwwwwb.",
                ".wgggggw.",
                ".wgggggw.",
                ".wdddddw.",
                "..wwwww..",
                ".........",
                "........."
            },
            palette(new char[]{'b','w','g','d'}, new Color[]{new Color(0.35f,0.72f,0.94f,1f), new Color(0.90f,0.88f,0.76f,1f), new Color(0.84f,0.90f,0.98f,1f), new Color(0.29f,0.20f,0.14f,1f)})
        ));
        textures.put("deco_library", buildTexture(
            new String[]{
                "...ppp...",
                "..ppppp..",
                ".pwwwwwp.",
                ".wbbbbbw.",
                ".wbbbbbw.",
                ".wdddddw.",
                "..wwwww..",
                ".........",
                "........."
            },
            palette(new char[]{'p','w','b','d'}, new Color[]{new Color(0.62f,0.46f,0.84f,1f), new Color(0.92f,0.90f,0.78f,1f), new Color(0.48f,0.30f,0.18f,1f), new Color(0.28f,0.20f,0.15f,1f)})
        ));
        textures.put("deco_barracks", buildTexture(
            new String[]{
                "...ggg...",
                "..ggggg..",
                ".gwwwwwg.",
                ".wrrrrrw.",
                ".wrrrrrw.",
                ".wdddddw.",
                "..wwwww..",
                ".........",
                "........."
            },
            palette(new char[]{'g','w','r','d'}, new Color[]{new Color(0.58f,0.64f,0.69f,1f), new Color(0.82f,0.76f,0.62f,1f), new Color(0.63f,0.23f,0.22f,1f), new Color(0.24f,0.18f,0.12f,1f)})
        ));
        textures.put("deco_hospital", buildTexture(
            new String[]{
                "...www...",
                "..wwwww..",
                ".wrrgrrw.",
                ".wrrgrrw.",
                ".wgggggw.",
                ".wdddddw.",
                "..wwwww..",
                ".........",
                "........."
            },
            palette(new char[]{'w','r','g','d'}, new Color[]{new Color(0.94f,0.96f,0.98f,1f), new Color(0.90f,0.26f,0.26f,1f), new Color(0.72f,0.84f,0.90f,1f), new Color(0.25f,0.18f,0.14f,1f)})
        ));
        textures.put("deco_power_plant", buildTexture(
            new String[]{
                "...sss...",
                "..swwws..",
                "..swwws..",
                "..swwws..",
                "..sdddd..",
                "..sdddd..",
                "...yyyy..",
                "....yy...",
                "........."
            },
            palette(new char[]{'s','w','d','y'}, new Color[]{new Color(0.52f,0.58f,0.64f,1f), new Color(0.80f,0.88f,0.96f,1f), new Color(0.25f,0.22f,0.20f,1f), new Color(0.96f,0.85f,0.28f,1f)})
        ));
        textures.put("deco_airfield", buildTexture(
            new String[]{
                ".ggggggg.",
                ".gwwwwwg.",
                ".gwwwwwg.",
                ".gwwwwwg.",
                ".gwwwwwg.",
                ".gwwwwwg.",
                ".gggrggg.",
                "....r....",
                "........."
            },
            palette(new char[]{'g','w','r'}, new Color[]{new Color(0.40f,0.44f,0.48f,1f), new Color(0.82f,0.88f,0.94f,1f), new Color(0.95f,0.32f,0.28f,1f)})
        ));
        textures.put("deco_temple", buildTexture(
            new String[]{
                "....y....",
                "...yyy...",
                "..yyyyy..",
                "..wwwww..",
                "..wgdgw..",
                "..wdddw..",
                "...www...",
                ".........",
                "........."
            },
            palette(new char[]{'y','w','d','g'}, new Color[]{new Color(0.96f,0.86f,0.47f,1f), new Color(0.89f,0.80f,0.62f,1f), new Color(0.30f,0.23f,0.16f,1f), new Color(0.95f,0.93f,0.79f,1f)})
        ));
        textures.put("deco_watchtower", buildTexture(
            new String[]{
                "....g....",
                "...ggg...",
                "...g.g...",
                "...www...",
                "...w.w...",
                "...w.w...",
                "...w.w...",
                "...ddd...",
                "........."
            },
            palette(new char[]{'g','w','d'}, new Color[]{new Color(0.58f,0.66f,0.74f,1f), new Color(0.73f,0.57f,0.37f,1f), new Color(0.23f,0.17f,0.10f,1f)})
        ));
        // Alternating rows of 'm' and dotted 's'. Each 's' cell has '.' on its left and right, so
        // both side shadings apply to it.
        textures.put("deco_farm_plot", buildTexture(
            new String[]{
                ".........",
                ".mmmmmmm.",
                ".s.s.s.s.",
                ".mmmmmmm.",
                ".s.s.s.s.",
                ".mmmmmmm.",
                ".s.s.s.s.",
                ".........",
                "........."
            },
            palette(new char[]{'m','s'}, new Color[]{new Color(0.47f,0.34f,0.19f,1f), new Color(0.37f,0.72f,0.25f,1f)})
        ));
        textures.put("deco_path", buildTexture(
            new String[]{
                ".........",
                ".........",
                "..ppppp..",
                ".ppppppp.",
                "..ppppp..",
                ".........",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'p'}, new Color[]{new Color(0.72f,0.66f,0.48f,1f)})
        ));
        // Aliases are registered with the decoration size, the same size set at the start of this
        // method.
        TextureVariantRegistry.registerAliases(textures, decorationPixelSize);
        return textures;
    }

    /**
     * Icons use iconPixelSize, which is 32 before configure and at least 16 after it. A 9x9
     * pattern at 32 pixels gives cells 3 or 4 pixels wide, since 32/9 is about 3.56.
     */
    public static ObjectMap<String, Texture> createPowerIconTextures() {
        setActivePixelSize(iconPixelSize);
        ObjectMap<String, Texture> icons = new ObjectMap<String, Texture>();
        icons.put("power_default", buildTexture(
            new String[]{
                ".........",
                "...bbb...",
                "..b...b..",
                ".b..b..b.",
                ".b.....b.",
                ".b..b..b.",
                "..b...b..",
                "...bbb...",
                "........."
            },
            palette(new char[]{'b'}, new Color[]{new Color(0.58f,0.82f,1.0f,1f)})
        ));
        icons.put("power_rain", buildTexture(
            new String[]{
                "..bbbbb..",
                ".bbbbbbb.",
                ".bbbbbbb.",
                "..bbbbb..",
                "...b.b...",
                "..b.b.b..",
                "...b.b...",
                "..b...b..",
                "........."
            },
            palette(new char[]{'b'}, new Color[]{new Color(0.42f,0.76f,1.0f,1f)})
        ));
        icons.put("power_lgt", buildTexture(
            new String[]{
                "....y....",
                "...yy....",
                "..yy.....",
                "...yyy...",
                "....yy...",
                "...yy....",
                "..yy.....",
                "..y......",
                "........."
            },
            palette(new char[]{'y'}, new Color[]{new Color(1.0f,0.95f,0.40f,1f)})
        ));
        icons.put("power_fire", buildTexture(
            new String[]{
                "....o....",
                "...ooo...",
                "..oooyo..",
                "..ooyyo..",
                "..oooyo..",
                "...ooo...",
                "....o....",
                ".........",
                "........."
            },
            palette(new char[]{'o','y'}, new Color[]{new Color(1.0f,0.45f,0.12f,1f), new Color(1.0f,0.83f,0.37f,1f)})
        ));
        icons.put("power_life", buildTexture(
            new String[]{
                ".........",
                "....g....",
                "...ggg...",
                "..ggggg..",
                "...ggg...",
                "....g....",
                "....g....",
                "....g....",
                "........."
            },
            palette(new char[]{'g'}, new Color[]{new Color(0.42f,0.96f,0.50f,1f)})
        ));
        icons.put("power_land", buildTexture(
            new String[]{
                ".........",
                "...mmm...",
                "..mmmmm..",
                ".mmmmmmm.",
                "...mmm...",
                "...m.m...",
                "..m...m..",
                ".........",
                "........."
            },
            palette(new char[]{'m'}, new Color[]{new Color(0.85f,0.68f,0.42f,1f)})
        ));
        icons.put("power_watr", buildTexture(
            new String[]{
                "....b....",
                "...bbb...",
                "..bbbbb..",
                "..bbbbb..",
                "...bbb...",
                "....b....",
                ".........",
                ".........",
                "........."
            },
            palette(new char[]{'b'}, new Color[]{new Color(0.38f,0.78f,1.0f,1f)})
        ));
        icons.put("power_quak", buildTexture(
            new String[]{
                ".........",
                ".nn..nn..",
                "..nnnn...",
                "...nn..n.",
                ".n..nn...",
                "...nnnn..",
                "..n..nn..",
                ".........",
                "........."
            },
            palette(new char[]{'n'}, new Color[]{new Color(0.88f,0.63f,0.41f,1f)})
        ));
        icons.put("power_blsg", buildTexture(
            new String[]{
                "....y....",
                "....y....",
                "..yyyyy..",
                ".yyyyyyy.",
                "..yyyyy..",
                "....y....",
                "....y....",
                ".........",
                "........."
            },
            palette(new char[]{'y'}, new Color[]{new Color(0.94f,1.0f,0.64f,1f)})
        ));
        icons.put("power_metr", buildTexture(
            new String[]{
                "....o....",
                "...ooo...",
                "..ooooo..",
                "..oooo...",
                "...ooo...",
                "....o....",
                "...x.....",
                "..x......",
                "........."
            },
            palette(new char[]{'o','x'}, new Color[]{new Color(1.0f,0.56f,0.20f,1f), new Color(0.68f,0.67f,0.70f,1f)})
        ));
        icons.put("power_heal", buildTexture(
            new String[]{
                ".........",
                "...ggg...",
                "...ggg...",
                ".ggggggg.",
                ".ggggggg.",
                "...ggg...",
                "...ggg...",
                ".........",
                "........."
            },
            palette(new char[]{'g'}, new Color[]{new Color(0.58f,1.0f,0.71f,1f)})
        ));
        // Icons are passed with their own size, which may differ from every other category.
        TextureVariantRegistry.registerAliases(icons, iconPixelSize);
        return icons;
    }

    /**
     * Seven human types, each expanded by addHumanVariant into four pose textures, giving 28
     * textures. "human" and "human_villager" get identical arguments, so they draw the same pixels
     * under two keys. The six booleans set the flags that buildHumanTexture reads through child(),
     * cape(), helmet(), hood(), sash() and shoulderPads(), in the order the record's constructor
     * declares them.
     */
    private static void registerHumanVariants(ObjectMap<String, Texture> textures) {
        addHumanVariant(textures, new HumanVisualDefinition(
            "human_villager",
            new Color(0.12f, 0.14f, 0.19f, 1f),
            new Color(0.34f, 0.58f, 0.92f, 1f),
            new Color(0.18f, 0.33f, 0.62f, 1f),
            new Color(0.82f, 0.93f, 1.0f, 1f),
            new Color(0.97f, 0.98f, 1.0f, 1f),
            new Color(0.94f, 0.82f, 0.72f, 1f),
            new Color(0.33f, 0.24f, 0.18f, 1f),
            HumanVisualDefinition.Accessory.SATCHEL,
            false, false, false, false, true, false
        ));
        addHumanVariant(textures, new HumanVisualDefinition(
            "human_farmer",
            new Color(0.11f, 0.15f, 0.10f, 1f),
            new Color(0.42f, 0.74f, 0.30f, 1f),
            new Color(0.22f, 0.46f, 0.17f, 1f),
            new Color(0.92f, 0.84f, 0.52f, 1f),
            new Color(0.98f, 0.95f, 0.74f, 1f),
            new Color(0.95f, 0.82f, 0.69f, 1f),
            new Color(0.38f, 0.27f, 0.17f, 1f),
            HumanVisualDefinition.Accessory.HOE,
            false, false, false, false, true, false
        ));
        addHumanVariant(textures, new HumanVisualDefinition(
            "human_builder",
            new Color(0.15f, 0.12f, 0.10f, 1f),
            new Color(0.78f, 0.54f, 0.29f, 1f),
            new Color(0.51f, 0.31f, 0.16f, 1f),
            new Color(0.90f, 0.75f, 0.58f, 1f),
            new Color(0.97f, 0.93f, 0.82f, 1f),
            new Color(0.95f, 0.83f, 0.70f, 1f),
            new Color(0.30f, 0.22f, 0.16f, 1f),
            HumanVisualDefinition.Accessory.HAMMER,
            false, false, true, false, true, false
        ));
        addHumanVariant(textures, new HumanVisualDefinition(
            "human_warrior",
            new Color(0.11f, 0.11f, 0.14f, 1f),
            new Color(0.73f, 0.31f, 0.28f, 1f),
            new Color(0.36f, 0.17f, 0.17f, 1f),
            new Color(0.82f, 0.85f, 0.91f, 1f),
            new Color(0.97f, 0.98f, 1.0f, 1f),
            new Color(0.93f, 0.79f, 0.66f, 1f),
            new Color(0.20f, 0.16f, 0.13f, 1f),
            HumanVisualDefinition.Accessory.SPEAR,
            false, false, true, true, false, true
        ));
        addHumanVariant(textures, new HumanVisualDefinition(
            "human_priest",
            new Color(0.15f, 0.13f, 0.10f, 1f),
            new Color(0.89f, 0.83f, 0.55f, 1f),
            new Color(0.56f, 0.49f, 0.24f, 1f),
            new Color(0.95f, 0.96f, 0.84f, 1f),
            new Color(0.98f, 1.0f, 0.94f, 1f),
            new Color(0.95f, 0.83f, 0.73f, 1f),
            new Color(0.34f, 0.23f, 0.18f, 1f),
            HumanVisualDefinition.Accessory.STAFF,
            false, true, false, false, true, true
        ));
        addHumanVariant(textures, new HumanVisualDefinition(
            "human_child",
            new Color(0.13f, 0.14f, 0.18f, 1f),
            new Color(0.58f, 0.78f, 0.95f, 1f),
            new Color(0.29f, 0.43f, 0.72f, 1f),
            new Color(0.96f, 0.89f, 0.72f, 1f),
            new Color(1.0f, 0.98f, 0.84f, 1f),
            new Color(0.95f, 0.84f, 0.74f, 1f),
            new Color(0.39f, 0.28f, 0.20f, 1f),
            HumanVisualDefinition.Accessory.NONE,
            true, false, false, false, false, false
        ));
        addHumanVariant(textures, new HumanVisualDefinition(
            "human",
            new Color(0.12f, 0.14f, 0.19f, 1f),
            new Color(0.34f, 0.58f, 0.92f, 1f),
            new Color(0.18f, 0.33f, 0.62f, 1f),
            new Color(0.82f, 0.93f, 1.0f, 1f),
            new Color(0.97f, 0.98f, 1.0f, 1f),
            new Color(0.94f, 0.82f, 0.72f, 1f),
            new Color(0.33f, 0.24f, 0.18f, 1f),
            HumanVisualDefinition.Accessory.SATCHEL,
            false, false, false, false, true, false
        ));
    }

    /**
     * The idle pose goes under the bare key and the other poses under suffixed keys, for example
     * "human_warrior", "human_warrior_walk", "human_warrior_work" and "human_warrior_attack". Each
     * pose is built separately, so one definition costs four textures.
     */
    private static void addHumanVariant(ObjectMap<String, Texture> textures, HumanVisualDefinition definition) {
        String key = definition.textureKey();
        textures.put(key, buildHumanTexture(definition, HumanPose.IDLE));
        textures.put(key + "_walk", buildHumanTexture(definition, HumanPose.WALK));
        textures.put(key + "_work", buildHumanTexture(definition, HumanPose.WORK));
        textures.put(key + "_attack", buildHumanTexture(definition, HumanPose.ATTACK));
    }

    /**
     * Paints the figure onto a 16x16 letter canvas from back to front, because each fill
     * overwrites what is already there. The order is cape, head, headgear, torso, pose arms, legs,
     * accessory, then the outline ring. For an adult this puts the head at columns 5-10, rows 1-5,
     * the torso at columns 4-11, rows 6-10, and the legs from row 11. A child gets head rows 2-5,
     * a torso at columns 5-10, rows 6-9, and legs from row 10. setPixel drops anything placed off
     * the canvas.
     */
    private static Texture buildHumanTexture(HumanVisualDefinition definition, HumanPose pose) {
        char[][] canvas = createCanvas(16, 16);
        int headX = 5;
        // child() picks the smaller head and torso; headX stays at 5 for both builds.
        int headY = definition.child() ? 2 : 1;
        int headW = definition.child() ? 5 : 6;
        int headH = definition.child() ? 4 : 5;
        int torsoX = definition.child() ? 5 : 4;
        // The torso starts right under the head and legY right under the torso, so changing any
        // head or torso size shifts everything below it.
        int torsoY = headY + headH;
        int torsoW = definition.child() ? 6 : 8;
        int torsoH = definition.child() ? 4 : 5;
        int legY = torsoY + torsoH;

        // Drawn first so the torso, arms and legs can overwrite it. Only the strip under the torso
        // between the legs stays visible: columns 7-8 from row 11 down for an adult.
        if (definition.cape()) {
            fillRect(canvas, torsoX + 1, torsoY + 2, torsoW - 2, torsoH + 3, 'a');
        }

        fillRect(canvas, headX, headY, headW, headH, 's');
        // The top max(2, headH/2) rows, which is 2 rows for both adults (5/2) and children (4/2),
        // take the helmet, hood or hair letter. They are checked in that order, so a helmet wins
        // over a hood.
        fillRect(canvas, headX, headY, headW, Math.max(2, headH / 2), definition.helmet() ? 'm' : definition.hood() ? 'd' : 'h');
        // 'l' is the skin color blended 22 percent toward white, giving a lighter inset strip on
        // the lowest head row.
        fillRect(canvas, headX + 1, headY + headH - 1, headW - 2, 1, 'l');
        // Re-marks the whole top head row with 'm' and adds an accent band one row lower, inset by
        // one pixel on each side.
        if (definition.helmet()) {
            fillRect(canvas, headX, headY, headW, 1, 'm');
            fillRect(canvas, headX + 1, headY + 1, headW - 2, 1, 'a');
        }
        // The crown sits one row above the head: row 0 for an adult, row 1 for a child.
        if (definition.accessory() == HumanVisualDefinition.Accessory.CROWN) {
            fillRect(canvas, headX + 1, headY - 1, headW - 2, 1, 'a');
        }

        // The body uses the primary color, with two secondary bands: an inset band one row below
        // the top and a narrower band on the last torso row.
        fillRect(canvas, torsoX, torsoY, torsoW, torsoH, 'c');
        fillRect(canvas, torsoX + 1, torsoY + 1, torsoW - 2, 1, 'd');
        fillRect(canvas, torsoX + 2, torsoY + torsoH - 1, torsoW - 4, 1, 'd');
        // Three accent pixels step down and one column left per row, forming a diagonal across the
        // chest. For an adult they land at (9,7), (8,8) and (7,9).
        if (definition.sash()) {
            setPixel(canvas, torsoX + torsoW - 3, torsoY + 1, 'a');
            setPixel(canvas, torsoX + torsoW - 4, torsoY + 2, 'a');
            setPixel(canvas, torsoX + torsoW - 5, torsoY + 3, 'a');
        }
        // 2x2 highlight blocks cover the outer torso column on each side plus one column beyond
        // it: columns 3-4 and 11-12 at rows 6-7 for an adult. The arms drawn next partly overwrite
        // them.
        if (definition.shoulderPads()) {
            fillRect(canvas, torsoX - 1, torsoY, 2, 2, 'm');
            fillRect(canvas, torsoX + torsoW - 1, torsoY, 2, 2, 'm');
        }

        // The arms span torso rows 1 through torsoH-1, which is rows 7-10 for an adult; hands are
        // placed relative to armBottom.
        int armTop = torsoY + 1;
        int armBottom = torsoY + torsoH - 1;
        switch (pose) {
            // WALK starts the left arm one row lower than the right. The right hand pixel
            // overwrites the last right-arm row, while the left hand hangs below its arm.
            case WALK:
                fillRect(canvas, torsoX - 1, armTop + 1, 2, armBottom - armTop, 'c');
                fillRect(canvas, torsoX + torsoW - 1, armTop, 2, armBottom - armTop + 1, 'c');
                setPixel(canvas, torsoX - 1, armBottom + 1, 's');
                setPixel(canvas, torsoX + torsoW, armBottom, 's');
                break;
            // WORK holds the left arm out to column torsoX-2 and gives the right arm four rows,
            // with 2-pixel skin hands on the outermost columns.
            case WORK:
                fillRect(canvas, torsoX - 2, armTop + 1, 3, 2, 'c');
                fillRect(canvas, torsoX + torsoW - 1, armTop, 2, 4, 'c');
                fillRect(canvas, torsoX + torsoW, armTop + 3, 1, 2, 's');
                fillRect(canvas, torsoX - 2, armTop + 3, 1, 2, 's');
                break;
            // ATTACK extends both arms further. The right hand reaches column torsoX+torsoW+1,
            // which is column 13 for an adult.
            case ATTACK:
                fillRect(canvas, torsoX - 2, armTop + 1, 4, 2, 'c');
                fillRect(canvas, torsoX + torsoW - 1, armTop + 1, 3, 2, 'c');
                fillRect(canvas, torsoX + torsoW + 1, armTop + 2, 1, 2, 's');
                fillRect(canvas, torsoX - 2, armTop + 2, 1, 2, 's');
                break;
            // IDLE, also the fallback for any other pose, mirrors WALK: the right arm starts one
            // row lower, and both hands hang one row below the arms.
            case IDLE:
            default:
                fillRect(canvas, torsoX - 1, armTop, 2, armBottom - armTop + 1, 'c');
                fillRect(canvas, torsoX + torsoW - 1, armTop + 1, 2, armBottom - armTop, 'c');
                setPixel(canvas, torsoX - 1, armBottom + 1, 's');
                setPixel(canvas, torsoX + torsoW, armBottom + 1, 's');
                break;
        }

        // A child keeps the same legs in every pose: three leg rows plus a boot row, which is rows
        // 10-13.
        if (definition.child()) {
            fillRect(canvas, torsoX + 1, legY, 2, 3, 'd');
            fillRect(canvas, torsoX + torsoW - 3, legY, 2, 3, 'd');
            fillRect(canvas, torsoX + 1, legY + 3, 2, 1, 'b');
            fillRect(canvas, torsoX + torsoW - 3, legY + 3, 2, 1, 'b');
        } else if (pose == HumanPose.WALK) {
            fillRect(canvas, torsoX + 1, legY, 2, 3, 'd');
            fillRect(canvas, torsoX + torsoW - 3, legY + 1, 2, 4, 'd');
            fillRect(canvas, torsoX + 1, legY + 3, 2, 1, 'b');
            fillRect(canvas, torsoX + torsoW - 3, legY + 4, 2, 1, 'b');
        } else if (pose == HumanPose.ATTACK) {
            fillRect(canvas, torsoX + 1, legY + 1, 2, 4, 'd');
            fillRect(canvas, torsoX + torsoW - 3, legY, 2, 5, 'd');
            fillRect(canvas, torsoX + 1, legY + 4, 2, 1, 'b');
            fillRect(canvas, torsoX + torsoW - 3, legY + 4, 2, 1, 'b');
        } else {
            fillRect(canvas, torsoX + 1, legY, 2, 4, 'd');
            fillRect(canvas, torsoX + torsoW - 3, legY, 2, 4, 'd');
            fillRect(canvas, torsoX + 1, legY + 4, 2, 1, 'b');
            fillRect(canvas, torsoX + torsoW - 3, legY + 4, 2, 1, 'b');
        }

        // Accessories are drawn after the body so they sit on top of it; shafts use 'm' and heads
        // or bags use 'a'.
        switch (definition.accessory()) {
            case SATCHEL:
                fillRect(canvas, torsoX + torsoW - 2, torsoY + 3, 2, 2, 'a');
                break;
            case HOE:
                // In the WORK pose the hoe handle moves one column outward, column 13 instead of
                // 12 for an adult. It runs from torso row 1 to three rows into the legs.
                drawVertical(canvas, pose == HumanPose.WORK ? torsoX + torsoW + 1 : torsoX + torsoW, torsoY + 1, legY + 3, 'm');
                fillRect(canvas, torsoX + torsoW - 1, torsoY + 1, 4, 1, 'a');
                break;
            case HAMMER:
                drawVertical(canvas, torsoX + torsoW, torsoY + 1, legY + 2, 'm');
                fillRect(canvas, torsoX + torsoW - 1, torsoY + 1, 3, 2, 'a');
                break;
            case SPEAR:
                // In ATTACK the shaft moves one column outward, and a horizontal line at torso row
                // 2 extends right from the torso edge. setPixel drops every column past 15.
                int spearX = pose == HumanPose.ATTACK ? torsoX + torsoW + 1 : torsoX + torsoW;
                drawVertical(canvas, spearX, torsoY, legY + 4, 'm');
                setPixel(canvas, spearX, torsoY - 1, 'a');
                if (pose == HumanPose.ATTACK) {
                    drawHorizontal(canvas, torsoX + torsoW, torsoY + 2, torsoX + torsoW + 4, 'm');
                    setPixel(canvas, torsoX + torsoW + 5, torsoY + 2, 'a');
                }
                break;
            case STAFF:
                // The staff shaft runs from the top of the torso to three rows into the legs,
                // capped by a 3x2 accent block that starts one row above the torso.
                drawVertical(canvas, torsoX + torsoW, torsoY, legY + 3, 'm');
                fillRect(canvas, torsoX + torsoW - 1, torsoY - 1, 3, 2, 'a');
                break;
            case NONE:
            default:
                break;
        }

        // The outline is applied last so the ring follows the final silhouette, accessories
        // included; no ring is drawn past the canvas edge.
        applyOutline(canvas, 'o');
        // 'b' is the secondary color scaled to 68 percent and used for boots. Every letter drawn
        // above has a palette entry, so only '.' stays transparent.
        return buildTexture(
            toPattern(canvas),
            palette(
                new char[]{'o','s','h','c','d','a','m','b','l'},
                new Color[]{
                    definition.outline(),
                    definition.skin(),
                    definition.hair(),
                    definition.primary(),
                    definition.secondary(),
                    definition.accent(),
                    definition.highlight(),
                    shade(definition.secondary(), 0.68f),
                    blend(definition.skin(), Color.WHITE, 0.22f)
                }
            )
        );
    }

    /**
     * Six animal types, each expanded to an idle and a walk texture. Of the four booleans,
     * buildAnimalTexture reads only horns() and tusks().
     */
    private static void registerAnimalVariants(ObjectMap<String, Texture> textures) {
        addAnimalVariant(textures, new AnimalVisualDefinition(
            "animal_deer",
            new Color(0.18f, 0.12f, 0.08f, 1f),
            new Color(0.64f, 0.47f, 0.28f, 1f),
            new Color(0.46f, 0.31f, 0.19f, 1f),
            new Color(0.92f, 0.90f, 0.84f, 1f),
            new Color(1.0f, 0.98f, 0.92f, 1f),
            AnimalVisualDefinition.BodyStyle.DEER,
            true, false, false, false
        ));
        addAnimalVariant(textures, new AnimalVisualDefinition(
            "animal_boar",
            new Color(0.15f, 0.10f, 0.09f, 1f),
            new Color(0.46f, 0.28f, 0.22f, 1f),
            new Color(0.28f, 0.17f, 0.13f, 1f),
            new Color(0.84f, 0.79f, 0.73f, 1f),
            new Color(0.96f, 0.91f, 0.86f, 1f),
            AnimalVisualDefinition.BodyStyle.BOAR,
            false, true, false, false
        ));
        addAnimalVariant(textures, new AnimalVisualDefinition(
            "animal_sheep",
            new Color(0.20f, 0.20f, 0.20f, 1f),
            new Color(0.95f, 0.95f, 0.96f, 1f),
            new Color(0.79f, 0.82f, 0.86f, 1f),
            new Color(0.33f, 0.29f, 0.28f, 1f),
            new Color(1.0f, 1.0f, 1.0f, 1f),
            AnimalVisualDefinition.BodyStyle.SHEEP,
            false, false, true, false
        ));
        addAnimalVariant(textures, new AnimalVisualDefinition(
            "animal_wolf",
            new Color(0.11f, 0.12f, 0.15f, 1f),
            new Color(0.57f, 0.60f, 0.66f, 1f),
            new Color(0.36f, 0.39f, 0.45f, 1f),
            new Color(0.90f, 0.93f, 0.96f, 1f),
            new Color(1.0f, 1.0f, 1.0f, 1f),
            AnimalVisualDefinition.BodyStyle.WOLF,
            false, false, false, false
        ));
        addAnimalVariant(textures, new AnimalVisualDefinition(
            "animal_fish",
            new Color(0.09f, 0.15f, 0.22f, 1f),
            new Color(0.28f, 0.73f, 0.95f, 1f),
            new Color(0.16f, 0.45f, 0.72f, 1f),
            new Color(0.76f, 0.94f, 1.0f, 1f),
            new Color(0.95f, 1.0f, 1.0f, 1f),
            AnimalVisualDefinition.BodyStyle.FISH,
            false, false, false, true
        ));
        addAnimalVariant(textures, new AnimalVisualDefinition(
            "animal_rabbit",
            new Color(0.18f, 0.17f, 0.17f, 1f),
            new Color(0.88f, 0.85f, 0.82f, 1f),
            new Color(0.68f, 0.62f, 0.60f, 1f),
            new Color(0.98f, 0.86f, 0.90f, 1f),
            new Color(1.0f, 0.97f, 0.97f, 1f),
            AnimalVisualDefinition.BodyStyle.RABBIT,
            false, false, false, false
        ));
    }

    /**
     * Keys are the bare key for idle and key + "_walk" for the moving frame.
     */
    private static void addAnimalVariant(ObjectMap<String, Texture> textures, AnimalVisualDefinition definition) {
        String key = definition.textureKey();
        textures.put(key, buildAnimalTexture(definition, false));
        textures.put(key + "_walk", buildAnimalTexture(definition, true));
    }

    /**
     * Each body style is drawn at fixed coordinates on a 16x16 canvas, and walk only changes leg
     * or tail lengths. For a deer, the leg at column 5 is 4 rows idle and 3 walking, while the leg
     * at column 9 does the reverse. A style with no case below leaves the canvas blank, which
     * produces a fully transparent texture.
     */
    private static Texture buildAnimalTexture(AnimalVisualDefinition definition, boolean walk) {
        char[][] canvas = createCanvas(16, 16);
        switch (definition.bodyStyle()) {
            case DEER:
                fillRect(canvas, 4, 6, 6, 4, 'p');
                fillRect(canvas, 9, 4, 3, 4, 'p');
                fillRect(canvas, 11, 5, 2, 2, 's');
                fillRect(canvas, 2, 7, 2, 1, 'a');
                fillRect(canvas, 3, 5, 1, 2, 'a');
                fillRect(canvas, 8, 10, 1, 4, 'd');
                fillRect(canvas, 5, 10, 1, walk ? 3 : 4, 'd');
                fillRect(canvas, 9, 10, 1, walk ? 4 : 3, 'd');
                fillRect(canvas, 12, 4, 1, 1, 'h');
                // Antlers are drawn only in the DEER case, and tusks only in the BOAR case; the
                // other styles never check these flags.
                if (definition.horns()) {
                    setPixel(canvas, 11, 2, 'h');
                    setPixel(canvas, 12, 2, 'h');
                    setPixel(canvas, 10, 3, 'h');
                    setPixel(canvas, 12, 3, 'h');
                }
                break;
            case BOAR:
                fillRect(canvas, 3, 7, 8, 4, 'p');
                fillRect(canvas, 9, 6, 4, 4, 'p');
                fillRect(canvas, 4, 6, 5, 2, 'd');
                fillRect(canvas, 4, 10, 1, walk ? 3 : 4, 'd');
                fillRect(canvas, 7, 10, 1, walk ? 4 : 3, 'd');
                fillRect(canvas, 10, 10, 1, 4, 'd');
                if (definition.tusks()) {
                    setPixel(canvas, 13, 8, 'h');
                    setPixel(canvas, 13, 9, 'h');
                }
                break;
            case SHEEP:
                fillRect(canvas, 3, 5, 9, 6, 'p');
                fillRect(canvas, 10, 7, 3, 3, 'a');
                // The highlight fill covers most of the primary body, leaving a one-pixel primary
                // rim. It also overwrites column 10 of the accent head drawn just before it.
                fillRect(canvas, 4, 6, 7, 4, 'h');
                fillRect(canvas, 5, 11, 1, walk ? 3 : 4, 'd');
                fillRect(canvas, 8, 11, 1, 4, 'd');
                fillRect(canvas, 10, 11, 1, walk ? 4 : 3, 'd');
                break;
            case WOLF:
                fillRect(canvas, 3, 7, 8, 4, 'p');
                fillRect(canvas, 9, 5, 4, 4, 'p');
                fillRect(canvas, 4, 6, 6, 2, 'h');
                fillRect(canvas, 2, 7, 2, 1, 'd');
                setPixel(canvas, 10, 4, 'h');
                setPixel(canvas, 12, 4, 'h');
                fillRect(canvas, 4, 10, 1, walk ? 4 : 3, 'd');
                fillRect(canvas, 7, 10, 1, 4, 'd');
                fillRect(canvas, 10, 10, 1, walk ? 3 : 4, 'd');
                break;
            case FISH:
                fillRect(canvas, 5, 6, 5, 4, 'p');
                fillRect(canvas, 9, 7, 3, 2, 'h');
                // For FISH the walk flag changes the tail: the tail base turns from 'd' to accent,
                // and the fin at columns 1-2 narrows from four rows to two.
                fillRect(canvas, 3, 6, 2, 4, walk ? 'a' : 'd');
                fillRect(canvas, 1, walk ? 7 : 6, 2, walk ? 2 : 4, 'd');
                fillRect(canvas, 6, 5, 2, 1, 'a');
                fillRect(canvas, 6, 10, 2, 1, 'a');
                break;
            case RABBIT:
                fillRect(canvas, 5, 5, 4, 5, 'p');
                fillRect(canvas, 8, 6, 3, 3, 'p');
                fillRect(canvas, 6, 1, 1, 4, 'a');
                fillRect(canvas, 8, 1, 1, 4, 'a');
                fillRect(canvas, 5, 10, 1, walk ? 3 : 2, 'd');
                fillRect(canvas, 8, 10, 1, walk ? 2 : 3, 'd');
                setPixel(canvas, 10, 7, 'h');
                break;
        }
        applyOutline(canvas, 'o');
        // 'd' is the secondary color darkened to 72 percent, used for legs and tails. Plain
        // secondary 's' is only drawn in the DEER case.
        return buildTexture(
            toPattern(canvas),
            palette(
                new char[]{'o','p','s','a','h','d'},
                new Color[]{
                    definition.outline(),
                    definition.primary(),
                    definition.secondary(),
                    definition.accent(),
                    definition.highlight(),
                    shade(definition.secondary(), 0.72f)
                }
            )
        );
    }

    /**
     * Four growth stages; the final argument is the stage number that sets trunk and canopy sizes
     * in addTreeVariant.
     */
    private static void registerTreeVariants(ObjectMap<String, Texture> textures) {
        addTreeVariant(textures, "tree_1", new Color(0.15f, 0.19f, 0.10f, 1f), new Color(0.37f, 0.82f, 0.33f, 1f), new Color(0.19f, 0.53f, 0.16f, 1f), new Color(0.45f, 0.28f, 0.18f, 1f), 1);
        addTreeVariant(textures, "tree_2", new Color(0.12f, 0.17f, 0.10f, 1f), new Color(0.27f, 0.69f, 0.25f, 1f), new Color(0.15f, 0.46f, 0.14f, 1f), new Color(0.42f, 0.27f, 0.17f, 1f), 2);
        addTreeVariant(textures, "tree_3", new Color(0.10f, 0.14f, 0.09f, 1f), new Color(0.20f, 0.57f, 0.18f, 1f), new Color(0.11f, 0.36f, 0.11f, 1f), new Color(0.39f, 0.25f, 0.16f, 1f), 3);
        addTreeVariant(textures, "tree_4", new Color(0.09f, 0.12f, 0.08f, 1f), new Color(0.15f, 0.47f, 0.14f, 1f), new Color(0.08f, 0.29f, 0.09f, 1f), new Color(0.36f, 0.24f, 0.16f, 1f), 4);
    }

    /**
     * Sizes come from stage. The trunk starts at row 9-stage with height 5+stage, so it always
     * ends at row 13. canopyTop is 7-stage (never below 1), and canopyHeight is 3+2*stage. For
     * stage 1 the trunk covers rows 8-13 and the canopy rows 6-11. The canopy is drawn later and
     * overwrites the trunk where they overlap, leaving trunk rows 12-13 visible.
     */
    private static void addTreeVariant(ObjectMap<String, Texture> textures, String key, Color outline, Color foliage, Color shadowFoliage, Color trunk, int stage) {
        char[][] canvas = createCanvas(16, 16);
        fillRect(canvas, 7, 9 - stage, 2, 5 + stage, 't');
        // Stages 2 and up widen the trunk to four columns at rows 7-8.
        if (stage >= 2) {
            fillRect(canvas, 6, 7, 4, 2, 't');
        }
        int canopyTop = Math.max(1, 7 - stage);
        int canopyHeight = 3 + stage * 2;
        fillRect(canvas, 4, canopyTop + 1, 8, canopyHeight, 'f');
        fillRect(canvas, 3, canopyTop + 2, 10, canopyHeight - 1, 'f');
        fillRect(canvas, 5, canopyTop, 6, canopyHeight - 1, 'h');
        fillRect(canvas, 6, canopyTop + 2, 4, 2, 'g');
        // Stage 3 and up add a 12-column band four rows into the canopy. Stage 4 also lightens two
        // rows near the top and adds a second wide band lower down.
        if (stage >= 3) {
            fillRect(canvas, 2, canopyTop + 4, 12, 2, 'f');
        }
        if (stage == 4) {
            fillRect(canvas, 3, canopyTop + 1, 10, 2, 'h');
            fillRect(canvas, 2, canopyTop + 6, 12, 2, 'f');
        }
        applyOutline(canvas, 'o');
        // 'h' is the foliage blended 12 percent toward white; 'g' is the shadow foliage used for
        // the inner patch.
        textures.put(key, buildTexture(
            toPattern(canvas),
            palette(
                new char[]{'o','f','h','g','t'},
                new Color[]{outline, foliage, blend(foliage, Color.WHITE, 0.12f), shadowFoliage, trunk}
            )
        ));
    }

    /**
     * At 64 pixels each cell of this 16x16 grid maps to exactly 4x4 pixels, since 64/16 = 4 needs
     * no rounding. The roof tapers from 4 cells wide at row 1 to 12 at row 6.
     */
    private static void addSettlementVariant(ObjectMap<String, Texture> textures, String key, Color roof, Color wall, Color door, Color accent) {
        textures.put(key, buildTexture(
            new String[]{
                "................",
                "......rrrr......",
                ".....rrrrrr.....",
                "....rrrrrrrr....",
                "...rrrrrrrrrr...",
                "...rrrrrrrrrr...",
                "..rrrrrrrrrrrr..",
                "..wwwwwwwwwwww..",
                "..wwaawwwwaaww..",
                "..wwwwddddwwww..",
                "..wwwwddddwwww..",
                "..wwaawwwwaaww..",
                "..wwwwwwwwwwww..",
                "...wwwwwwwwww...",
                "....dd....dd....",
                "................"
            },
            palette(new char[]{'r','w','d','a'}, new Color[]{roof, wall, door, accent})
        ));
    }

    /**
     * Indexed row first, as canvas[y][x]. Every cell starts as '.', which no palette here defines,
     * so buildTexture leaves it transparent and applyOutline treats it as empty.
     */
    private static char[][] createCanvas(int width, int height) {
        char[][] canvas = new char[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                canvas[y][x] = '.';
            }
        }
        return canvas;
    }

    /**
     * Covers columns x to x+width-1 and rows y to y+height-1. A zero or negative size draws
     * nothing, and setPixel skips cells off the canvas instead of failing.
     */
    private static void fillRect(char[][] canvas, int x, int y, int width, int height, char token) {
        for (int py = y; py < y + height; py++) {
            for (int px = x; px < x + width; px++) {
                setPixel(canvas, px, py, token);
            }
        }
    }

    /**
     * Inclusive of both ends and independent of argument order: y0=7, y1=14 and y0=14, y1=7 mark
     * the same 8 cells.
     */
    private static void drawVertical(char[][] canvas, int x, int y0, int y1, char token) {
        int min = Math.min(y0, y1);
        int max = Math.max(y0, y1);
        for (int y = min; y <= max; y++) {
            setPixel(canvas, x, y, token);
        }
    }

    /**
     * Same inclusive, order-independent behavior as drawVertical, but along a row.
     */
    private static void drawHorizontal(char[][] canvas, int x0, int y, int x1, char token) {
        int min = Math.min(x0, x1);
        int max = Math.max(x0, x1);
        for (int x = min; x <= max; x++) {
            setPixel(canvas, x, y, token);
        }
    }

    /**
     * The bounds check uses each row's own length. Writes out of range are ignored without error,
     * which lets the drawing code place parts partly past the edge.
     */
    private static void setPixel(char[][] canvas, int x, int y, char token) {
        if (y < 0 || y >= canvas.length || x < 0 || x >= canvas[y].length) {
            return;
        }
        canvas[y][x] = token;
    }

    /**
     * Reads from a snapshot, so outline pixels written during the pass are not treated as filled;
     * without the copy, the ring would keep spreading in scan order. Every '.' among the eight
     * neighbours of a filled cell, diagonals included, becomes the outline token, and existing
     * letters are never overwritten. For example, a single filled cell at (5,5) ends up inside a
     * full 3x3 ring.
     */
    private static void applyOutline(char[][] canvas, char outlineToken) {
        char[][] source = new char[canvas.length][];
        for (int y = 0; y < canvas.length; y++) {
            source[y] = canvas[y].clone();
        }
        for (int y = 0; y < source.length; y++) {
            for (int x = 0; x < source[y].length; x++) {
                if (source[y][x] == '.') {
                    continue;
                }
                for (int oy = -1; oy <= 1; oy++) {
                    for (int ox = -1; ox <= 1; ox++) {
                        if (ox == 0 && oy == 0) {
                            continue;
                        }
                        int nx = x + ox;
                        int ny = y + oy;
                        if (ny < 0 || ny >= canvas.length || nx < 0 || nx >= canvas[ny].length) {
                            continue;
                        }
                        if (source[ny][nx] == '.') {
                            canvas[ny][nx] = outlineToken;
                        }
                    }
                }
            }
        }
    }

    /**
     * One string per canvas row, so the pattern keeps the canvas size, 16x16 for every caller
     * here.
     */
    private static String[] toPattern(char[][] canvas) {
        String[] pattern = new String[canvas.length];
        for (int y = 0; y < canvas.length; y++) {
            pattern[y] = new String(canvas[y]);
        }
        return pattern;
    }

    /**
     * Scales red, green and blue by factor and keeps alpha; clamp01 caps any channel that would
     * exceed 1. For example, a red of 0.18 at factor 0.68 becomes about 0.122.
     */
    private static Color shade(Color color, float factor) {
        return new Color(
            clamp01(color.r * factor),
            clamp01(color.g * factor),
            clamp01(color.b * factor),
            color.a
        );
    }

    /**
     * Copies base into a new Color before lerping, so the caller's Color is left unchanged. lerp
     * moves each channel, alpha included, the given fraction toward target: 0.94 blended 0.22
     * toward white gives 0.94 + 0.06 * 0.22, about 0.953.
     */
    private static Color blend(Color base, Color target, float alpha) {
        return new Color(base).lerp(target, alpha);
    }

    /**
     * Builds five variants per name, keyed by name and index 0-4, each from its own seed.
     */
    private static void addTileVariants(ObjectMap<String, Texture> textures, String name, Color base, Color shadow, Color highlight, boolean fluid) {
        for (int i = 0; i < 5; i++) {
            // Computed in long arithmetic, so the multiplications cannot wrap an int.
            // String.hashCode is defined by Java and Random is deterministic for a given seed, so
            // the same name and index produce the same tile on every run.
            long seed = 91L + name.hashCode() * 37L + i * 173L;
            textures.put("tile_" + name + "_" + i, buildProceduralTile(name, base, shadow, highlight, fluid, seed));
        }
    }

    /**
     * Pixels are filled row by row from one seeded Random. The number of draws per pixel varies:
     * one for grain, one for the shadow test, and a third only when the shadow test fails.
     * Reordering or adding a draw therefore changes every later pixel of the tile.
     */
    private static Texture buildProceduralTile(String style, Color base, Color shadow, Color highlight, boolean fluid, long seed) {
        Pixmap pixmap = new Pixmap(activePixelSize, activePixelSize, Pixmap.Format.RGBA8888);
        Random random = new Random(seed);
        for (int y = 0; y < activePixelSize; y++) {
            for (int x = 0; x < activePixelSize; x++) {
                // grain is uniform in [-0.08, 0.08). It is added in full to red and scaled to 85
                // and 65 percent for green and blue.
                float grain = (random.nextFloat() - 0.5f) * 0.16f;
                // diagonal grows with x-y, reaching 0.504 at the top-right corner of a 64-pixel
                // tile. It only affects red, at 28 percent, so at most about ±0.14.
                float diagonal = (x - y) * 0.008f;
                // fluidWave is a ±0.06 sine along x+y, phase-shifted by the seed. It adds fully to
                // blue, 45 percent to green and 30 percent to red, and is zero for non-fluid
                // tiles.
                float fluidWave = fluid ? (float) Math.sin((x + y + seed * 0.2f) * 0.85f) * 0.06f : 0f;
                float motif = motif(style, x, y, seed);
                // Each channel is the base color plus the weighted noise terms, then clamped. For
                // example, a grass pixel with red 0.22, grain 0.05, zero diagonal and motif 0.5
                // gives 0.22 + 0.05 + 0.03 = 0.30.
                float r = clamp01(base.r + grain + diagonal * 0.28f + fluidWave * 0.3f + motif * 0.06f);
                float g = clamp01(base.g + grain * 0.85f + fluidWave * 0.45f + motif * 0.08f);
                float b = clamp01(base.b + grain * 0.65f + fluidWave + motif * 0.03f);

                // About 7 percent of pixels take the shadow color outright. Of the rest, a fresh
                // draw above 0.93 picks the highlight, about 6.5 percent overall. Both replace the
                // noise color, but the style tweaks below can still adjust them.
                if (random.nextFloat() < 0.07f) {
                    r = shadow.r;
                    g = shadow.g;
                    b = shadow.b;
                } else if (random.nextFloat() > 0.93f) {
                    r = highlight.r;
                    g = highlight.g;
                    b = highlight.b;
                }

                // On fluid tiles, one row y = 2 + |seed % 3| gets a bright dash on every even
                // column. That row is 2, 3 or 4, because Java's remainder keeps the seed's sign
                // before the abs.
                if (fluid && y == 2 + Math.abs((int) (seed % 3L)) && x % 2 == 0) {
                    r = clamp01(highlight.r + 0.04f);
                    g = clamp01(highlight.g + 0.05f);
                    b = clamp01(highlight.b + 0.04f);
                }
                // Only the first matching style in this chain applies. Water rows where y + (int)
                // seed is a multiple of 5 are brightened, except in columns where x % 3 == 1; the
                // cast keeps only the low 32 bits of the seed.
                if ("water".equals(style) || "shallow_water".equals(style)) {
                    if ((y + (int) seed) % 5 == 0 && x % 3 != 1) {
                        r = clamp01(r + 0.05f);
                        g = clamp01(g + 0.08f);
                        b = clamp01(b + 0.09f);
                    }
                } else if ("mountain".equals(style) && Math.abs(x - y) < 2) {
                    r = clamp01(r + 0.07f);
                    g = clamp01(g + 0.07f);
                    b = clamp01(b + 0.08f);
                } else if ("desert".equals(style) && (x + y + (int) seed) % 6 == 0) {
                    r = clamp01(r + 0.06f);
                    g = clamp01(g + 0.04f);
                } else if ("snow".equals(style) && (x * 3 + y * 5 + (int) seed) % 17 == 0) {
                    r = clamp01(highlight.r + 0.03f);
                    g = clamp01(highlight.g + 0.03f);
                    b = clamp01(highlight.b + 0.03f);
                } else if ("soil".equals(style) && y % 4 == 1) {
                    r = clamp01(r - 0.04f);
                    g = clamp01(g - 0.03f);
                    b = clamp01(b - 0.02f);
                }

                // Alpha is forced to 1, so tiles are fully opaque, unlike the pattern textures
                // built from grids.
                pixmap.setColor(r, g, b, 1f);
                pixmap.drawPixel(x, y);
            }
        }
        // Nearest filtering keeps the pixels sharp when scaled. The Pixmap is disposed once its
        // data has been uploaded into the Texture, and the returned Texture must be disposed by
        // its owner.
        Texture texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        pixmap.dispose();
        return texture;
    }

    /**
     * Returns a per-pixel offset that buildProceduralTile weights by 0.06, 0.08 and 0.03 for red,
     * green and blue; every case stays within -0.5 to 0.5. Both water styles and any unmatched
     * name get 0, so they show only grain and their style tweaks.
     */
    private static float motif(String style, int x, int y, long seed) {
        switch (style) {
            case "grass":
                return (float) Math.sin(x * 0.7f + y * 1.13f + seed * 0.01f) * 0.5f;
            case "forest":
                // Modulo patterns on x + y + (int) seed repeat along diagonals. For a negative
                // seed, Java's % can return negatives, but only exact multiples hit zero either
                // way.
                return ((x + y + (int) seed) % 4 == 0) ? -0.35f : 0.25f;
            case "swamp":
                return ((x * 2 + y + (int) seed) % 5 == 0) ? -0.42f : 0.12f;
            case "desert":
                return (float) Math.sin(y * 0.9f + seed * 0.02f) * 0.42f;
            case "mountain":
                return (float) Math.cos((x - y) * 0.5f + seed * 0.01f) * 0.48f;
            case "snow":
                return (float) Math.sin((x + y) * 0.45f + seed * 0.01f) * 0.18f;
            case "soil":
                return (y % 3 == 0) ? -0.28f : 0.16f;
            case "burnt":
                return ((x * 7 + y * 11 + (int) seed) % 13 == 0) ? -0.50f : 0.08f;
            case "holy_site":
                return ((x + y) % 6 == 0) ? 0.35f : 0.04f;
            case "ruin":
                return ((x * y + (int) seed) % 9 == 0) ? -0.22f : 0.09f;
            case "water":
            case "shallow_water":
            default:
                return 0f;
        }
    }

    /**
     * Scales a character grid to the active size. Each cell becomes a block of about
     * activePixelSize/width by activePixelSize/height pixels, filled with its palette color. Each
     * block is lighter toward sides that face an empty top or left neighbour and darker toward an
     * empty bottom or right one. Characters without a palette entry leave the transparent
     * background. Rows may differ in length, and the width comes from the longest row.
     */
    private static Texture buildTexture(String[] pattern, ObjectMap<Character, Color> palette) {
        Pixmap pixmap = new Pixmap(activePixelSize, activePixelSize, Pixmap.Format.RGBA8888);
        // Starts fully transparent so unpainted cells show through.
        pixmap.setColor(0f, 0f, 0f, 0f);
        pixmap.fill();

        int sourceHeight = pattern.length;
        int sourceWidth = 0;
        for (String row : pattern) {
            sourceWidth = Math.max(sourceWidth, row.length());
        }
        // A pattern with no rows, or with only empty rows, returns a blank transparent texture
        // before cellW or cellH would be computed from a zero size.
        if (sourceWidth == 0 || sourceHeight == 0) {
            Texture texture = new Texture(pixmap);
            texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            pixmap.dispose();
            return texture;
        }

        // Cell edges are rounded separately so blocks tile without gaps. With 64 pixels and 9
        // columns, cellW is about 7.11: column 3 spans pixels 21-27 (7 wide), while column 4 spans
        // 28-35 (8 wide).
        float cellW = activePixelSize / (float) sourceWidth;
        float cellH = activePixelSize / (float) sourceHeight;
        for (int sourceY = 0; sourceY < sourceHeight; sourceY++) {
            String row = pattern[sourceY];
            for (int sourceX = 0; sourceX < sourceWidth; sourceX++) {
                if (sourceX >= row.length()) {
                    continue;
                }
                char token = row.charAt(sourceX);
                Color color = palette.get(token);
                if (color == null) {
                    continue;
                }
                int x0 = Math.round(sourceX * cellW);
                int y0 = Math.round(sourceY * cellH);
                // The +1 floor keeps every cell at least one pixel wide and tall when a grid has
                // more cells than the texture has pixels.
                int x1 = Math.max(x0 + 1, Math.round((sourceX + 1) * cellW));
                int y1 = Math.max(y0 + 1, Math.round((sourceY + 1) * cellH));

                // Emptiness is judged on the pattern, not on pixels, using the same palette, so
                // off-grid neighbours and unmapped ones both count as empty.
                boolean northEmpty = !opaque(pattern, sourceX, sourceY - 1, palette);
                boolean southEmpty = !opaque(pattern, sourceX, sourceY + 1, palette);
                boolean westEmpty = !opaque(pattern, sourceX - 1, sourceY, palette);
                boolean eastEmpty = !opaque(pattern, sourceX + 1, sourceY, palette);

                for (int py = y0; py < y1; py++) {
                    // fy and fx run from 0 at a cell's first pixel to 1 at its last. Math.max(1,
                    // ...) prevents division by zero in a one-pixel cell, where both stay 0.
                    float fy = (py - y0) / (float) Math.max(1, y1 - y0 - 1);
                    for (int px = x0; px < x1; px++) {
                        float fx = (px - x0) / (float) Math.max(1, x1 - x0 - 1);
                        // Shade starts at 1.0 and stays between 0.81 and 1.135 before clamping. In
                        // a 7-pixel-tall cell with '.' above and below, the top row gets 1.08, the
                        // middle row 0.97 and the bottom row 0.86.
                        float shade = 1.0f;
                        if (northEmpty) shade += 0.08f * (1f - fy);
                        if (westEmpty) shade += 0.04f * (1f - fx);
                        if (southEmpty) shade -= 0.14f * (fy);
                        if (eastEmpty) shade -= 0.05f * (fx);
                        // Cells where column plus row is even get a faint 0.015 checkerboard lift.
                        if (((sourceX + sourceY) & 1) == 0) {
                            shade += 0.015f;
                        }
                        // Only red, green and blue are shaded; alpha comes straight from the
                        // palette color.
                        pixmap.setColor(
                            clamp01(color.r * shade),
                            clamp01(color.g * shade),
                            clamp01(color.b * shade),
                            color.a
                        );
                        pixmap.drawPixel(px, py);
                    }
                }
            }
        }

        Texture texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        pixmap.dispose();
        return texture;
    }

    /**
     * Floors the size at 16 so zero, negative or very small values still give a drawable Pixmap: 0
     * becomes 16, and 128 stays 128.
     */
    private static void setActivePixelSize(int pixelSize) {
        activePixelSize = Math.max(16, pixelSize);
    }

    /**
     * Pairs keys[i] with values[i]. Extra values are ignored, fewer values than keys throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last color.
     */
    private static ObjectMap<Character, Color> palette(char[] keys, Color[] values) {
        ObjectMap<Character, Color> map = new ObjectMap<Character, Color>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * True only for an in-range cell whose character has a palette color. Row length is checked
     * per row, so a short row counts as empty past its end.
     */
    private static boolean opaque(String[] pattern, int x, int y, ObjectMap<Character, Color> palette) {
        if (y < 0 || y >= pattern.length) {
            return false;
        }
        String row = pattern[y];
        if (x < 0 || x >= row.length()) {
            return false;
        }
        return palette.get(row.charAt(x)) != null;
    }

    /**
     * Keeps every computed channel within the 0-1 float range that Color and Pixmap use, after the
     * additive noise and shading.
     */
    private static float clamp01(float value) {
        return MathUtils.clamp(value, 0f, 1f);
    }

    /**
     * The poses buildHumanTexture branches on. IDLE is also that switch's default case and is the
     * pose stored under the key with no suffix.
     */
    private enum HumanPose {
        IDLE,
        WALK,
        WORK,
        ATTACK
    }
}
