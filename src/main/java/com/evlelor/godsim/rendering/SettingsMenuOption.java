/*
 * Lists every entry of the settings menu, each bound to one SettingsMenuCategory and carrying a
 * label and a description for display. The category enum reads this list back to build its option
 * arrays, so this enum alone decides which options a category has.
 */
package com.evlelor.godsim.rendering;

/**
 * Constants are grouped by category here. Their declaration order is the order that
 * SettingsMenuCategory.options returns them in, so moving a constant changes its place in that
 * array.
 */
public enum SettingsMenuOption {
    TEXTURE_SIZE(SettingsMenuCategory.GRAPHICS, "Texturqualitaet", "Basisgroesse fuer Welttexturen und Tiles"),
    ENTITY_TEXTURE_SIZE(SettingsMenuCategory.GRAPHICS, "Entity-Texturen", "Groesse und Detailgrad fuer Figuren, Tiere und Gebaeude"),
    WINDOW_MODE(SettingsMenuCategory.GRAPHICS, "Fenstermodus", "Wechselt zwischen Fenster und Fullscreen"),
    UI_SCALE(SettingsMenuCategory.GRAPHICS, "UI-Skalierung", "Small, Medium, Large oder Auto fuer HUD und Menues"),
    FONT_SIZE(SettingsMenuCategory.GRAPHICS, "Schriftgroesse", "Globale Font-Skalierung fuer die Benutzeroberflaeche"),
    VSYNC(SettingsMenuCategory.GRAPHICS, "VSync", "Synchronisiert Bildrate mit dem Monitor"),

    MUSIC_VOLUME(SettingsMenuCategory.AUDIO, "Musik", "Globale Lautstaerke fuer Musikspuren"),
    SFX_VOLUME(SettingsMenuCategory.AUDIO, "SFX", "Lautstaerke fuer Effekte und UI-Hinweise"),

    ANIMAL_SPAWN_RATE(SettingsMenuCategory.GAMEPLAY, "Tier-Spawnrate", "Grunddruck fuer neue Tierpopulationen"),
    REPRODUCTION_RATE(SettingsMenuCategory.GAMEPLAY, "Reproduktion", "Globale Wachstumsrate fuer Menschen und Tiere"),
    HUMAN_SURVIVAL(SettingsMenuCategory.GAMEPLAY, "Menschen-Ueberleben", "Robustheit und Regeneration der Bevoelkerung"),
    HUNGER_SEVERITY(SettingsMenuCategory.GAMEPLAY, "Hungerhaerte", "Wie schnell Hunger zu echtem Schaden fuehrt"),
    DISEASE_SEVERITY(SettingsMenuCategory.GAMEPLAY, "Krankheitshaerte", "Wie aggressiv Krankheiten Populationen treffen"),
    PEACEFUL_POPULATION(SettingsMenuCategory.GAMEPLAY, "Sanfte Population", "Reduziert harte Krisen fuer stabilere Welten"),

    SHOW_BORDERS(SettingsMenuCategory.OVERLAYS, "Grenzen", "Zeigt Reichsgrenzen direkt auf der Weltkarte"),
    SHOW_DEBUG(SettingsMenuCategory.OVERLAYS, "Debug-Info", "Blendet Entwicklungs- und Performancewerte ein");

    /**
     * Set once at construction; each option has exactly one category, so it appears under only
     * one.
     */
    private final SettingsMenuCategory category;
    private final String label;
    private final String description;

    SettingsMenuOption(SettingsMenuCategory category, String label, String description) {
        this.category = category;
        this.label = label;
        this.description = description;
    }

    public SettingsMenuCategory category() {
        return category;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    /**
     * Delegates to SettingsMenuCategory.options, which scans all options on each call. A null
     * category fails on the call rather than returning an empty array.
     */
    public static SettingsMenuOption[] forCategory(SettingsMenuCategory category) {
        return category.options();
    }
}
