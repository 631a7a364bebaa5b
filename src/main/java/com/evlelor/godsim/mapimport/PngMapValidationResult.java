/*
 * Immutable outcome of a PNG map import: a success flag, a user-facing message, the map definition
 * on success and a list of warnings. The factories fix the two shapes, and failure carries no
 * definition and no warnings.
 */
package com.evlelor.godsim.mapimport;

import java.util.List;

public final class PngMapValidationResult {
    private final boolean success;
    private final String message;
    private final ImportedMapDefinition mapDefinition;
    private final List<String> warnings;

    public PngMapValidationResult(boolean success, String message, ImportedMapDefinition mapDefinition, List<String> warnings) {
        this.success = success;
        this.message = message;
        this.mapDefinition = mapDefinition;
        // List.copyOf takes a snapshot and throws NullPointerException for a null list or null
        // elements, so success needs a non-null warnings list.
        this.warnings = List.copyOf(warnings);
    }

    public static PngMapValidationResult success(ImportedMapDefinition definition, List<String> warnings) {
        return new PngMapValidationResult(true, "PNG-Karte erfolgreich importiert", definition, warnings);
    }

    public static PngMapValidationResult failure(String message) {
        return new PngMapValidationResult(false, message, null, List.of());
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }

    public ImportedMapDefinition mapDefinition() {
        return mapDefinition;
    }

    public List<String> warnings() {
        return warnings;
    }
}
