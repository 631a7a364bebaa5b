/*
 * Saves and restores a simulation by Java serialization of a GameState to one latest.sav file in
 * the app's saves directory. saveLatest copies tick, day count, world cells, living entities and
 * power state into the plain save classes, writes them to a temp file and moves it over the
 * previous save. loadLatest reads the object back. applyWorldState restores cells from a
 * WorldState, checking it with isCompatible first and acting only when the world size matches. I/O
 * and deserialization failures come back as false or null rather than exceptions.
 */
package com.evlelor.godsim.save;

import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.powers.DivinePower;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.util.AppPaths;
import com.evlelor.godsim.world.BiomeType;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldCell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class SaveService {
    private final Path saveDirectory = AppPaths.savesDir();
    private final Path latestSaveFile = saveDirectory.resolve("latest.sav");

    public Path saveDirectory() {
        return saveDirectory;
    }

    public Path latestSaveFile() {
        return latestSaveFile;
    }

    /**
     * Returns false on any IOException, including a failed atomic move on a file system without
     * atomic move support; then the previous latest.sav stays as it was.
     */
    public boolean saveLatest(SimulationContext context) {
        try {
            Files.createDirectories(saveDirectory);
            GameState state = snapshot(context);
            // write to a temp file first, then swap it in atomically
            Path temp = saveDirectory.resolve("latest.sav.tmp");
            try (ObjectOutputStream output = new ObjectOutputStream(Files.newOutputStream(temp))) {
                output.writeObject(state);
            }
            Files.move(temp, latestSaveFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Returns null when no save exists, when reading or class resolution fails, or when the stored
     * object is not a GameState, so callers cannot tell these cases apart.
     */
    public GameState loadLatest() {
        if (!Files.exists(latestSaveFile)) {
            return null;
        }
        try (ObjectInputStream input = new ObjectInputStream(Files.newInputStream(latestSaveFile))) {
            Object value = input.readObject();
            return value instanceof GameState state ? state : null;
        } catch (IOException | ClassNotFoundException ignored) {
            return null;
        }
    }

    private GameState snapshot(SimulationContext context) {
        GameState state = new GameState();
        state.tick = context.tickClock().tick();
        state.dayCount = context.dayNightCycle().dayCount();
        state.worldState = snapshotWorld(context.world());
        state.entityState = snapshotEntities(context.entityManager());
        state.powerState = snapshotPower(context.powerManager());
        return state;
    }

    private WorldState snapshotWorld(World world) {
        int width = world.width();
        int height = world.height();
        // One slot per cell, e.g. a 4 by 3 world gives arrays of 12; slot order follows
        // world.index, which applyWorldState uses as well.
        int size = width * height;
        WorldState state = new WorldState();
        state.width = width;
        state.height = height;
        state.tileTypes = new int[size];
        state.biomeTypes = new int[size];
        state.fertility = new float[size];
        state.moisture = new float[size];
        state.fire = new float[size];
        state.waterDepth = new float[size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                WorldCell cell = world.cell(x, y);
                // Null cells are skipped, so their slots stay 0, which reads back as the first
                // enum ordinal and zero values; applyWorldState also skips null cells.
                if (cell == null) {
                    continue;
                }
                int idx = world.index(x, y);
                // Ordinals tie saves to enum declaration order: reordering or inserting TileType
                // or BiomeType constants changes what old saves load as.
                state.tileTypes[idx] = cell.tileType().ordinal();
                state.biomeTypes[idx] = cell.biomeType().ordinal();
                state.fertility[idx] = cell.fertility();
                state.moisture[idx] = cell.moisture();
                state.fire[idx] = cell.fire();
                state.waterDepth[idx] = cell.waterDepth();
            }
        }
        return state;
    }

    private EntityState snapshotEntities(EntityManager entityManager) {
        EntityState state = new EntityState();
        for (BaseEntity entity : entityManager.all()) {
            // Only living entities are stored; type holds the simple class name without package,
            // so two entity classes with the same simple name look identical here.
            if (!entity.alive()) {
                continue;
            }
            EntityState.EntitySnapshot snapshot = new EntityState.EntitySnapshot();
            snapshot.id = entity.id();
            snapshot.type = entity.getClass().getSimpleName();
            snapshot.name = entity.name();
            snapshot.x = entity.x();
            snapshot.y = entity.y();
            // Hand-built JSON with the kind enum name and texture id, e.g.
            // {"kind":"X","texture":"t"} for kind X and texture t.
            snapshot.payloadJson = "{\"kind\":\"" + entity.kind().name() + "\",\"texture\":\"" + entity.textureId() + "\"}";
            state.entities.add(snapshot);
        }
        return state;
    }

    private PowerState snapshotPower(PowerManager powerManager) {
        PowerState state = new PowerState();
        state.mana = powerManager.mana();
        DivinePower selected = powerManager.selected();
        state.selectedPowerId = selected != null ? selected.id() : null;
        // One cooldown entry per power id from powers(); if two powers share an id, the later
        // value overwrites the earlier one in the map.
        for (DivinePower power : powerManager.powers()) {
            state.cooldowns.put(power.id(), powerManager.cooldownRemaining(power.id()));
        }
        return state;
    }

    /**
     * Checks only that all arrays exist and have length width*height, e.g. 12 for a 4 by 3 state;
     * the live world's size is compared separately in applyWorldState.
     */
    public static boolean isCompatible(WorldState worldState) {
        if (worldState == null) {
            return false;
        }
        if (worldState.tileTypes == null || worldState.biomeTypes == null) {
            return false;
        }
        int expected = worldState.width * worldState.height;
        return worldState.tileTypes.length == expected
            && worldState.biomeTypes.length == expected
            && worldState.fertility != null
            && worldState.fertility.length == expected
            && worldState.moisture != null
            && worldState.moisture.length == expected
            && worldState.fire != null
            && worldState.fire.length == expected
            && worldState.waterDepth != null
            && worldState.waterDepth.length == expected;
    }

    /**
     * Does nothing, with no signal to the caller, when the state fails isCompatible or its size
     * differs from the world's.
     */
    public static void applyWorldState(World world, WorldState state) {
        if (!isCompatible(state)) {
            return;
        }
        if (world.width() != state.width || world.height() != state.height) {
            return;
        }
        for (int y = 0; y < world.height(); y++) {
            for (int x = 0; x < world.width(); x++) {
                int idx = world.index(x, y);
                WorldCell cell = world.cell(x, y);
                if (cell == null) {
                    continue;
                }
                int tileOrdinal = state.tileTypes[idx];
                int biomeOrdinal = state.biomeTypes[idx];
                TileType[] tileValues = TileType.values();
                BiomeType[] biomeValues = BiomeType.values();
                // Out-of-range ordinals leave the cell's current tile or biome unchanged while
                // fertility, moisture, water and fire are still applied.
                if (tileOrdinal >= 0 && tileOrdinal < tileValues.length) {
                    cell.setTileType(tileValues[tileOrdinal]);
                }
                if (biomeOrdinal >= 0 && biomeOrdinal < biomeValues.length) {
                    cell.setBiomeType(biomeValues[biomeOrdinal]);
                }
                cell.setFertility(state.fertility[idx]);
                cell.setMoisture(state.moisture[idx]);
                cell.setWaterDepth(state.waterDepth[idx]);
                // clear any current fire before applying the saved intensity
                cell.coolDown(1.0f);
                cell.ignite(state.fire[idx]);
            }
        }
    }

}
