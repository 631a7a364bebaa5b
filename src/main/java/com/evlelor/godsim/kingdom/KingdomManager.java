/*
 * Tracks which registered kingdom owns each tile of a width-by-height grid, and which owned tiles
 * touch another kingdom. Kingdoms are stored in registration order, and the grids refer to them by
 * that index. recomputeTerritories resets ownership, scores every tile against every live
 * village's distance-decayed influence, keeps the strongest claim above a threshold, then derives
 * border flags and per-pair border counts. Historical ownership takes effect only if it is seeded
 * with setHistoricalOwner and switched on with setHistoricalOwnershipActive before recomputation.
 */
package com.evlelor.godsim.kingdom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.world.World;

public final class KingdomManager {
    private final int width;
    private final int height;
    /**
     * Per-tile arrays are stored row-major at y * width + x; ownerIndex holds a kingdom's
     * registration index or -1 when the tile is unowned, and ownerStrength holds the winning claim
     * score.
     */
    private final int[] ownerIndex;
    private final float[] ownerStrength;
    private final boolean[] borderMask;
    /**
     * Seeded ownership that clearOwnership copies into the current arrays while
     * historicalOwnershipActive is true.
     */
    private final int[] historicalOwnerIndex;
    private final float[] historicalOwnerStrength;
    private boolean historicalOwnershipActive;

    private final Array<Kingdom> kingdoms = new Array<>();
    private final ObjectMap<String, Kingdom> byId = new ObjectMap<>();
    private final ObjectIntMap<String> indexByKingdomId = new ObjectIntMap<>();
    private final ObjectMap<String, String> villageToKingdom = new ObjectMap<>();
    /**
     * Keyed by pairKey, so both orderings of a pair share one count; an adjacency is counted from
     * each side, so one A tile next to one B tile yields 2.
     */
    private final ObjectIntMap<String> sharedBorderTiles = new ObjectIntMap<>();

    public KingdomManager(int width, int height) {
        this.width = width;
        this.height = height;
        this.ownerIndex = new int[width * height];
        this.ownerStrength = new float[width * height];
        this.borderMask = new boolean[width * height];
        this.historicalOwnerIndex = new int[width * height];
        this.historicalOwnerStrength = new float[width * height];
        this.historicalOwnershipActive = false;
        // The active flag is still false here, so the current grids are filled with -1 and 0
        // rather than copied from history.
        clearOwnership();
        clearHistoricalOwnership();
    }

    public void registerKingdom(Kingdom kingdom) {
        // The kingdom's position in the list becomes its grid index; a repeated id repoints both
        // maps to the newer entry while the older one stays in the list.
        int index = kingdoms.size;
        kingdoms.add(kingdom);
        byId.put(kingdom.id(), kingdom);
        indexByKingdomId.put(kingdom.id(), index);
    }

    public Array<Kingdom> kingdoms() {
        return kingdoms;
    }

    public Kingdom getById(String kingdomId) {
        if (kingdomId == null) {
            return null;
        }
        return byId.get(kingdomId);
    }

    public void assignVillageToKingdom(String villageId, String kingdomId) {
        if (villageId == null || kingdomId == null) {
            return;
        }
        // Assignments to unregistered kingdoms are dropped and any existing mapping is left as it
        // was.
        if (!byId.containsKey(kingdomId)) {
            return;
        }
        villageToKingdom.put(villageId, kingdomId);
    }

    public String kingdomIdForVillage(String villageId) {
        return villageToKingdom.get(villageId);
    }

    public Kingdom kingdomForVillage(String villageId) {
        String kingdomId = kingdomIdForVillage(villageId);
        if (kingdomId == null) {
            return null;
        }
        return getById(kingdomId);
    }

    public void clearOwnership() {
        for (int i = 0; i < ownerIndex.length; i++) {
            // With history active, recomputation starts from the seeded owners, so a village must
            // beat the seeded strength to take a seeded tile.
            ownerIndex[i] = historicalOwnershipActive ? historicalOwnerIndex[i] : -1;
            ownerStrength[i] = historicalOwnershipActive ? historicalOwnerStrength[i] : 0f;
            borderMask[i] = false;
        }
        sharedBorderTiles.clear();
    }

