/*
 * Immutable description of one data source: its id, label, role text, address and whether it is
 * queried live.
 */
package com.evlelor.godsim.historical;

public record HistoricalDataSource(String id, String label, String role, String url, boolean liveApi) {
}
