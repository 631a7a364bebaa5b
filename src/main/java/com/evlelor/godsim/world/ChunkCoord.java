/*
 * Immutable chunk-grid position; as a record it compares by value, so it can serve as a map key.
 */
package com.evlelor.godsim.world;

public record ChunkCoord(int cx, int cy) {
}
