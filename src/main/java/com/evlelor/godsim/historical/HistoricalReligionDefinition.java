/*
 * Immutable record pairing a religion id with a one-character key, a display label and a color,
 * all stored as given.
 */
package com.evlelor.godsim.historical;

import com.badlogic.gdx.graphics.Color;

public record HistoricalReligionDefinition(String id, char key, String label, Color color) {
}
