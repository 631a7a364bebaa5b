/*
 * Holds one parsed historical scenario: its metadata, earth map, cultures, religions, states,
 * cities and territory rows. The constructor indexes cultures, religions and states by id. It also
 * maps each state's one-character key to its id, which territoryOwnerAt uses to turn a
 * territory-row character into an owning state. Lists are copied on construction and handed out
 * only as unmodifiable views, so callers cannot change the scenario through them.
 */
package com.evlelor.godsim.historical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HistoricalScenarioDefinition {
    private final String id;
    private final String title;
    private final String description;
    private final int startYear;
    private final float timelineScale;
    private final EarthMapDefinition earthMap;
    /**
     * Insertion-ordered maps keep definitions in input order. If an id repeats, the later
     * definition replaces the earlier value, while the entry keeps its first position.
     */
    private final Map<String, HistoricalCultureDefinition> culturesById = new LinkedHashMap<>();
    private final Map<String, HistoricalReligionDefinition> religionsById = new LinkedHashMap<>();
    private final Map<String, HistoricalStateDefinition> statesById = new LinkedHashMap<>();
    /**
     * There is no entry for '.' (the loader rejects it as a state key) or for any character that
     * is not a state key, so such territory cells resolve to null.
     */
    private final Map<Character, String> stateIdsByKey = new HashMap<>();
    private final List<HistoricalStateDefinition> states;
    private final List<HistoricalCityDefinition> cities;
    private final List<String> territoryRows;

    public HistoricalScenarioDefinition(
            String id,
            String title,
            String description,
            int startYear,
            float timelineScale,
            EarthMapDefinition earthMap,
            List<HistoricalCultureDefinition> cultures,
            List<HistoricalReligionDefinition> religions,
            List<HistoricalStateDefinition> states,
            List<HistoricalCityDefinition> cities,
            List<String> territoryRows
    ) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.startYear = startYear;
        this.timelineScale = timelineScale;
        this.earthMap = earthMap;
        for (HistoricalCultureDefinition culture : cultures) {
            culturesById.put(culture.id(), culture);
        }
        for (HistoricalReligionDefinition religion : religions) {
            religionsById.put(religion.id(), religion);
        }
        for (HistoricalStateDefinition state : states) {
            statesById.put(state.id(), state);
            stateIdsByKey.put(state.key(), state.id());
        }
        // Copies the inputs so later changes to the caller's lists do not reach the scenario. The
        // lookup maps above are filled from the same inputs, so maps and lists agree.
        this.states = new ArrayList<>(states);
        this.cities = new ArrayList<>(cities);
        this.territoryRows = new ArrayList<>(territoryRows);
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public String description() {
        return description;
    }

    /** Astronomisches Jahr: 0 ist 1 v. Chr., -499 ist 500 v. Chr. */
    public int startYear() {
        return startYear;
    }

    public float timelineScale() {
        return timelineScale;
    }

    public EarthMapDefinition earthMap() {
        return earthMap;
    }

    /**
     * The view is read-only but backed by the internal copy, which nothing changes after
     * construction.
     */
    public List<HistoricalStateDefinition> states() {
        return Collections.unmodifiableList(states);
    }

    public List<HistoricalCityDefinition> cities() {
        return Collections.unmodifiableList(cities);
    }

    /** Herrschaftsraeume in Bildzeilen (Norden oben), je Zeichen der Schluessel eines Staates oder '.'. */
    public List<String> territoryRows() {
        return Collections.unmodifiableList(territoryRows);
    }

    /**
     * A null id returns null without a lookup, as does an id with no definition.
     */
    public HistoricalCultureDefinition cultureById(String cultureId) {
        return cultureId == null ? null : culturesById.get(cultureId);
    }

    public HistoricalReligionDefinition religionById(String religionId) {
        return religionId == null ? null : religionsById.get(religionId);
    }

    public HistoricalStateDefinition stateById(String stateId) {
        return stateId == null ? null : statesById.get(stateId);
    }

    /** Liefert die Staats-Id, der das Feld in der Bildzeile gehoert, oder null. */
    public String territoryOwnerAt(int x, int imageRow) {
        // Row and column are checked separately because each row keeps its own length. For
        // example, row "..AB" with x = 2 yields the id of the state keyed 'A'. x = 4, x = 1 (a
        // '.') or a negative row yield null.
        if (imageRow < 0 || imageRow >= territoryRows.size()) {
            return null;
        }
        String row = territoryRows.get(imageRow);
        if (x < 0 || x >= row.length()) {
            return null;
        }
        return stateIdsByKey.get(row.charAt(x));
    }
}
