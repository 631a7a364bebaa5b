/*
 * Runs one PNG map import from start to finish: it asks the file picker for a PNG, turns the
 * choice into an absolute normalized path, passes that path to the loader for validation and wraps
 * the outcome in a Result. Every step is logged under the PNG tag. Anything thrown by the picker
 * or the loader is caught and turned into a FAILURE result rather than propagated.
 */
package com.evlelor.godsim.mapimport;

import com.evlelor.godsim.platform.FilePickerService;
import com.evlelor.godsim.util.DevLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.Optional;

public final class MapImportPipeline {
    public enum Status {
        CANCELLED,
        FAILURE,
        SUCCESS
    }

    /**
     * Outcome of one import. CANCELLED carries a null path and validation result, and FAILURE
     * carries a null path when the dialog itself failed.
     */
    public static final class Result {
        private final Status status;
        private final String userMessage;
        private final Path selectedPath;
        private final PngMapValidationResult validationResult;

        private Result(Status status, String userMessage, Path selectedPath, PngMapValidationResult validationResult) {
            this.status = status;
            this.userMessage = userMessage;
            this.selectedPath = selectedPath;
            this.validationResult = validationResult;
        }

        public static Result cancelled(String userMessage) {
            return new Result(Status.CANCELLED, userMessage, null, null);
        }

        public static Result failure(String userMessage, Path selectedPath, PngMapValidationResult validationResult) {
            return new Result(Status.FAILURE, userMessage, selectedPath, validationResult);
        }

        public static Result success(Path selectedPath, PngMapValidationResult validationResult) {
            // On success the validator's message becomes the user message; the fixed text is used
            // only when no validation result is given.
            return new Result(Status.SUCCESS, validationResult != null ? validationResult.message() : "Import erfolgreich", selectedPath, validationResult);
        }

        public Status status() {
            return status;
        }

        public String userMessage() {
            return userMessage;
        }

        public Path selectedPath() {
            return selectedPath;
        }

        public PngMapValidationResult validationResult() {
            return validationResult;
        }
    }

    private final FilePickerService filePickerService;
    private final PngMapLoader loader;

    public MapImportPipeline(FilePickerService filePickerService, PngMapLoader loader) {
        // Null collaborators are replaced by the no-op picker and a fresh default loader, so
        // neither field is ever null.
        this.filePickerService = filePickerService != null ? filePickerService : FilePickerService.NO_OP;
        this.loader = loader != null ? loader : new PngMapLoader();
    }

    public Result selectAndImport() {
        DevLogger.info("PNG", "Upload PNG button clicked");
        Optional<Path> selected;
        try {
            DevLogger.info("PNG", "file dialog opened");
            selected = filePickerService.pickPngFile();
        } catch (Throwable throwable) {
            DevLogger.error("PNG", "file dialog crashed / " + stackTrace(throwable));
            return Result.failure("Dateidialog konnte nicht geoeffnet werden.", null,
                    PngMapValidationResult.failure("Dateidialog fehlgeschlagen"));
        }

        // A null Optional from the picker counts as a cancel, the same as an empty one.
        if (selected == null || selected.isEmpty()) {
            DevLogger.info("PNG", "file dialog cancelled");
            return Result.cancelled("Dateiauswahl abgebrochen.");
        }

        // A relative choice is resolved against the working directory, and '.' or '..' segments
        // are removed before the path is loaded and logged.
        Path path = selected.get().toAbsolutePath().normalize();
        DevLogger.info("PNG", "selected file / " + path);
        try {
            DevLogger.info("PNG", "file validation started / " + path.getFileName());
            PngMapValidationResult validationResult = loader.load(path);
            // A failed validation is passed through unchanged, so the user sees the loader's own
            // message.
            if (!validationResult.success()) {
                DevLogger.warn("PNG", "validation failed / " + validationResult.message());
                return Result.failure(validationResult.message(), path, validationResult);
            }
            DevLogger.info("PNG", "validation success / " + validationResult.mapDefinition().width()
                    + "x" + validationResult.mapDefinition().height());
            return Result.success(path, validationResult);
        } catch (Throwable throwable) {
            DevLogger.error("PNG", "import pipeline crashed / " + stackTrace(throwable));
            return Result.failure("PNG-Import ist unerwartet fehlgeschlagen.", path,
                    PngMapValidationResult.failure("Unerwarteter PNG-Importfehler"));
        }
    }

    /**
     * Renders the full stack trace into a string so it fits into a single log entry.
     */
    private String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
