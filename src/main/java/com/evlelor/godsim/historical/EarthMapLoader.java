/*
 * Reads a JSON map resource from the classpath and turns it into an EarthMapDefinition once its
 * size fields agree with its rows of terrain text. load asks parseResource for the parsed tree,
 * then reads id, width, height and the terrainRows array and validates them before building the
 * definition. A returned definition therefore has exactly height rows, each exactly width
 * characters long, and any failure surfaces as an IllegalStateException.
 */
package com.evlelor.godsim.historical;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.evlelor.godsim.util.DevLogger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class EarthMapLoader {
    public EarthMapDefinition load(String resourcePath) {
        DevLogger.info("IRL", "earth map loading started / " + resourcePath);
        // parseResource throws rather than returning null, so root is never null here.
        JsonValue root = parseResource(resourcePath);
        String id = root.getString("id", "earth-map");
        // A missing width or height defaults to 0, which the dimension check below rejects.
        int width = root.getInt("width", 0);
        int height = root.getInt("height", 0);
        List<String> rows = new ArrayList<>();
        JsonValue terrainRows = root.get("terrainRows");
        if (terrainRows != null) {
            // If terrainRows is absent, rows stays empty and the row-count check fails, because
            // height must already be positive there.
            for (JsonValue row = terrainRows.child; row != null; row = row.next) {
                rows.add(row.asString());
            }
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Invalid earth map dimensions for " + resourcePath + ": " + width + "x" + height);
        }
        // Example: a height of 3 with two strings in terrainRows fails here, before any row width
        // is checked.
        if (rows.size() != height) {
            throw new IllegalStateException("Earth map row count mismatch for " + resourcePath + ": expected " + height + " but got " + rows.size());
        }
        for (int y = 0; y < rows.size(); y++) {
            if (rows.get(y).length() != width) {
                throw new IllegalStateException("Earth map row width mismatch for " + resourcePath + " at y=" + y + ": expected " + width + " but got " + rows.get(y).length());
            }
        }
        EarthMapDefinition definition = new EarthMapDefinition(id, width, height, rows);
        DevLogger.info("IRL", "earth map loading finished / id=" + definition.id() + " / size=" + width + "x" + height);
        return definition;
    }

    private JsonValue parseResource(String resourcePath) {
        // The context class loader resolves the path against the classpath, and try-with-resources
        // closes the stream on every exit.
        try (InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IllegalStateException("Missing resource: " + resourcePath);
            }
            String json = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            return new JsonReader().parse(json);
        } catch (Exception ex) {
            throw new IllegalStateException("Failed to load earth map resource: " + resourcePath, ex);
        }
    }
}
