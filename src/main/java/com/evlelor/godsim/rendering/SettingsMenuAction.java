/*
 * Names the buttons of the settings menu, each with the label shown for it.
 */
package com.evlelor.godsim.rendering;

public enum SettingsMenuAction {
    APPLY("Anwenden"),
    CANCEL("Abbrechen"),
    RESET("Reset");

    private final String label;

    SettingsMenuAction(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
