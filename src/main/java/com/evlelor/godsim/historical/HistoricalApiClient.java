/*
 * Contract for an optional remote lookup of historical entities by id, returning raw text when a
 * result exists.
 */
package com.evlelor.godsim.historical;

import java.util.Optional;

public interface HistoricalApiClient {
    boolean enabled();

    String sourceId();

    Optional<String> fetchEntity(String entityId);
}
