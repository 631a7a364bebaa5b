/*
 * Loads each bundled scenario JSON once, on the first call to scenarios() or defaultScenario(),
 * and keeps the resulting immutable list. Text comes through the cache repository and is parsed
 * with libGDX's JsonReader. It is then validated into definitions in a fixed order: metadata,
 * earth map, cultures, religions, states, cities, territory rows, since later parts look up
 * earlier ones. Any runtime failure is rethrown as an IllegalStateException naming the resource.
 * The API client only contributes its source id to the log line.
 */
package com.evlelor.godsim.historical;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.evlelor.godsim.util.DevLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Laedt die mitgelieferten Szenarien (JSON im Klassenpfad unter historical/) und haelt sie nach dem ersten Laden vor.
 * Staedte stehen per latitude/longitude oder per x und y (y als Bildzeile, Norden oben) auf der Erdkarte.
 */
public final class HistoricalScenarioLoader {
    /**
     * The first entry becomes the default scenario, so reordering this list changes what
     * defaultScenario() returns.
     */
    private static final List<String> SCENARIO_RESOURCES = List.of("historical/scenario-500bc.json");

    private final HistoricalCacheRepository cacheRepository;
    private final HistoricalApiClient apiClient;
    private List<HistoricalScenarioDefinition> scenarios;

    public HistoricalScenarioLoader() {
        // The no-argument form reads classpath resources and uses an API client that is never
        // enabled.
        this(new ResourceHistoricalCacheRepository(), new NoopHistoricalApiClient());
    }

    public HistoricalScenarioLoader(HistoricalCacheRepository cacheRepository, HistoricalApiClient apiClient) {
        this.cacheRepository = cacheRepository;
        // A null client is replaced by the disabled one, so sourceId() can be logged without a
        // check. The cache repository gets no fallback and is dereferenced on every load.
        this.apiClient = apiClient != null ? apiClient : new NoopHistoricalApiClient();
    }

    public HistoricalScenarioDefinition defaultScenario() {
        return scenarios().get(0);
    }

    /**
     * Synchronized so concurrent first calls load only once. If a resource fails, the exception
     * propagates, the field stays null, and the next call tries again.
     */
    public synchronized List<HistoricalScenarioDefinition> scenarios() {
        if (scenarios == null) {
            List<HistoricalScenarioDefinition> loaded = new ArrayList<>();
            for (String resource : SCENARIO_RESOURCES) {
                loaded.add(load(resource));
            }
            scenarios = List.copyOf(loaded);
        }
        return scenarios;
    }

    private HistoricalScenarioDefinition load(String resource) {
        DevLogger.info("IRL", "scenario loading started / " + resource + " / source=" + apiClient.sourceId());
        HistoricalScenarioDefinition scenario;
        try {
            JsonValue root = new JsonReader().parse(cacheRepository.loadBundledText(resource));
            // An empty or non-object document is rejected here so parseScenario can assume an
            // object root.
            if (root == null || !root.isObject()) {
                throw new IllegalArgumentException("kein JSON-Objekt");
            }
            scenario = parseScenario(root);
        } catch (RuntimeException ex) {
            // Falls back to the exception's class name when the message is null or blank, so the
            // wrapped error always names a cause.
            String detail = ex.getMessage() == null || ex.getMessage().isBlank() ? ex.getClass().getSimpleName() : ex.getMessage();
            throw new IllegalStateException("Szenariodatei " + resource + " ist beschaedigt: " + detail, ex);
        }
        DevLogger.info("IRL", "scenario loading finished / id=" + scenario.id() + " / states=" + scenario.states().size()
                + " / cities=" + scenario.cities().size());
        return scenario;
    }

