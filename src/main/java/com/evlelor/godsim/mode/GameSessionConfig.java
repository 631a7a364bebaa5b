/*
 * Immutable settings for one game session: mode, display name and description, world seed and
 * size, start year, timeline scale, save loading and an optional historical scenario or imported
 * map. Three factories build the normal sandbox, a historical scenario session and a custom PNG
 * map session, each with the same fixed seed and loadLatestSave false. The constructor fills in
 * defaults for a null mode, name and description. historicalMode and customMapMode report true
 * only when the mode and its matching payload agree.
 */
package com.evlelor.godsim.mode;

import com.evlelor.godsim.historical.HistoricalScenarioDefinition;
import com.evlelor.godsim.historical.HistoricalScenarioLoader;
import com.evlelor.godsim.mapimport.ImportedMapDefinition;

public final class GameSessionConfig {
    private final GameMode mode;
    private final String sessionName;
    private final String sessionDescription;
    private final long worldSeed;
    private final int worldWidth;
    private final int worldHeight;
    private final int startYear;
    private final float timelineScale;
    private final boolean loadLatestSave;
    private final HistoricalScenarioDefinition historicalScenario;
    private final ImportedMapDefinition importedMap;

    public GameSessionConfig(
            GameMode mode,
            String sessionName,
            String sessionDescription,
            long worldSeed,
            int worldWidth,
            int worldHeight,
            int startYear,
            float timelineScale,
            boolean loadLatestSave,
            HistoricalScenarioDefinition historicalScenario,
            ImportedMapDefinition importedMap) {
        // A null mode becomes NORMAL before the name and description defaults are taken from it,
        // so this assignment must come first.
        this.mode = mode != null ? mode : GameMode.NORMAL;
        this.sessionName = sessionName != null ? sessionName : this.mode.label();
        this.sessionDescription = sessionDescription != null ? sessionDescription : this.mode.description();
        this.worldSeed = worldSeed;
        this.worldWidth = worldWidth;
        this.worldHeight = worldHeight;
        this.startYear = startYear;
        // The timeline scale is clamped to at least 0.5: passing 0.25 stores 0.5, while 2.0 is
        // kept.
        this.timelineScale = Math.max(0.5f, timelineScale);
        this.loadLatestSave = loadLatestSave;
        this.historicalScenario = historicalScenario;
        this.importedMap = importedMap;
    }

    public static GameSessionConfig normalDefault() {
        return new GameSessionConfig(GameMode.NORMAL, "Normal Sandbox", GameMode.NORMAL.description(), 122734512L, 192, 128, 1, 1.0f, false, null, null);
    }

    public static GameSessionConfig historical(HistoricalScenarioDefinition scenario) {
        // A null scenario is replaced by the loader's default scenario, and the world size comes
        // from the scenario's earth map instead of the sandbox's 192x128.
        HistoricalScenarioDefinition safeScenario = scenario != null ? scenario : new HistoricalScenarioLoader().defaultScenario();
        return new GameSessionConfig(
                GameMode.IRL,
                safeScenario.title(),
                safeScenario.description(),
                122734512L,
                safeScenario.earthMap().width(),
                safeScenario.earthMap().height(),
                safeScenario.startYear(),
                safeScenario.timelineScale(),
                false,
                safeScenario,
                null
        );
    }

    public static GameSessionConfig customMap(ImportedMapDefinition importedMap) {
        // Unlike historical, a missing map is an error, since the world size and session name are
        // read from it.
        if (importedMap == null) {
            throw new IllegalArgumentException("custom map definition is required");
        }
        return new GameSessionConfig(
                GameMode.CUSTOM_MAP,
                "Custom Map: " + importedMap.displayName(),
                "Benutzerdefinierte PNG-Karte / " + importedMap.width() + "x" + importedMap.height(),
                122734512L,
                importedMap.width(),
                importedMap.height(),
                1,
                1.0f,
                false,
                null,
                importedMap
        );
    }

    public GameMode mode() {
        return mode;
    }

    public String sessionName() {
        return sessionName;
    }

    public String sessionDescription() {
        return sessionDescription;
    }

    public long worldSeed() {
        return worldSeed;
    }

    public int worldWidth() {
        return worldWidth;
    }

    public int worldHeight() {
        return worldHeight;
    }

    public int startYear() {
        return startYear;
    }

    public float timelineScale() {
        return timelineScale;
    }

    public boolean loadLatestSave() {
        return loadLatestSave;
    }

    public HistoricalScenarioDefinition historicalScenario() {
        return historicalScenario;
    }

    public ImportedMapDefinition importedMap() {
        return importedMap;
    }

    /**
     * Requires the scenario as well as the mode, so a config built directly with IRL and a null
     * scenario is not treated as historical.
     */
    public boolean historicalMode() {
        return mode == GameMode.IRL && historicalScenario != null;
    }

    /**
     * Likewise needs the imported map, so CUSTOM_MAP without one returns false.
     */
    public boolean customMapMode() {
        return mode == GameMode.CUSTOM_MAP && importedMap != null;
    }
}
