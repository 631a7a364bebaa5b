/*
 * Fetches entity JSON by id and never throws to the caller. fetchEntity rejects malformed ids and
 * returns cached text when present. Otherwise, when enabled, it sends one GET with a ten-second
 * timeout; a 200 body is stored in the cache and returned. Every failure logs and yields an empty
 * result.
 */
package com.evlelor.godsim.historical;

import com.evlelor.godsim.util.DevLogger;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Holt Wikidata-Eintraege (Q..., P..., L...) zuerst aus dem Cache, sonst vom Entity-Endpunkt, und legt sie im Cache ab.
 * Online nur mit -Dgodsim.wikidata.enabled=true; die Adresse setzt -Dgodsim.wikidataBaseUrl.
 */
public final class WikidataHistoricalApiClient implements HistoricalApiClient {
    private static final String DEFAULT_BASE_URL = "https://www.wikidata.org/wiki/Special:EntityData/";
    /**
     * Matches a letter Q, P or L followed by digits without a leading zero: "Q42" passes, while
     * "Q042" and "q42" do not.
     */
    private static final Pattern ENTITY_ID = Pattern.compile("[QPL][1-9][0-9]*");
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private final HistoricalCacheRepository cacheRepository;
    private final boolean enabled;
    private final String baseUrl;
    private HttpClient httpClient;

    public WikidataHistoricalApiClient(HistoricalCacheRepository cacheRepository) {
        this.cacheRepository = cacheRepository;
        // Both system properties are read once at construction. The base address is trimmed and
        // given a trailing slash so an entity id can be appended directly.
        this.enabled = Boolean.getBoolean("godsim.wikidata.enabled");
        String configured = System.getProperty("godsim.wikidataBaseUrl", DEFAULT_BASE_URL).trim();
        this.baseUrl = configured.endsWith("/") ? configured : configured + "/";
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public String sourceId() {
        return "wikidata";
    }

    @Override
    public Optional<String> fetchEntity(String entityId) {
        if (entityId == null || !ENTITY_ID.matcher(entityId).matches()) {
            return Optional.empty();
        }
        String cacheKey = sourceId() + "-" + entityId;
        Optional<String> cached = cacheRepository.loadCachedText(cacheKey);
        // The cache is consulted even when disabled, so entries downloaded earlier still serve
        // offline. A disabled client with no cache hit returns that empty result.
        if (cached.isPresent() || !enabled) {
            return cached;
        }
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + entityId + ".json"))
                    .timeout(TIMEOUT)
                    .header("Accept", "application/json")
                    .header("User-Agent", "EvleLor-GodSimulator/0.1")
                    .GET()
                    .build();
            HttpResponse<String> response = httpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                DevLogger.warn("IRL", "wikidata fetch failed / " + entityId + " / HTTP " + response.statusCode());
                return Optional.empty();
            }
            cacheRepository.storeCachedText(cacheKey, response.body());
            return Optional.of(response.body());
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that catching the exception cleared, so callers further
            // up can still see the interruption.
            Thread.currentThread().interrupt();
            return Optional.empty();
        } catch (Exception ex) {
            DevLogger.warn("IRL", "wikidata fetch failed / " + entityId + " / " + ex.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Created lazily under a lock so concurrent first requests share one client; cache-only or
     * disabled use never builds one.
     */
    private synchronized HttpClient httpClient() {
        if (httpClient == null) {
            httpClient = HttpClient.newBuilder()
                    .connectTimeout(TIMEOUT)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
        }
        return httpClient;
    }
}
