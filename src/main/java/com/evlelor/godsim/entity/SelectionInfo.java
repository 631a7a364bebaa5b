/*
 * Title plus ordered key/value lines describing a selected object, built by chained addLine calls.
 */
package com.evlelor.godsim.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SelectionInfo {
    private final String title;
    /**
     * Keeps insertion order; a repeated key replaces its value but keeps its first position.
     * lines() exposes this map itself.
     */
    private final LinkedHashMap<String, String> lines;

    public SelectionInfo(String title) {
        this.title = title;
        this.lines = new LinkedHashMap<>();
    }

    public String title() { return title; }
    public Map<String, String> lines() { return lines; }

    public SelectionInfo addLine(String key, String value) {
        lines.put(key, value);
        return this;
    }
}