    private HistoricalScenarioDefinition parseScenario(JsonValue root) {
        String id = requireString(root, "id");
        String title = requireString(root, "title");
        String description = root.getString("description", "");
        int startYear = require(root, "startYear").asInt();
        float timelineScale = root.getFloat("timelineScale", 1f);
        // Written as a negated comparison so that NaN fails along with zero and negative values; a
        // missing field defaults to 1.
        if (!(timelineScale > 0f)) {
            throw new IllegalArgumentException("timelineScale muss groesser als 0 sein");
        }
        // The earth map is loaded before anything else because cities are projected onto it and
        // territory rows are checked against its size.
        EarthMapDefinition earthMap = new EarthMapLoader().load(requireString(root, "earthMap"));

        List<HistoricalCultureDefinition> cultures = new ArrayList<>();
        for (JsonValue node : array(root, "cultures")) {
            // Each culture and religion needs an id, a one-character key, a label and a valid
            // color; one malformed entry aborts the whole load.
            cultures.add(new HistoricalCultureDefinition(requireString(node, "id"), requireKey(node), requireString(node, "label"), requireColor(node)));
        }
        List<HistoricalReligionDefinition> religions = new ArrayList<>();
        for (JsonValue node : array(root, "religions")) {
            religions.add(new HistoricalReligionDefinition(requireString(node, "id"), requireKey(node), requireString(node, "label"), requireColor(node)));
        }

        List<HistoricalStateDefinition> states = new ArrayList<>();
        Map<String, HistoricalStateDefinition> statesById = new HashMap<>();
        Set<Character> keys = new HashSet<>();
        for (JsonValue node : array(root, "states")) {
            String stateId = requireString(node, "id");
            char key = requireKey(node);
            // '.' is reserved for unowned territory cells, and keys and ids must be unique because
            // territory lookup maps a key back to exactly one state. Set.add returns false for a
            // key seen before, which catches duplicates.
            if (key == '.' || !keys.add(key) || statesById.containsKey(stateId)) {
                throw new IllegalArgumentException("Staat '" + stateId + "' hat keine eindeutige Id oder keinen eindeutigen Schluessel");
            }
            String cultureId = requireString(node, "cultureId");
            // The culture label seeds the name set. When cultureId matches no listed culture, the
            // raw id serves as the label and parsing continues.
            String cultureLabel = cultures.stream().filter(c -> c.id().equals(cultureId)).map(HistoricalCultureDefinition::label).findFirst().orElse(cultureId);
            // A missing nameSet gives null here, and strings() then returns empty name lists
            // instead of failing.
            JsonValue nameSet = node.get("nameSet");
            HistoricalStateDefinition state = new HistoricalStateDefinition(
                    stateId,
                    requireString(node, "name"),
                    key,
                    requireColor(node),
                    cultureId,
                    requireString(node, "religionId"),
                    node.getString("leaderTitle", "Herrscher"),
                    new HistoricalNameSet(cultureLabel, strings(nameSet, "cityNames"), strings(nameSet, "personalNames"))
            );
            states.add(state);
            statesById.put(stateId, state);
        }
        if (states.isEmpty()) {
            throw new IllegalArgumentException("keine Staaten");
        }

        List<HistoricalCityDefinition> cities = new ArrayList<>();
        // Cities are parsed only after all states, so a city can reference any state regardless of
        // its position in the input.
        for (JsonValue node : array(root, "cities")) {
            cities.add(parseCity(node, statesById, earthMap));
        }

        List<String> territoryRows = strings(root, "territoryRows");
        // Territory rows are optional. When present they must form a grid exactly the size of the
        // earth map: a map 360 wide and 180 high needs 180 rows of 360 characters each.
        if (!territoryRows.isEmpty()) {
            if (territoryRows.size() != earthMap.height()) {
                throw new IllegalArgumentException("territoryRows hat " + territoryRows.size() + " Zeilen statt " + earthMap.height());
            }
            for (int row = 0; row < territoryRows.size(); row++) {
                if (territoryRows.get(row).length() != earthMap.width()) {
                    throw new IllegalArgumentException("territoryRows Zeile " + row + " ist nicht " + earthMap.width() + " Zeichen breit");
                }
            }
        }
        return new HistoricalScenarioDefinition(id, title, description, startYear, timelineScale, earthMap,
                cultures, religions, states, cities, territoryRows);
    }

