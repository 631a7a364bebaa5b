/*
 * Lists the ways a session can start, each constant carrying a short display label and a German
 * description sentence returned by its accessors.
 */
package com.evlelor.godsim.mode;

public enum GameMode {
    NORMAL("Normal", "Freie Sandbox auf einer prozedural erzeugten Welt."),
    IRL("IRL", "Historisches Szenario auf der echten Weltkarte."),
    CUSTOM_MAP("Custom Map", "Spielbare Welt aus einer eigenen PNG-Karte.");

    private final String label;
    private final String description;

    GameMode(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }
}
