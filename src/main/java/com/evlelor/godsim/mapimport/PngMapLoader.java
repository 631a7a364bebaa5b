/*
 * Imports a PNG as a terrain map: load first runs the header check of PngMapValidator, then
 * decodes the image and turns each pixel into one terrain character through the configured color
 * rules. It then rejects maps with too many unmatched pixels or too little land. Rows are built
 * top to bottom, one string per image row, so row y holds exactly width characters. Every outcome,
 * thrown exceptions included, comes back as a PngMapValidationResult rather than an exception, and
 * each step is logged through DevLogger.
 */
package com.evlelor.godsim.mapimport;

import com.evlelor.godsim.util.DevLogger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public final class PngMapLoader {
    /**
     * Color rules, tolerance and all size and count limits, used by both the header check and the
     * pixel mapping, come from this one config.
     */
    private final PngMapConfig config;
    private final PngMapValidator validator;

    public PngMapLoader() {
        this(PngMapConfig.defaultConfig());
    }

    public PngMapLoader(PngMapConfig config) {
        this.config = config;
        this.validator = new PngMapValidator();
    }

    public PngMapConfig config() {
        return config;
    }

    /**
     * When the header check fails, the validator's message is returned without opening the image,
     * so decoding only runs on files that passed the extension, signature and size limits.
     */
    public PngMapValidationResult load(Path path) {
        DevLogger.info("PNG", "Import gestartet / path=" + path);
        PngMapValidator.HeaderValidationResult header = validator.validate(path, config);
        if (!header.success()) {
            DevLogger.warn("PNG", "Header-Validierung fehlgeschlagen / " + header.message());
            return PngMapValidationResult.failure(header.message());
        }
        DevLogger.info("PNG", "Header validiert / size=" + header.width() + "x" + header.height() + " / fileBytes=" + header.fileSizeBytes());
        try {
            DevLogger.info("PNG", "PNG decoding started");
            BufferedImage image = decodeImage(path);
            if (image == null) {
                DevLogger.warn("PNG", "PNG decoding returned null image");
                return PngMapValidationResult.failure("PNG konnte nicht decodiert werden.");
            }

            // The decoded size must equal the header's width and height, because the size limits
            // were checked against the header values only.
            if (image.getWidth() != header.width() || image.getHeight() != header.height()) {
                DevLogger.warn("PNG", "Header-/Bild-Groesse unterscheidet sich / header=" + header.width() + "x" + header.height() + " / image=" + image.getWidth() + "x" + image.getHeight());
                return PngMapValidationResult.failure("PNG-Header und Bilddaten stimmen nicht ueberein.");
            }

            List<String> rows = new ArrayList<>();
            List<String> warnings = new ArrayList<>();
            List<String> unknownColors = new ArrayList<>();
            Set<Integer> unknownUnique = new LinkedHashSet<>();
            int unknownPixels = 0;
            int landPixels = 0;
            int knownPixels = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < image.getWidth(); x++) {
                    // Alpha is masked off, so a transparent pixel is matched by its RGB alone, in
                    // the same 24-bit form that colorDistance compares against the rule colors.
                    int rgb = image.getRGB(x, y) & 0xFFFFFF;
                    char mapped = mapColor(rgb);
                    if (mapped == '?') {
                        unknownPixels++;
                        unknownUnique.add(rgb);
                        // Only the first maxUnknownColors pixel positions are kept for the warning
                        // text, while unknownPixels and unknownUnique still count every unmatched
                        // pixel.
                        if (unknownColors.size() < config.maxUnknownColors()) {
                            unknownColors.add(String.format("#%06X @ (%d,%d)", rgb, x, y));
                        }
                        // Unmatched colors fall back to grass
                        mapped = 'g';
                    } else {
                        knownPixels++;
                    }
                    // This check runs after the grass fallback, so unmatched pixels also add to
                    // landPixels.
                    if (mapped != '~' && mapped != ',') {
                        landPixels++;
                    }
                    row.append(mapped);
                }
                rows.add(row.toString());
            }
            DevLogger.info("PNG", "image dimensions / " + image.getWidth() + "x" + image.getHeight());
            DevLogger.info("PNG", "color analysis result / knownPixels=" + knownPixels + " / unknownPixels=" + unknownPixels + " / uniqueUnknown=" + unknownUnique.size() + " / landPixels=" + landPixels);

            if (unknownPixels > config.maxUnknownPixels()) {
                String message = "Zu viele unbekannte Farben in der PNG (" + unknownPixels + "). Bitte Farben an die Legende anpassen.";
                DevLogger.warn("PNG", message);
                return PngMapValidationResult.failure(message);
            }

            // Land must reach one fortieth of all pixels but never fewer than 32: a 192x128 map
            // needs 24576 / 40 = 614, a 64x64 map needs 102, and a 30x30 map would need 22, so the
            // floor of 32 applies.
            if (landPixels < Math.max(32, (image.getWidth() * image.getHeight()) / 40)) {
                String message = "PNG-Karte enthaelt zu wenig begehbares Land fuer eine stabile Welt.";
                DevLogger.warn("PNG", message);
                return PngMapValidationResult.failure(message);
            }

            if (Files.size(path) > config.maxFileBytes()) {
                String message = "PNG-Datei ueberschreitet die erlaubte Maximalgroesse.";
                DevLogger.warn("PNG", message);
                return PngMapValidationResult.failure(message);
            }

            // A map with unmatched pixels still succeeds once it stays under maxUnknownPixels, and
            // they are reported only as this single warning listing the sampled colors.
            if (!unknownColors.isEmpty()) {
                warnings.add("Unbekannte Farben auf Gras gemappt (" + unknownPixels + " Pixel): " + String.join(", ", unknownColors));
            }

            // The path is stored absolute and normalized, so the same file yields the same string
            // whatever the working directory.
            ImportedMapDefinition definition = new ImportedMapDefinition(
                    path.toAbsolutePath().normalize().toString(),
                    path.getFileName().toString(),
                    image.getWidth(),
                    image.getHeight(),
                    rows
            );
            DevLogger.info("PNG", "mapping success / world=" + definition.width() + "x" + definition.height() + " / warnings=" + warnings.size());
            return PngMapValidationResult.success(definition, warnings);
        } catch (Throwable ex) {
            DevLogger.error("PNG", "Import fehlgeschlagen / " + stackTrace(ex));
            return PngMapValidationResult.failure("PNG konnte nicht gelesen oder umgewandelt werden: " + safeMessage(ex));
        }
    }

    private BufferedImage decodeImage(Path path) throws IOException {
        try (InputStream inputStream = Files.newInputStream(path)) {
            // setUseCache(false) is a JVM-wide ImageIO setting that makes ImageIO buffer streams
            // in memory instead of in a temporary file; ImageIO.read returns null when no
            // registered reader accepts the data, which load reports separately.
            ImageIO.setUseCache(false);
            return ImageIO.read(inputStream);
        }
    }

    // Nearest color rule wins if it lies within the configured per-channel tolerance
    private char mapColor(int rgb) {
        // Distances are squared, so the limit is tolerance squared times three: with tolerance 10,
        // a pixel 10 off in every channel gives 300 and matches, while one 18 off in a single
        // channel gives 324 and does not. Ties keep the earlier rule because the comparison is
        // strict, and with no rules bestToken stays '?' either way.
        char bestToken = '?';
        int bestDistance = Integer.MAX_VALUE;
        for (PngMapColorRule rule : config.colorRules()) {
            int distance = colorDistance(rgb, rule.rgb());
            if (distance < bestDistance) {
                bestDistance = distance;
                bestToken = rule.terrainToken();
            }
        }
        return bestDistance <= config.colorTolerance() * config.colorTolerance() * 3 ? bestToken : '?';
    }

    /**
     * Returns the squared distance over the red, green and blue bytes, so it is at most 3 * 255 *
     * 255 = 195075 and fits an int.
     */
    private int colorDistance(int a, int b) {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int dr = ar - br;
        int dg = ag - bg;
        int db = ab - bb;
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Falls back to the exception's simple class name when its message is null or blank, so the
     * failure text at least names the exception type.
     */
    private String safeMessage(Throwable throwable) {
        if (throwable == null || throwable.getMessage() == null || throwable.getMessage().isBlank()) {
            return throwable == null ? "unbekannter Fehler" : throwable.getClass().getSimpleName();
        }
        return throwable.getMessage();
    }

    /**
     * Renders the full stack trace into a string for the error log; load passes the caught
     * exception, which is never null.
     */
    private String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
