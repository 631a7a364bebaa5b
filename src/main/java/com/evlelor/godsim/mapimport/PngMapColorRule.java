/*
 * Maps one RGB value to a terrain token character and a label.
 */
package com.evlelor.godsim.mapimport;

public record PngMapColorRule(int rgb, char terrainToken, String label) {
}
