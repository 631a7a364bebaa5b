/*
 * Immutable description of an imported map: its source path, display name, dimensions and one
 * terrain string per row.
 */
package com.evlelor.godsim.mapimport;

import java.util.List;

public final class ImportedMapDefinition {
    private final String sourcePath;
    private final String displayName;
    private final int width;
    private final int height;
    private final List<String> terrainRows;

    public ImportedMapDefinition(String sourcePath, String displayName, int width, int height, List<String> terrainRows) {
        this.sourcePath = sourcePath;
        this.displayName = displayName;
        this.width = width;
        this.height = height;
        // List.copyOf makes an unmodifiable snapshot, so later changes to the caller's list never
        // reach this map; a null list or a null row throws NullPointerException.
        this.terrainRows = List.copyOf(terrainRows);
    }

    public String sourcePath() {
        return sourcePath;
    }

    public String displayName() {
        return displayName;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<String> terrainRows() {
        return terrainRows;
    }
}
