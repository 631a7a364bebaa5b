/*
 * Contract for reading bundled resource text and for reading and writing a text cache addressed by
 * key under a file-system root.
 */
package com.evlelor.godsim.historical;

import java.nio.file.Path;
import java.util.Optional;

public interface HistoricalCacheRepository {
    String loadBundledText(String resourcePath);

    Optional<String> loadCachedText(String key);

    void storeCachedText(String key, String text);

    Path cacheRoot();
}