    public void clearHistoricalOwnership() {
        for (int i = 0; i < historicalOwnerIndex.length; i++) {
            historicalOwnerIndex[i] = -1;
            historicalOwnerStrength[i] = 0f;
        }
    }

    public void setHistoricalOwnershipActive(boolean active) {
        this.historicalOwnershipActive = active;
    }

    public void setHistoricalOwner(String kingdomId, int x, int y, float strength) {
        if (!inBounds(x, y) || kingdomId == null) {
            return;
        }
        int kingdomIndex = indexByKingdomId.get(kingdomId, -1);
        if (kingdomIndex < 0) {
            return;
        }
        int idx = indexOf(x, y);
        historicalOwnerIndex[idx] = kingdomIndex;
        // Negative strengths are clamped to 0, so any positive village influence can displace the
        // seed.
        historicalOwnerStrength[idx] = Math.max(0f, strength);
    }

    public String ownerIdAt(int x, int y) {
        int index = ownerIndexAt(x, y);
        // Rejects the -1 unowned marker and any index outside the registered kingdoms.
        if (index < 0 || index >= kingdoms.size) {
            return null;
        }
        return kingdoms.get(index).id();
    }

    public Kingdom ownerAt(int x, int y) {
        int index = ownerIndexAt(x, y);
        if (index < 0 || index >= kingdoms.size) {
            return null;
        }
        return kingdoms.get(index);
    }

    public Color ownerColorAt(int x, int y) {
        Kingdom owner = ownerAt(x, y);
        return owner != null ? owner.color() : null;
    }

    public boolean isBorder(int x, int y) {
        if (!inBounds(x, y)) {
            return false;
        }
        return borderMask[indexOf(x, y)];
    }

    public int sharedBorderTiles(String kingdomA, String kingdomB) {
        if (kingdomA == null || kingdomB == null || kingdomA.equals(kingdomB)) {
            return 0;
        }
        String key = pairKey(kingdomA, kingdomB);
        return sharedBorderTiles.get(key, 0);
    }

