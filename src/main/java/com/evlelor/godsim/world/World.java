/*
 * Holds a width×height grid of WorldCell in a flat row-major array, plus a fixed map of 16×16
 * chunks that covers it. Cell access is bounds-checked: reads outside return null and writes
 * outside are ignored. Neighbor and radius walks skip off-grid tiles. Walkability and movement
 * cost come from a TileRegistry lookup on each cell's tile type. Cells stay null until setCell
 * fills them.
 */
package com.evlelor.godsim.world;

import com.evlelor.godsim.tiles.TileRegistry;

import java.util.HashMap;
import java.util.Map;

public final class World {
    private final int width;
    private final int height;
    /**
     * Row-major: with width 10, cell (3,2) is at index 2*10+3 = 23.
     */
    private final WorldCell[] cells;
    /**
     * Built once in the constructor and never changed afterwards.
     */
    private final Map<ChunkCoord, WorldChunk> chunks;

    public World(int width, int height) {
        this.width = width;
        this.height = height;
        this.cells = new WorldCell[width * height];
        this.chunks = buildChunks(width, height);
    }

    private Map<ChunkCoord, WorldChunk> buildChunks(int width, int height) {
        Map<ChunkCoord, WorldChunk> result = new HashMap<>();
        // Must match the 16 that chunkAt divides by.
        int chunkSize = 16;

        // Rounds up so edge chunks can be partial: width 40 gives 3 chunks, and the last spans x
        // 32..39 because endX is clamped to width-1.
        int chunksX = (int) Math.ceil((float) width / chunkSize);
        int chunksY = (int) Math.ceil((float) height / chunkSize);
        for (int cy = 0; cy < chunksY; cy++) {
            for (int cx = 0; cx < chunksX; cx++) {
                int startX = cx * chunkSize;
                int startY = cy * chunkSize;
                int endX = Math.min(width - 1, startX + chunkSize - 1);
                int endY = Math.min(height - 1, startY + chunkSize - 1);
                ChunkCoord coord = new ChunkCoord(cx, cy);
                result.put(coord, new WorldChunk(coord, startX, startY, endX, endY));
            }
        }

        return result;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /**
     * Returns null for coordinates off the grid and also for in-range cells that have not been
     * set.
     */
    public WorldCell cell(int x, int y) {
        if (!inBounds(x, y)) {
            return null;
        }
        return cells[index(x, y)];
    }

    public void setCell(int x, int y, WorldCell cell) {
        if (!inBounds(x, y)) {
            return;
        }
        cells[index(x, y)] = cell;
    }

    /**
     * No bounds check here; callers must pass in-range coordinates.
     */
    public int index(int x, int y) {
        return y * width + x;
    }

    /**
     * Integer division maps a tile to its chunk, e.g. (35,5) → (2,0); negatives are rejected first
     * because truncation would send -1 to chunk 0.
     */
    public WorldChunk chunkAt(int tileX, int tileY) {
        if (!inBounds(tileX, tileY)) {
            return null;
        }
        int cx = tileX / 16;
        int cy = tileY / 16;
        return chunks.get(new ChunkCoord(cx, cy));
    }

    public Map<ChunkCoord, WorldChunk> chunks() {
        return chunks;
    }

    /**
     * Visits x+1, x-1, y+1 and y-1 in that order, skipping off-grid tiles; the cell passed on may
     * still be null if it was never set.
     */
    public void forEachNeighbor4(int x, int y, CellConsumer consumer) {
        visitNeighbor(x + 1, y, consumer);
        visitNeighbor(x - 1, y, consumer);
        visitNeighbor(x, y + 1, consumer);
        visitNeighbor(x, y - 1, consumer);
    }

    /**
     * Clamps the square box to the grid, then keeps tiles whose squared distance is at most
     * radius²; radius 1 visits the center and its 4 neighbors, because diagonals have distance² 2.
     */
    public void forEachInRadius(int centerX, int centerY, int radius, CellConsumer consumer) {
        int minX = Math.max(0, centerX - radius);
        int maxX = Math.min(width - 1, centerX + radius);
        int minY = Math.max(0, centerY - radius);
        int maxY = Math.min(height - 1, centerY + radius);
        int squared = radius * radius;

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                int dx = x - centerX;
                int dy = y - centerY;
                if (dx * dx + dy * dy > squared) {
                    continue;
                }
                consumer.accept(x, y, cell(x, y));
            }
        }
    }

    public boolean isWalkable(int x, int y) {
        WorldCell cell = cell(x, y);
        return cell != null && TileRegistry.get(cell.tileType()).walkable();
    }

    public float movementCost(int x, int y) {
        WorldCell cell = cell(x, y);
        if (cell == null) {
            // Off-grid tiles get a cost of 999 instead of throwing.
            return 999f;
        }
        return TileRegistry.get(cell.tileType()).movementCost();
    }

    private void visitNeighbor(int x, int y, CellConsumer consumer) {
        if (!inBounds(x, y)) {
            return;
        }
        consumer.accept(x, y, cell(x, y));
    }

    @FunctionalInterface
    public interface CellConsumer {
        void accept(int x, int y, WorldCell cell);
    }
}
