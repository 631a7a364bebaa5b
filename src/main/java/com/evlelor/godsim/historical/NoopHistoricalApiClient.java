/*
 * HistoricalApiClient that is never enabled, reports source id "none" and returns an empty result
 * for every entity request.
 */
package com.evlelor.godsim.historical;

import java.util.Optional;

public final class NoopHistoricalApiClient implements HistoricalApiClient {
    @Override
    public boolean enabled() {
        return false;
    }

    @Override
    public String sourceId() {
        return "none";
    }

    @Override
    public Optional<String> fetchEntity(String entityId) {
        return Optional.empty();
    }
}