    public void recomputeTerritories(World world, Array<VillageEntity> villages) {
        clearOwnership();
        if (kingdoms.size == 0 || villages == null) {
            return;
        }

        int[] territoryByKingdomIndex = new int[kingdoms.size];
        // Loops over the world's size but indexes with this manager's width without a bounds
        // check, so the world must not be larger than the grid.
        for (int y = 0; y < world.height(); y++) {
            for (int x = 0; x < world.width(); x++) {
                int idx = indexOf(x, y);
                // The starting best is the reset value, either the seeded owner or -1 with score
                // 0, and a village only wins with a strictly greater score.
                int bestOwner = ownerIndex[idx];
                float bestScore = ownerStrength[idx];
                int seededHistoricalOwner = historicalOwnershipActive ? historicalOwnerIndex[idx] : -1;
                for (int i = 0; i < villages.size; i++) {
                    VillageEntity village = villages.get(i);
                    if (!village.alive()) {
                        continue;
                    }
                    String kingdomId = village.kingdomId();
                    int kingdomIndex = indexByKingdomId.get(kingdomId, -1);
                    if (kingdomIndex < 0) {
                        continue;
                    }
                    float dx = village.x() - x;
                    float dy = village.y() - y;
                    float distance = (float) Math.sqrt((dx * dx) + (dy * dy));
                    // With history active, a village ignores tiles beyond its local radius unless
                    // the tile is seeded to its own kingdom.
                    if (historicalOwnershipActive && distance > localTerritoryRadius(village) && seededHistoricalOwner != kingdomIndex) {
                        continue;
                    }
                    // Influence decays hyperbolically with distance; for example, value 10 at
                    // distance 5 gives 10 / (1 + 4.3) ≈ 1.89, and a capital multiplies this to
                    // about 2.17.
                    float influence = village.territoryInfluenceValue() / (1f + (distance * 0.86f));
                    if (village.capital()) {
                        influence *= 1.15f;
                    }
                    // Claims on tiles seeded to the village's own kingdom are boosted. Claims on
                    // unseeded tiles are damped. Claims on tiles seeded to another kingdom are
                    // left unchanged.
                    if (historicalOwnershipActive) {
                        if (seededHistoricalOwner == kingdomIndex) {
                            influence *= 1.18f;
                        } else if (seededHistoricalOwner < 0) {
                            influence *= 0.78f;
                        }
                    }
                    if (influence > bestScore) {
                        bestScore = influence;
                        bestOwner = kingdomIndex;
                    }
                }
                // Unseeded tiles need 0.58 while history is active, which makes expansion into new
                // land harder; a seeded tile that no village wins keeps its seeded owner
                // regardless of this threshold.
                float minimumClaim = historicalOwnershipActive ? (seededHistoricalOwner >= 0 ? 0.18f : 0.58f) : 0.22f;
                if (bestOwner >= 0 && bestScore >= minimumClaim) {
                    ownerIndex[idx] = bestOwner;
                    ownerStrength[idx] = bestScore;
                }
                // The count includes tiles that kept their seeded owner, not only tiles won in
                // this pass.
                if (ownerIndex[idx] >= 0) {
                    territoryByKingdomIndex[ownerIndex[idx]]++;
                }
            }
        }

        // Borders are computed only after every tile's owner is final, because they compare
        // neighbouring owners.
        computeBorders(world.width(), world.height());
        for (int i = 0; i < kingdoms.size; i++) {
            kingdoms.get(i).setTerritoryTiles(territoryByKingdomIndex[i]);
        }
    }

    public int ownerIndexAt(int x, int y) {
        if (!inBounds(x, y)) {
            return -1;
        }
        return ownerIndex[indexOf(x, y)];
    }

    private void computeBorders(int mapWidth, int mapHeight) {
        sharedBorderTiles.clear();
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                // ownerIndexAt returns -1 for out-of-range neighbours, so map edges neither wrap
                // nor count as borders.
                int current = ownerIndexAt(x, y);
                if (current < 0) {
                    continue;
                }
                int idx = indexOf(x, y);
                boolean border = false;
                // The non-short-circuit |= evaluates all four neighbours, so every differing
                // neighbour adds to the pair counts.
                border |= handleBorderNeighbor(current, x + 1, y);
                border |= handleBorderNeighbor(current, x - 1, y);
                border |= handleBorderNeighbor(current, x, y + 1);
                border |= handleBorderNeighbor(current, x, y - 1);
                borderMask[idx] = border;
            }
        }
    }

    private boolean handleBorderNeighbor(int currentOwnerIndex, int nx, int ny) {
        int neighborOwner = ownerIndexAt(nx, ny);
        if (neighborOwner >= 0 && neighborOwner != currentOwnerIndex) {
            String aId = kingdoms.get(currentOwnerIndex).id();
            String bId = kingdoms.get(neighborOwner).id();
            sharedBorderTiles.getAndIncrement(pairKey(aId, bId), 0, 1);
            return true;
        }
        return false;
    }

    private boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    private int indexOf(int x, int y) {
        return (y * width) + x;
    }

    private String pairKey(String a, String b) {
        // Ordering the two ids lexicographically makes the key symmetric, so (A, B) and (B, A) map
        // to one entry.
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    private float localTerritoryRadius(VillageEntity village) {
        // Radius grows with influence; value 10 gives 5.5 + 3.2 = 8.7, or 12.2 for a capital, and
        // a non-capital reaches the 22 cap at value 51.5625.
        float radius = 5.5f + (village.territoryInfluenceValue() * 0.32f);
        if (village.capital()) {
            radius += 3.5f;
        }
        return Math.min(22f, radius);
    }
}
