/*
 * Resolves and caches the root folder that holds saves, client settings and logs, and builds each
 * of those paths from it. The root is computed on first use under a lock and then reused by every
 * accessor. Sources are tried in a fixed order: a system property, an environment variable, two
 * launcher properties, the folder holding the code jar, and finally the working directory. Paths
 * are made absolute and normalized, and nothing is created on disk here.
 */
package com.evlelor.godsim.util;

import com.evlelor.godsim.GodSimulatorGame;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AppPaths {
    /**
     * Volatile so that the unlocked fast path in baseDir sees a fully assigned path that another
     * thread published.
     */
    private static volatile Path cachedBaseDir;

    private AppPaths() {
    }

    /**
     * Double-checked locking: the field is copied once without a lock, and only a null value leads
     * into the class lock, where it is checked again so resolveBaseDir runs once; resolveBaseDir
     * never returns null, so the cache stays set.
     */
    public static Path baseDir() {
        Path local = cachedBaseDir;
        if (local != null) {
            return local;
        }
        synchronized (AppPaths.class) {
            if (cachedBaseDir != null) {
                return cachedBaseDir;
            }
            cachedBaseDir = resolveBaseDir();
            return cachedBaseDir;
        }
    }

    public static Path savesDir() {
        return baseDir().resolve("saves");
    }

    public static Path clientDir() {
        return baseDir().resolve("client");
    }

    public static Path logsDir() {
        return baseDir().resolve("logs");
    }

    public static Path settingsFile() {
        return clientDir().resolve("settings.opt");
    }

    /**
     * The first non-blank source wins; a blank value falls through, e.g. -Dgodsim.baseDir=" "
     * moves on to GODSIM_BASE_DIR.
     */
    private static Path resolveBaseDir() {
        String fromProperty = System.getProperty("godsim.baseDir");
        if (fromProperty != null && !fromProperty.isBlank()) {
            return normalize(Paths.get(fromProperty));
        }

        String fromEnv = System.getenv("GODSIM_BASE_DIR");
        if (fromEnv != null && !fromEnv.isBlank()) {
            return normalize(Paths.get(fromEnv));
        }

        String launch4jDir = System.getProperty("launch4j.exedir");
        if (launch4jDir != null && !launch4jDir.isBlank()) {
            return normalize(Paths.get(launch4jDir));
        }

        String install4jDir = System.getProperty("install4j.launcherDir");
        if (install4jDir != null && !install4jDir.isBlank()) {
            return normalize(Paths.get(install4jDir));
        }

        // Applies only when the class was loaded from a regular file such as a jar; a run from a
        // classes folder falls through to user.dir.
        Path fromCodeSource = codeSourceDir();
        if (fromCodeSource != null) {
            return fromCodeSource;
        }

        return normalize(Paths.get(System.getProperty("user.dir", ".")));
    }

    /**
     * Returns the folder that contains the jar, or null on any failure; a null code source or a
     * URI that is not a file ends up in the catch.
     */
    private static Path codeSourceDir() {
        try {
            URI uri = GodSimulatorGame.class.getProtectionDomain()
                    .getCodeSource()
                    .getLocation()
                    .toURI();
            Path path = normalize(Paths.get(uri));
            if (!Files.isRegularFile(path)) {
                return null;
            }
            Path parent = path.getParent();
            if (parent == null) {
                return null;
            }
            return parent;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Path normalize(Path path) {
        return path.toAbsolutePath().normalize();
    }
}
