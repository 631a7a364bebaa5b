/*
 * Reads bundled text through the context class loader and keeps downloaded texts as JSON files
 * under the app's cache directory. Cache reads and writes never throw: failures are logged and
 * treated as a miss or a skipped write.
 */
package com.evlelor.godsim.historical;

import com.evlelor.godsim.util.AppPaths;
import com.evlelor.godsim.util.DevLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

/** Liest mitgelieferte Daten aus dem Klassenpfad und haelt nachgeladene Texte unter base/cache/historical. */
public final class ResourceHistoricalCacheRepository implements HistoricalCacheRepository {
    @Override
    public String loadBundledText(String resourcePath) {
        // Class loader resource names take no leading slash, so "/historical/x.json" and
        // "historical/x.json" load the same resource.
        String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        try (InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (input == null) {
                throw new IllegalStateException("Fehlende Ressource: " + path);
            }
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new IllegalStateException("Ressource nicht lesbar: " + path, ex);
        }
    }

    @Override
    public Optional<String> loadCachedText(String key) {
        Path file = cacheFile(key);
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try {
            return Optional.of(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException ex) {
            DevLogger.warn("IRL", "cache read failed / " + file + " / " + ex.getMessage());
            return Optional.empty();
        }
    }

    @Override
    public void storeCachedText(String key, String text) {
        Path file = cacheFile(key);
        try {
            Files.createDirectories(file.getParent());
            // Writing to a sibling temp file and then moving it over the target means the cache
            // file is replaced only after the whole text was written.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, text, StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            DevLogger.warn("IRL", "cache write failed / " + file + " / " + ex.getMessage());
        }
    }

    @Override
    public Path cacheRoot() {
        return AppPaths.baseDir().resolve("cache").resolve("historical");
    }

    private Path cacheFile(String key) {
        // Any character outside letters, digits, '.', '_' and '-' becomes '_', which keeps the
        // file inside the cache root. Key "wikidata-Q42" maps to "wikidata-Q42.json". Keys that
        // differ only in replaced characters share one file.
        return cacheRoot().resolve(key.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
    }
}
