/*
 * Immutable record of one chunk: its grid coordinate and the inclusive tile range it covers. For
 * example, chunk (1,0) spans x 16..31 and y 0..15, with World clamping the end values at the grid
 * edge.
 */
package com.evlelor.godsim.world;

public final class WorldChunk {
    private final ChunkCoord coord;
    private final int startX;
    private final int startY;
    private final int endX;
    private final int endY;

    public WorldChunk(ChunkCoord coord, int startX, int startY, int endX, int endY) {
        this.coord = coord;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public ChunkCoord coord() {
        return coord;
    }

    public int startX() {
        return startX;
    }

    public int startY() {
        return startY;
    }

    public int endX() {
        return endX;
    }

    public int endY() {
        return endY;
    }
}