    /**
     * Resolves the owning state, the type and the tile position. Culture and religion default to
     * the state's values. Population defaults to 6 with a floor of 1, importance defaults to 1,
     * and region defaults to an empty string.
     */
    private HistoricalCityDefinition parseCity(JsonValue node, Map<String, HistoricalStateDefinition> statesById, EarthMapDefinition earthMap) {
        String cityId = requireString(node, "id");
        HistoricalStateDefinition state = statesById.get(requireString(node, "stateId"));
        if (state == null) {
            throw new IllegalArgumentException("Stadt '" + cityId + "' gehoert zu keinem bekannten Staat");
        }
        HistoricalCityType type;
        try {
            // Uses an enum lookup by exact constant name, so a lowercase or misspelled type fails.
            // The exception is replaced by one that names the city.
            type = HistoricalCityType.valueOf(node.getString("type", "CITY"));
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Stadt '" + cityId + "' hat einen unbekannten Typ");
        }
        Float latitude = null;
        Float longitude = null;
        int tileX;
        int tileY;
        // Latitude and longitude win when both pairs are present; both then stay null for cities
        // placed by x and y. In that case y is read as an image row and converted to a world row.
        if (node.has("latitude") && node.has("longitude")) {
            latitude = node.getFloat("latitude");
            longitude = node.getFloat("longitude");
            tileX = earthMap.projectLongitude(longitude);
            tileY = earthMap.projectLatitude(latitude);
        } else if (node.has("x") && node.has("y")) {
            tileX = node.getInt("x");
            tileY = earthMap.imageRowToWorldY(node.getInt("y"));
        } else {
            throw new IllegalArgumentException("Stadt '" + cityId + "' hat keine Lage (latitude/longitude oder x/y)");
        }
        return new HistoricalCityDefinition(
                cityId,
                requireString(node, "name"),
                type,
                state.id(),
                node.getString("cultureId", state.cultureId()),
                node.getString("religionId", state.religionId()),
                node.getString("regionId", ""),
                tileX,
                tileY,
                Math.max(1, node.getInt("population", 6)),
                node.getInt("importance", 1),
                latitude,
                longitude
        );
    }

    /**
     * Treats an absent field, an explicit JSON null and a null node alike as missing.
     */
    private static JsonValue require(JsonValue node, String name) {
        JsonValue value = node == null ? null : node.get(name);
        if (value == null || value.isNull()) {
            throw new IllegalArgumentException("Feld '" + name + "' fehlt");
        }
        return value;
    }

    private static String requireString(JsonValue node, String name) {
        String value = require(node, name).asString();
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("Feld '" + name + "' ist leer");
        }
        return value;
    }

    private static char requireKey(JsonValue node) {
        String key = requireString(node, "key");
        if (key.length() != 1) {
            throw new IllegalArgumentException("Schluessel '" + key + "' ist kein einzelnes Zeichen");
        }
        return key.charAt(0);
    }

    /**
     * Accepts an optional '#' followed by 6 or 8 hex digits. Color.valueOf reads an eighth-digit
     * pair as alpha and treats six digits as opaque, so "#FF8000" and "FF8000FF" give the same
     * color.
     */
    private static Color requireColor(JsonValue node) {
        String hex = requireString(node, "color");
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        if ((digits.length() != 6 && digits.length() != 8) || !digits.matches("[0-9A-Fa-f]+")) {
            throw new IllegalArgumentException("Farbe '" + hex + "' ist kein RRGGBB-Wert");
        }
        return Color.valueOf(digits);
    }

    /**
     * A missing or null array gives an empty list, so optional sections may be left out, but a
     * non-array value is an error. Elements are collected by walking libGDX's linked child list.
     */
    private static List<JsonValue> array(JsonValue node, String name) {
        List<JsonValue> values = new ArrayList<>();
        JsonValue array = node.get(name);
        if (array == null || array.isNull()) {
            return values;
        }
        if (!array.isArray()) {
            throw new IllegalArgumentException("Feld '" + name + "' ist keine Liste");
        }
        for (JsonValue child = array.child; child != null; child = child.next) {
            values.add(child);
        }
        return values;
    }

    /**
     * A null node, as from a missing nameSet, also yields an empty list; each element is taken
     * with asString.
     */
    private static List<String> strings(JsonValue node, String name) {
        List<String> values = new ArrayList<>();
        if (node == null) {
            return values;
        }
        for (JsonValue child : array(node, name)) {
            values.add(child.asString());
        }
        return values;
    }
}
