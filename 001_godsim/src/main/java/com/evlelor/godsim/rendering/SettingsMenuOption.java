package com.evlelor.godsim.rendering;

public enum SettingsMenuOption {
    TEXTURE_SIZE("Texturqualitaet"),
    ENTITY_TEXTURE_SIZE("Entity-Texturen"),
    FULLSCREEN("Fullscreen"),
    MUSIC_VOLUME("Musik"),
    SFX_VOLUME("SFX"),
    ANIMAL_SPAWN_RATE("Tier-Spawnrate"),
    REPRODUCTION_RATE("Reproduktion"),
    HUMAN_SURVIVAL("Menschen-Ueberleben"),
    HUNGER_SEVERITY("Hungerhaerte"),
    DISEASE_SEVERITY("Krankheitshaerte"),
    PEACEFUL_POPULATION("Sanfte Population"),
    UI_SCALE("UI-Skalierung"),
    VSYNC("VSync"),
    SHOW_BORDERS("Grenzen"),
    SHOW_DEBUG("Debug-Info");

    private final String label;

    SettingsMenuOption(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
