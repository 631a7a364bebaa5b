/*
 * Checks a PNG file before any decoding: path, existence, readability, extension, byte size, the
 * signature and the dimensions from the first 24 bytes, each against PngMapConfig limits. The
 * first failing check decides the message, and only the header bytes are read, never the pixel
 * data. A success carries width, height and file size so the loader can compare them with the
 * decoded image.
 */
package com.evlelor.godsim.mapimport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class PngMapValidator {
    private static final byte[] PNG_SIGNATURE = new byte[] {
            (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'
    };

    public HeaderValidationResult validate(Path path, PngMapConfig config) {
        if (path == null) {
            return HeaderValidationResult.failure("Keine PNG-Datei ausgewaehlt");
        }
        // isRegularFile is also false for directories, which are therefore reported as not found.
        if (!Files.isRegularFile(path)) {
            return HeaderValidationResult.failure("Datei nicht gefunden: " + path);
        }
        if (!Files.isReadable(path)) {
            return HeaderValidationResult.failure("PNG-Datei ist nicht lesbar: " + path.getFileName());
        }
        // The extension test ignores case, so MAP.PNG passes; the content is still checked against
        // the signature below.
        String lower = path.getFileName().toString().toLowerCase();
        if (!lower.endsWith(".png")) {
            return HeaderValidationResult.failure("Nur PNG-Dateien werden unterstuetzt");
        }
        try {
            long fileSize = Files.size(path);
            // Empty and oversized files are rejected here, before the file is ever opened.
            if (fileSize <= 0L) {
                return HeaderValidationResult.failure("PNG-Datei ist leer");
            }
            if (fileSize > config.maxFileBytes()) {
                // The shown maximum is whole megabytes rounded down, e.g. a limit of 5,767,168
                // bytes reads as 5 MB.
                return HeaderValidationResult.failure("PNG-Datei ist zu gross. Maximum: " + (config.maxFileBytes() / (1024 * 1024)) + " MB");
            }
            try (InputStream input = Files.newInputStream(path)) {
                // Twenty-four bytes cover the signature plus width at offset 16 and height at
                // offset 20; a shorter read means the file ends early.
                byte[] header = input.readNBytes(24);
                if (header.length < 24) {
                    return HeaderValidationResult.failure("PNG-Datei ist unvollstaendig");
                }
                for (int i = 0; i < PNG_SIGNATURE.length; i++) {
                    if (header[i] != PNG_SIGNATURE[i]) {
                        return HeaderValidationResult.failure("Datei ist keine gueltige PNG-Datei");
                    }
                }
                // Width and height are stored big-endian in the IHDR chunk
                int width = readInt(header, 16);
                int height = readInt(header, 20);
                // Minimums are checked before maximums, so a map that is too narrow but too tall
                // reports the minimum.
                if (width < config.minWidth() || height < config.minHeight()) {
                    return HeaderValidationResult.failure("PNG-Karte ist zu klein. Minimum: " + config.minWidth() + "x" + config.minHeight());
                }
                if (width > config.maxWidth() || height > config.maxHeight()) {
                    return HeaderValidationResult.failure("PNG-Karte ist zu gross. Maximum: " + config.maxWidth() + "x" + config.maxHeight());
                }
                return HeaderValidationResult.success(width, height, fileSize);
            }
        } catch (IOException ex) {
            // IO errors while sizing or reading become a failure message instead of an exception.
            return HeaderValidationResult.failure("PNG-Datei konnte nicht geprueft werden: " + ex.getMessage());
        }
    }

    /**
     * Combines four bytes, most significant first; a leading byte of 0x80 or more yields a
     * negative int.
     */
    private int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    /**
     * Immutable header check outcome; failure sets width, height and size to zero, so callers must
     * test success before reading them.
     */
    public static final class HeaderValidationResult {
        private final boolean success;
        private final String message;
        private final int width;
        private final int height;
        private final long fileSizeBytes;

        private HeaderValidationResult(boolean success, String message, int width, int height, long fileSizeBytes) {
            this.success = success;
            this.message = message;
            this.width = width;
            this.height = height;
            this.fileSizeBytes = fileSizeBytes;
        }

        public static HeaderValidationResult success(int width, int height, long fileSizeBytes) {
            return new HeaderValidationResult(true, "PNG-Header validiert", width, height, fileSizeBytes);
        }

        public static HeaderValidationResult failure(String message) {
            return new HeaderValidationResult(false, message, 0, 0, 0L);
        }

        public boolean success() {
            return success;
        }

        public String message() {
            return message;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public long fileSizeBytes() {
            return fileSizeBytes;
        }
    }
}
