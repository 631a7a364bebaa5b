/*
 * Facade that wires a cache repository, an API client and a HistoricalScenarioLoader together, and
 * exposes scenarios, a fixed list of data-source descriptions and a summary string. The
 * constructors chain: the no-argument form uses a ResourceHistoricalCacheRepository, and the
 * one-argument form adds a WikidataHistoricalApiClient built over that same repository. The
 * three-argument form swaps a null client for a NoopHistoricalApiClient. The loader receives this
 * resolved client, so it and apiClient() share one instance.
 */
package com.evlelor.godsim.historical;

import java.util.List;

public final class HistoricalDataProvider {
    private final HistoricalCacheRepository cacheRepository;
    private final HistoricalApiClient apiClient;
    private final HistoricalScenarioLoader scenarioLoader;
    private final List<HistoricalDataSource> sources;

    public HistoricalDataProvider() {
        this(new ResourceHistoricalCacheRepository());
    }

    public HistoricalDataProvider(HistoricalCacheRepository cacheRepository) {
        this(cacheRepository, new WikidataHistoricalApiClient(cacheRepository));
    }

    public HistoricalDataProvider(HistoricalCacheRepository cacheRepository, HistoricalApiClient apiClient) {
        this.cacheRepository = cacheRepository;
        // Swapping null out here lets sourceSummary call enabled() without a null check.
        this.apiClient = apiClient != null ? apiClient : new NoopHistoricalApiClient();
        this.scenarioLoader = new HistoricalScenarioLoader(cacheRepository, this.apiClient);
        // List.of yields an unmodifiable list, so sources() can hand it out directly; only the
        // last entry sets liveApi to true.
        this.sources = List.of(
                new HistoricalDataSource("natural-earth", "Natural Earth", "Geobasis fuer Erdkarte, Kuesten, Grossraeume", "https://www.naturalearthdata.com/", false),
                new HistoricalDataSource("pleiades", "Pleiades", "Antike Orte und Place-Referenzen", "https://pleiades.stoa.org/", false),
                new HistoricalDataSource("whg", "World Historical Gazetteer", "Historische Regionen und Gazetteer-Links", "https://whgazetteer.org/", false),
                new HistoricalDataSource("wikidata", "Wikidata", "Optionale strukturierte Nachrecherche und Cache-Anreicherung", "https://www.wikidata.org/", true)
        );
    }

    public HistoricalScenarioDefinition defaultScenario() {
        return scenarioLoader.defaultScenario();
    }

    public List<HistoricalScenarioDefinition> scenarios() {
        return scenarioLoader.scenarios();
    }

    public List<HistoricalDataSource> sources() {
        return sources;
    }

    public HistoricalCacheRepository cacheRepository() {
        return cacheRepository;
    }

    public HistoricalApiClient apiClient() {
        return apiClient;
    }

    public String sourceSummary() {
        // The suffix depends on apiClient.enabled() at call time, not at construction.
        return "Natural Earth + Pleiades + WHG" + (apiClient.enabled() ? " + Wikidata Cache" : " (lokal gecacht)");
    }
}
