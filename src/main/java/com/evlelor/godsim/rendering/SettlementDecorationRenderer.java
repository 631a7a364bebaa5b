/*
 * Draws the decorative look of living villages on the map: a path hub at each village centre, path
 * trails out to each building, and one building sprite per slot. Villages that list concrete
 * buildings are drawn at those buildings' tiles. Villages without any get a procedural ring whose
 * size and sprite kinds come from their building counts, residential level and era. A seed mixed
 * from the village id and slot index keeps placement and roof colours the same from frame to
 * frame, while a tick-driven sine adds a slight height wobble.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.building.BuildingType;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.kingdom.SettlementTier;
import com.evlelor.godsim.technology.TechnologyEra;

public final class SettlementDecorationRenderer {
    /**
     * Decoration textures are looked up here by key every frame; a null result makes the caller
     * skip that sprite.
     */
    private final AssetService assetService;

    public SettlementDecorationRenderer(AssetService assetService) {
        this.assetService = assetService;
    }

    /**
     * The view bounds are in tile units. A village whose centre lies more than 4.8 tiles outside
     * them is skipped, a margin that keeps sprites spread around a centre just off screen visible.
     * Without the path texture nothing is drawn, since both layouts need it.
     */
    public void render(SpriteBatch spriteBatch, Array<BaseEntity> entities, int minX, int maxX, int minY, int maxY, long tick) {
        Texture pathTexture = assetService.decorationTexture("deco_path");
        if (pathTexture == null) {
            return;
        }

        for (BaseEntity entity : entities) {
            if (!(entity instanceof VillageEntity village) || !village.alive()) {
                continue;
            }

            float centerX = village.x() + 0.5f;
            float centerY = village.y() + 0.48f;
            float maxRadius = 4.8f;
            if (centerX < minX - maxRadius || centerX > maxX + maxRadius || centerY < minY - maxRadius || centerY > maxY + maxRadius) {
                continue;
            }

            if (!village.buildings().isEmpty()) {
                renderExplicitBuildings(spriteBatch, pathTexture, village, centerX, centerY, tick);
                continue;
            }

            renderVillageCluster(spriteBatch, pathTexture, village, centerX, centerY, tick);
        }
    }

    private void renderExplicitBuildings(SpriteBatch spriteBatch, Texture pathTexture, VillageEntity village, float centerX, float centerY, long tick) {

        // The hub is a small patch plus a horizontal and a vertical bar crossing at the centre. It
        // is drawn at alpha 0.83 before any trail, so trails and sprites layer on top of it.
        spriteBatch.setColor(1f, 1f, 1f, 0.83f);
        spriteBatch.draw(pathTexture, centerX - 0.26f, centerY - 0.20f, 0.52f, 0.40f);
        spriteBatch.draw(pathTexture, centerX - 0.52f, centerY - 0.08f, 1.04f, 0.18f);
        spriteBatch.draw(pathTexture, centerX - 0.08f, centerY - 0.52f, 0.18f, 1.04f);

        int index = 0;
        for (VillageBuilding building : village.buildings()) {
            float bx = building.tileX() + 0.5f;
            float by = building.tileY() + 0.46f;
            drawPath(spriteBatch, pathTexture, centerX, centerY, bx, by);

            // index is incremented after its value feeds the seed. The first building therefore
            // gets seed index 0 but wobble phase index 1.
            String key = resolveBuildingTextureKey(building, village, mixSignal(village.id().hashCode(), index++));
            Texture texture = assetService.decorationTexture(key);
            if (texture == null) {
                continue;
            }

            float wobble = 0.008f * MathUtils.sin(tick * 0.08f + index * 0.57f);
            // Farm plots are drawn wider and flatter and watchtowers and temples taller; every
            // other key uses 0.58 by 0.60. Buildings under construction are drawn more
            // transparent.
            float w = key.equals("deco_farm_plot") ? 0.72f : 0.58f;
            float h = key.equals("deco_watchtower") ? 0.74f : (key.equals("deco_temple") ? 0.72f : (key.equals("deco_farm_plot") ? 0.46f : 0.60f));
            spriteBatch.setColor(1f, 1f, 1f, building.underConstruction() ? 0.72f : 0.96f);
            spriteBatch.draw(texture, bx - w * 0.5f, by - 0.04f, w, h + wobble);
        }

        // Resets the batch tint so later batch draws are not left faded.
        spriteBatch.setColor(1f, 1f, 1f, 1f);
    }

    private void renderVillageCluster(SpriteBatch spriteBatch, Texture pathTexture, VillageEntity village, float centerX, float centerY, long tick) {
        // At least two houses are shown, even for a village that reports none.
        int houses = Math.max(2, village.housesCount());
        int farms = village.farmsCount();
        int workshops = village.workshopsCount();
        int temples = village.templesCount();
        int watchtowers = village.watchtowersCount();
        int storehouses = village.count(BuildingType.STOREHOUSE);
        int markets = village.count(BuildingType.MARKET);
        int schools = village.count(BuildingType.SCHOOL);
        int libraries = village.count(BuildingType.LIBRARY);
        int barracks = village.count(BuildingType.BARRACKS);
        int hospitals = village.count(BuildingType.HOSPITAL);
        int powerPlants = village.count(BuildingType.POWER_PLANT);
        int airfields = village.count(BuildingType.AIRFIELD);
        SettlementTier tier = village.settlementTier();
        int residentialLevel = village.level(BuildingType.RESIDENTIAL);
        TechnologyEra era = village.technologyEraValue();
        // Houses count fully, other buildings count at half (integer division), and a quarter of
        // the residential level is added, clamped to 4 to 38 sprites. For example, 3 houses, 2
        // farms, 1 workshop, 1 temple and residential level 8 give 3 + 4/2 + 2 = 7.
        int total = MathUtils.clamp(houses + ((farms + workshops + temples + watchtowers + storehouses + markets + schools + libraries + barracks + hospitals + powerPlants + airfields) / 2) + Math.max(0, residentialLevel / 4), 4, 38);
        // Higher settlement tiers push sprites farther out: spread is 0.90 at tier level 0 and
        // grows by 0.34 per level.
        float spread = 0.90f + tier.level() * 0.34f;

        spriteBatch.setColor(1f, 1f, 1f, 0.83f);
        spriteBatch.draw(pathTexture, centerX - 0.26f, centerY - 0.20f, 0.52f, 0.40f);
        spriteBatch.draw(pathTexture, centerX - 0.52f, centerY - 0.08f, 1.04f, 0.18f);
        spriteBatch.draw(pathTexture, centerX - 0.08f, centerY - 0.52f, 0.18f, 1.04f);

        for (int i = 0; i < total; i++) {
            // Separate bit fields of one seed drive the angle jitter (bits 0–7), the radial jitter
            // (8–15) and the x and y nudges (16–18 and 19–21), so each varies independently.
            int signal = mixSignal(village.id().hashCode(), i);
            // Slots are spaced evenly around the circle, and each is rotated by up to 0.55
            // radians.
            float angle = ((float) i / total) * MathUtils.PI2 + ((signal & 0xFF) / 255f) * 0.55f;
            // Rings cycle through 0.65, 0.99 and 1.33 by slot, so neighbouring sprites alternate
            // in distance instead of lining up on one circle.
            float ring = 0.65f + (i % 3) * 0.34f;
            float distance = ring + (((signal >> 8) & 0xFF) / 255f) * spread * 0.65f;
            float bx = centerX + MathUtils.cos(angle) * distance;
            // The y offset is squashed to 72% to lay the ring out as an ellipse.
            float by = centerY + MathUtils.sin(angle) * distance * 0.72f;
            // The nudges range from -0.04 to 0.044 in x and from -0.035 to 0.035 in y.
            float sx = bx + (((signal >> 16) & 7) * 0.012f) - 0.04f;
            float sy = by + (((signal >> 19) & 7) * 0.010f - 0.035f);

            drawPath(spriteBatch, pathTexture, centerX, centerY, sx, sy);

            String key = resolveBuildingTextureKey(i, village, houses, farms, workshops, temples, watchtowers, storehouses, markets, schools, libraries, barracks, hospitals, powerPlants, airfields, residentialLevel, era, signal);
            Texture building = assetService.decorationTexture(key);
            if (building == null) {
                continue;
            }

            float wobble = 0.012f * MathUtils.sin(tick * 0.09f + i * 0.57f + centerX * 0.3f);
            float w = key.equals("deco_farm_plot") ? 0.72f : 0.58f;
            float h = key.equals("deco_watchtower") ? 0.74f : (key.equals("deco_temple") ? 0.72f : (key.equals("deco_farm_plot") ? 0.46f : 0.60f));
            spriteBatch.setColor(1f, 1f, 1f, 0.96f);
            spriteBatch.draw(building, sx - w * 0.5f, sy - 0.04f, w, h + wobble);
        }

        spriteBatch.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Stamps path sprites along the line from the hub, starting one step past it and ending on the
     * target. The count is four per tile of distance, clamped to 2 to 12, so a 1-tile trail gets 4
     * stamps and a 0.2-tile trail still gets 2. The batch is left at alpha 0.78, and both callers
     * set their own tint before drawing the building.
     */
    private void drawPath(SpriteBatch spriteBatch, Texture pathTexture, float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        int steps = MathUtils.clamp((int) (distance * 4f), 2, 12);

        spriteBatch.setColor(1f, 1f, 1f, 0.78f);

        for (int i = 1; i <= steps; i++) {
            float t = i / (float) steps;
            float px = MathUtils.lerp(x0, x1, t);
            float py = MathUtils.lerp(y0, y1, t);
            spriteBatch.draw(pathTexture, px - 0.14f, py - 0.10f, 0.28f, 0.20f);
        }
    }

    /**
     * Maps a procedural slot index to a key using consecutive slot ranges: temples first, then
     * watchtowers, storehouses, workshops (which share the storehouse sprite), markets and onward
     * through farms. With 1 temple and 2 watchtowers, index 0 is a temple and indexes 1 and 2 are
     * watchtowers. Indexes past all the ranges become houses.
     */
    private String resolveBuildingTextureKey(int index, VillageEntity village, int houses, int farms, int workshops, int temples, int watchtowers, int storehouses, int markets, int schools, int libraries, int barracks, int hospitals, int powerPlants, int airfields, int residentialLevel, TechnologyEra era, int signal) {
        int templeSlots = Math.max(0, temples);
        int towerSlots = templeSlots + Math.max(0, watchtowers);
        int storeSlots = towerSlots + Math.max(0, storehouses);
        int workshopSlots = storeSlots + Math.max(0, workshops);
        int marketSlots = workshopSlots + Math.max(0, markets);
        int schoolSlots = marketSlots + Math.max(0, schools);
        int librarySlots = schoolSlots + Math.max(0, libraries);
        int barracksSlots = librarySlots + Math.max(0, barracks);
        int hospitalSlots = barracksSlots + Math.max(0, hospitals);
        int powerSlots = hospitalSlots + Math.max(0, powerPlants);
        int airfieldSlots = powerSlots + Math.max(0, airfields);
        int farmSlots = airfieldSlots + Math.max(0, farms);
        if (index < templeSlots) {
            return "deco_temple";
        }
        if (index < towerSlots) {
            return "deco_watchtower";
        }
        if (index < storeSlots) {
            return "deco_storehouse";
        }
        if (index < workshopSlots) {
            return "deco_storehouse";
        }
        if (index < marketSlots) {
            return "deco_market";
        }
        if (index < schoolSlots) {
            return "deco_school";
        }
        if (index < librarySlots) {
            return "deco_library";
        }
        if (index < barracksSlots) {
            return "deco_barracks";
        }
        if (index < hospitalSlots) {
            return "deco_hospital";
        }
        if (index < powerSlots) {
            return "deco_power_plant";
        }
        if (index < airfieldSlots) {
            return "deco_airfield";
        }
        if (index < farmSlots) {
            return "deco_farm_plot";
        }
        // The thresholds are checked highest first, so level 45 in the modern era gives a tower
        // and in the industrial era an apartment. Levels of 14 or more with no qualifying era fall
        // through to stone houses.
        if (residentialLevel >= 45 && era.ordinal() >= TechnologyEra.MODERN.ordinal()) {
            return "deco_tower";
        }
        if (residentialLevel >= 28 && era.ordinal() >= TechnologyEra.INDUSTRIAL.ordinal()) {
            return "deco_apartment";
        }
        if (residentialLevel >= 14) {
            return "deco_house_stone";
        }
        // The roof colour comes from the seed, the house count and the village name, so it stays
        // fixed for a given slot.
        int roofVariant = Math.abs(signal + houses * 17 + village.name().hashCode()) % 4;
        return switch (roofVariant) {
            case 0 -> "deco_house_blue";
            case 1 -> "deco_house_teal";
            case 2 -> "deco_house_red";
            default -> "deco_house_gray";
        };
    }

    /**
     * Maps a concrete building to a key by its type. The switch has no default, so a new
     * BuildingType needs a case here to compile. Residential buildings are checked against the
     * same level thresholds using their own level, and their roof colour uses only the seed and
     * the village name.
     */
    private String resolveBuildingTextureKey(VillageBuilding building, VillageEntity village, int signal) {
        return switch (building.type()) {
            case FARM, WELL -> "deco_farm_plot";
            case WORKSHOP, STOREHOUSE -> "deco_storehouse";
            case MARKET -> "deco_market";
            case SCHOOL -> "deco_school";
            case LIBRARY -> "deco_library";
            case BARRACKS -> "deco_barracks";
            case HOSPITAL -> "deco_hospital";
            case POWER_PLANT -> "deco_power_plant";
            case AIRFIELD -> "deco_airfield";
            case TEMPLE -> "deco_temple";
            case WATCHTOWER -> "deco_watchtower";
            case RESIDENTIAL -> {
                if (building.level() >= 45 && village.technologyEraValue().ordinal() >= TechnologyEra.MODERN.ordinal()) {
                    yield "deco_tower";
                }
                if (building.level() >= 28 && village.technologyEraValue().ordinal() >= TechnologyEra.INDUSTRIAL.ordinal()) {
                    yield "deco_apartment";
                }
                if (building.level() >= 14) {
                    yield "deco_house_stone";
                }
                int roofVariant = Math.abs(signal + village.name().hashCode()) % 4;
                yield switch (roofVariant) {
                    case 0 -> "deco_house_blue";
                    case 1 -> "deco_house_teal";
                    case 2 -> "deco_house_red";
                    default -> "deco_house_gray";
                };
            }
        };
    }

    /**
     * Multiplies the village id hash and the slot index each by a large constant and XORs the
     * results, with int overflow wrapping. The same village and slot therefore give the same seed
     * on every frame.
     */
    private int mixSignal(int seed, int value) {
        int h = (seed * 73856093) ^ (value * 19349663);
        return Math.abs(h);
    }
}
