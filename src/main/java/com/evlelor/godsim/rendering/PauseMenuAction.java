/*
 * Entries of the pause menu, each holding the label text shown for it.
 */
package com.evlelor.godsim.rendering;

public enum PauseMenuAction {
    RESUME("Resume"),
    SETTINGS("Settings"),
    MAIN_MENU("Return to Main Menu"),
    QUIT("Quit");

    private final String label;

    PauseMenuAction(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
