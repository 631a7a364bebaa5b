/*
 * Immutable record pairing a culture id with a one-character key, a display label and a color.
 */
package com.evlelor.godsim.historical;

import com.badlogic.gdx.graphics.Color;

public record HistoricalCultureDefinition(String id, char key, String label, Color color) {
}
