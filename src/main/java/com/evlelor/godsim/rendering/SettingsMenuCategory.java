/*
 * Groups settings-menu entries into categories, each with a display label and a short description.
 */
package com.evlelor.godsim.rendering;

import java.util.ArrayList;
import java.util.List;

public enum SettingsMenuCategory {
    GRAPHICS("Grafik", "Texturen, Fenster und Darstellung"),
    AUDIO("Audio", "Musik und Effektlautstaerke"),
    GAMEPLAY("Gameplay", "Balance und Populationsregeln"),
    OVERLAYS("Overlays", "Grenzen, Debug und Zusatzinfos");

    private final String label;
    private final String description;

    SettingsMenuCategory(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    /**
     * Scans every SettingsMenuOption in declaration order and keeps those that point at this
     * category, so the result follows the option enum's order. Each call builds a new array, which
     * is empty if no option matches.
     */
    public SettingsMenuOption[] options() {
        List<SettingsMenuOption> result = new ArrayList<>();
        for (SettingsMenuOption option : SettingsMenuOption.values()) {
            if (option.category() == this) {
                result.add(option);
            }
        }
        return result.toArray(new SettingsMenuOption[0]);
    }
}
