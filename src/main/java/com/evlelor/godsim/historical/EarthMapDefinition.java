package com.evlelor.godsim.historical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EarthMapDefinition {
    private final String id;
    private final int width;
    private final int height;
    private final List<String> terrainRows;

    public EarthMapDefinition(String id, int width, int height, List<String> terrainRows) {
        this.id = id;
        this.width = width;
        this.height = height;
        // Copied so that later edits to the caller's list do not change this map.
        this.terrainRows = new ArrayList<>(terrainRows);
    }

    public String id() {
        return id;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<String> terrainRows() {
        return Collections.unmodifiableList(terrainRows);
    }

    /** Rechnet echte Laenge in ostwaerts steigende Gitterspalte um, also vom westlichen zum oestlichen Rand. */
    public int projectLongitude(float longitude) {
        // For width 360, longitude 0 gives 0.5 * 359 = 179.5, rounded to column 180. Values beyond
        // ±180 are clamped.
        float normalized = (longitude + 180f) / 360f;
        return clamp(Math.round(normalized * (width - 1)), 0, width - 1);
    }

    /**
     * Liefert die Bildzeile der Quelltextur.
     * Dadurch bleibt der Nordrand der Grafik oben sichtbar.
     */
    public int projectLatitudeToImageRow(float latitude) {
        // Latitude 90 maps to row 0, and -90 maps to height - 1.
        float normalized = (90f - latitude) / 180f;
        return clamp(Math.round(normalized * (height - 1)), 0, height - 1);
    }

    /**
     * Dreht die North-up-Bildzeile in die GodSim-Weltkoordinate um; y wird dabei gespiegelt.
     */
    public int imageRowToWorldY(int imageRow) {
        // For height 180, image row 0 becomes world y 179.
        return clamp(height - 1 - imageRow, 0, height - 1);
    }

    /** Rekonstruiert aus der Weltkoordinate wieder die urspruengliche Bildzeile. */
    public int worldYToImageRow(int worldY) {
        // Not clamped. An out-of-range y yields a row that terrainAt reads as '~'.
        return height - 1 - worldY;
    }

    /** Projiziert eine Breite direkt auf die y-Koordinate der Spielwelt. */
    public int projectLatitude(float latitude) {
        return imageRowToWorldY(projectLatitudeToImageRow(latitude));
    }

    public int[] projectLonLat(float longitude, float latitude) {
        return new int[]{projectLongitude(longitude), projectLatitude(latitude)};
    }

    public char terrainAt(int x, int y) {
        int imageRow = worldYToImageRow(y);
        // Rows outside the list and columns past the end of a short row both read as '~'.
        if (imageRow < 0 || imageRow >= terrainRows.size()) {
            return '~';
        }
        String row = terrainRows.get(imageRow);
        return x < 0 || x >= row.length() ? '~' : row.charAt(x);
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
