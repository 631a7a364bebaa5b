/*
 * Prints timestamped log lines to standard output, with optional ANSI color, and appends the same
 * uncolored line to a daily file under AppPaths.logsDir(). info, warn and error all pass to log,
 * which drops blank messages, fills in a default scope, prints the line and then writes it to the
 * file. File writes are serialized on FILE_LOCK, which also guards the cached date and path so
 * output moves to a new file when the local date changes. The enabled and color switches are
 * volatile statics that any thread can flip.
 */
package com.evlelor.godsim.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class DevLogger {
    private static final String ANSI_RESET = "\u001B[0m";
    private static final String ANSI_DIM = "\u001B[90m";
    private static final String ANSI_CYAN = "\u001B[36m";
    private static final String ANSI_GREEN = "\u001B[32m";
    private static final String ANSI_YELLOW = "\u001B[33m";
    private static final String ANSI_RED = "\u001B[31m";
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter FILE_DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Global switch; when false, log returns before printing or touching the file.
     */
    private static volatile boolean enabled = true;
    /**
     * Set from the environment when the class loads; setColorEnabled can override it later.
     */
    private static volatile boolean colorEnabled = detectAnsiSupport();
    /**
     * Guards the file append and the currentFileDate/currentFilePath pair, which are read and
     * written only while holding it.
     */
    private static final Object FILE_LOCK = new Object();
    private static LocalDate currentFileDate;
    private static Path currentFilePath;

    private DevLogger() {
    }

    public static void setEnabled(boolean enabled) {
        DevLogger.enabled = enabled;
    }

    public static boolean enabled() {
        return enabled;
    }

    public static void setColorEnabled(boolean enabled) {
        DevLogger.colorEnabled = enabled;
    }

    public static void info(String scope, String message) {
        log("INFO", ANSI_GREEN, scope, message);
    }

    public static void warn(String scope, String message) {
        log("WARN", ANSI_YELLOW, scope, message);
    }

    public static void error(String scope, String message) {
        log("ERROR", ANSI_RED, scope, message);
    }

    private static void log(String level, String levelColor, String scope, String message) {
        // Null or blank messages are dropped rather than printed as empty lines.
        if (!enabled || message == null || message.isBlank()) {
            return;
        }
        // A null or blank scope becomes "DEV", e.g. info(null, "x") prints "[12:00:00][DEV][INFO]
        // x".
        String normalizedScope = scope == null || scope.isBlank() ? "DEV" : scope;
        String timestamp = LocalTime.now().format(TIME_FMT);
        String plainLine = "[" + timestamp + "][" + normalizedScope + "][" + level + "] " + message;
        if (colorEnabled) {
            String colored = ANSI_DIM + "[" + timestamp + "]" + ANSI_RESET
                    + ANSI_CYAN + "[" + normalizedScope + "]" + ANSI_RESET
                    + levelColor + "[" + level + "]" + ANSI_RESET
                    + " " + message;
            System.out.println(colored);
        } else {
            System.out.println(plainLine);
        }
        // The file always gets the plain line, so it holds no escape codes whatever colorEnabled
        // says.
        writeToFile(plainLine);
    }

    private static void writeToFile(String line) {
        synchronized (FILE_LOCK) {
            try {
                Path filePath = resolveFilePath();
                // Runs on every write, so a deleted logs folder is recreated; if the folder
                // exists, nothing changes.
                Files.createDirectories(filePath.getParent());
                Files.writeString(
                        filePath,
                        line + System.lineSeparator(),
                        StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND
                );
            } catch (IOException ignored) {
                // Logging should never break gameplay flow.
            }
        }
    }

    /**
     * Caller must hold FILE_LOCK. The path is rebuilt whenever today's date differs from the
     * cached one, so the first line after midnight starts a new godsim-yyyy-MM-dd.log.
     */
    private static Path resolveFilePath() {
        LocalDate today = LocalDate.now();
        if (currentFilePath == null || currentFileDate == null || !currentFileDate.equals(today)) {
            currentFileDate = today;
            currentFilePath = AppPaths.logsDir().resolve("godsim-" + FILE_DATE_FMT.format(today) + ".log");
        }
        return currentFilePath;
    }

    /**
     * NO_COLOR turns color off when it is set to any value, even an empty one; otherwise color
     * needs a non-blank TERM other than "dumb", in any case, so a console with no TERM gets plain
     * output.
     */
    private static boolean detectAnsiSupport() {
        String noColor = System.getenv("NO_COLOR");
        if (noColor != null) {
            return false;
        }
        String term = System.getenv("TERM");
        if (term != null && !term.isBlank() && !"dumb".equalsIgnoreCase(term)) {
            return true;
        }
        return false;
    }
}
