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
    private final int[] ownerIndex;
    private final float[] ownerStrength;
    private final boolean[] borderMask;
    private final Array<Kingdom> kingdoms = new Array<Kingdom>();
    private final ObjectMap<String, Kingdom> byId = new ObjectMap<String, Kingdom>();
    private final ObjectIntMap<String> indexByKingdomId = new ObjectIntMap<String>();
    private final ObjectMap<String, String> villageToKingdom = new ObjectMap<String, String>();
    private final ObjectIntMap<String> sharedBorderTiles = new ObjectIntMap<String>();

    public KingdomManager(int width, int height) {
        this.width = width;
        this.height = height;
        this.ownerIndex = new int[width * height];
        this.ownerStrength = new float[width * height];
        this.borderMask = new boolean[width * height];
        clearOwnership();
    }

    public void registerKingdom(Kingdom kingdom) {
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
        if (villageId == null || kingdomId == null || !byId.containsKey(kingdomId)) {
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
            ownerIndex[i] = -1;
            ownerStrength[i] = 0f;
            borderMask[i] = false;
        }
        sharedBorderTiles.clear();
    }

    public String ownerIdAt(int x, int y) {
        int index = ownerIndexAt(x, y);
        if (index >= 0 && index < kingdoms.size) {
            return kingdoms.get(index).id();
        }
        return null;
    }

    public Kingdom ownerAt(int x, int y) {
        int index = ownerIndexAt(x, y);
        if (index >= 0 && index < kingdoms.size) {
            return kingdoms.get(index);
        }
        return null;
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
        if (kingdoms.size == 0 || villages == null || villages.size == 0) {
            return;
        }

        int[] territoryByKingdomIndex = new int[kingdoms.size];

        for (int y = 0; y < world.height(); y++) {
            for (int x = 0; x < world.width(); x++) {
                // Each tile goes to the kingdom whose village exerts the strongest distance-weighted influence.
                int bestOwner = -1;
                float bestScore = 0f;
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
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    float influence = village.territoryInfluenceValue() / (1f + distance * 0.86f);
                    if (village.capital()) {
                        influence *= 1.15f;
                    }
                    if (influence > bestScore) {
                        bestScore = influence;
                        bestOwner = kingdomIndex;
                    }
                }

                // Tiles with too little influence stay unclaimed.
                if (bestOwner >= 0 && bestScore >= 0.22f) {
                    int idx = indexOf(x, y);
                    ownerIndex[idx] = bestOwner;
                    ownerStrength[idx] = bestScore;
                    territoryByKingdomIndex[bestOwner]++;
                }
            }
        }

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
                int current = ownerIndexAt(x, y);
                if (current < 0) {
                    continue;
                }
                int idx = indexOf(x, y);
                boolean border = false;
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
        if (neighborOwner < 0 || neighborOwner == currentOwnerIndex) {
            return false;
        }
        String aId = kingdoms.get(currentOwnerIndex).id();
        String bId = kingdoms.get(neighborOwner).id();
        sharedBorderTiles.getAndIncrement(pairKey(aId, bId), 0, 1);
        return true;
    }

    private boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    private int indexOf(int x, int y) {
        return y * width + x;
    }

    // Order-independent key for a pair of kingdom ids.
    private String pairKey(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }
}
