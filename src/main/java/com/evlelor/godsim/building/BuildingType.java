/*
 * Catalog of building kinds, each holding a German display name, base wood, base stone, base
 * labor, base housing and an optional required technology, fixed at declaration and exposed
 * through read-only accessors. RESIDENTIAL, WELL and TEMPLE pass null as their technology.
 */
package com.evlelor.godsim.building;

import com.evlelor.godsim.technology.Technology;

public enum BuildingType {
    /**
     * Arguments follow the constructor order: RESIDENTIAL needs 8 wood, 4 stone and 18 labor,
     * provides 0 housing and requires no technology.
     */
    RESIDENTIAL("Wohnhaus", 8, 4, 18f, 0, null),
    STOREHOUSE("Lager", 10, 6, 20f, 0, Technology.STORAGE),
    FARM("Farm", 7, 2, 16f, 0, Technology.AGRICULTURE),
    WELL("Brunnen", 5, 4, 14f, 0, null),
    WORKSHOP("Werkstatt", 10, 6, 22f, 0, Technology.MASONRY),
    TEMPLE("Tempel", 8, 7, 22f, 0, null),
    WATCHTOWER("Wachturm", 9, 8, 24f, 0, Technology.MASONRY),
    MARKET("Marktplatz", 10, 8, 24f, 0, Technology.URBAN_PLANNING),
    SCHOOL("Schule", 10, 10, 26f, 0, Technology.EDUCATION),
    LIBRARY("Bibliothek", 12, 12, 30f, 0, Technology.EDUCATION),
    BARRACKS("Kaserne", 12, 12, 28f, 0, Technology.ENGINEERING),
    HOSPITAL("Krankenhaus", 16, 14, 34f, 0, Technology.MEDICINE),
    POWER_PLANT("Kraftwerk", 18, 18, 38f, 0, Technology.ELECTRICITY),
    AIRFIELD("Flugfeld", 20, 20, 42f, 0, Technology.AVIATION);

    private final String displayName;
    private final int baseWood;
    private final int baseStone;
    private final float baseLabor;
    private final int baseHousing;
    private final Technology requiredTechnology;

    BuildingType(String displayName, int baseWood, int baseStone, float baseLabor, int baseHousing, Technology requiredTechnology) {
        this.displayName = displayName;
        this.baseWood = baseWood;
        this.baseStone = baseStone;
        this.baseLabor = baseLabor;
        this.baseHousing = baseHousing;
        this.requiredTechnology = requiredTechnology;
    }

    public String displayName() {
        return displayName;
    }

    public int baseWood() {
        return baseWood;
    }

    public int baseStone() {
        return baseStone;
    }

    /**
     * Labor is a float while wood and stone are whole amounts.
     */
    public float baseLabor() {
        return baseLabor;
    }

    /**
     * Every constant passes 0, so this returns 0 for all types.
     */
    public int baseHousing() {
        return baseHousing;
    }

    /**
     * May return null, which callers have to handle before using the technology.
     */
    public Technology requiredTechnology() {
        return requiredTechnology;
    }
}
