/*
 * Persists ClientSettings as a plain text file of key=value lines at AppPaths.settingsFile(). When
 * no file exists, loadOrCreate writes sanitized defaults. Otherwise it reads all lines into a map
 * and builds settings from constructor defaults, with each recognised key overriding its field,
 * and then sanitizes the result. save turns each field into one line via format and writes the
 * file, logging instead of throwing on I/O errors. Unknown keys are ignored and bad values fall
 * back per field, so a partly damaged file still yields usable settings.
 */
package com.evlelor.godsim.config;

import com.evlelor.godsim.util.AppPaths;
import com.evlelor.godsim.util.DevLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientSettingsService {
    public ClientSettings loadOrCreate() {
        Path file = AppPaths.settingsFile();
        // Only this branch writes a file. When reading fails below, defaults are returned without
        // saving, so the unreadable file stays on disk.
        if (!Files.exists(file)) {
            ClientSettings defaults = new ClientSettings();
            defaults.sanitize();
            save(defaults);
            DevLogger.info("SETTINGS", "Standard-Einstellungen angelegt / " + file);
            return defaults;
        }
        try {
            // Files.readAllLines throws an IOException subclass when the bytes aren't valid UTF-8,
            // which lands in the catch below. parse itself doesn't throw, since every bad value
            // falls back.
            ClientSettings settings = parse(Files.readAllLines(file, StandardCharsets.UTF_8));
            settings.sanitize();
            return settings;
        } catch (IOException exception) {
            DevLogger.warn("SETTINGS", "Einstellungen nicht lesbar, nutze Standardwerte / " + exception);
            ClientSettings defaults = new ClientSettings();
            defaults.sanitize();
            return defaults;
        }
    }

    /**
     * Creates missing parent directories first. A failed write is only logged, so callers get no
     * exception or return value to check.
     */
    public void save(ClientSettings settings) {
        Path file = AppPaths.settingsFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, format(settings), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            DevLogger.error("SETTINGS", "Einstellungen nicht gespeichert / " + exception);
        }
    }

    /**
     * Emits one line per field in declaration order. Enums are written by name() so parse can hand
     * the text back to fromName. Floats go through Float's string form, which parses back to the
     * same value.
     */
    private static String format(ClientSettings s) {
        StringBuilder out = new StringBuilder();
        line(out, "foregroundFps", s.foregroundFps);
        line(out, "vSync", s.vSync);
        line(out, "windowMode", s.windowMode == null ? null : s.windowMode.name());
        line(out, "windowWidth", s.windowWidth);
        line(out, "windowHeight", s.windowHeight);
        line(out, "fullscreen", s.fullscreen);
        line(out, "textureSize", s.textureSize);
        line(out, "entityTextureSize", s.entityTextureSize);
        line(out, "uiScaleMode", s.uiScaleMode == null ? null : s.uiScaleMode.name());
        line(out, "fontScalePercent", s.fontScalePercent);
        line(out, "uiScale", s.uiScale);
        line(out, "showUi", s.showUi);
        line(out, "showHelpOverlay", s.showHelpOverlay);
        line(out, "showBorderOverlay", s.showBorderOverlay);
        line(out, "showDecorations", s.showDecorations);
        line(out, "showWeatherEffects", s.showWeatherEffects);
        line(out, "showPowerPreview", s.showPowerPreview);
        line(out, "showKingdomLabels", s.showKingdomLabels);
        line(out, "showPowerTooltips", s.showPowerTooltips);
        line(out, "showDebugInfo", s.showDebugInfo);
        line(out, "showWaterAnimation", s.showWaterAnimation);
        line(out, "showAtmosphereOverlay", s.showAtmosphereOverlay);
        line(out, "vegetationDensity", s.vegetationDensity);
        line(out, "musicVolume", s.musicVolume);
        line(out, "sfxVolume", s.sfxVolume);
        line(out, "animalSpawnRate", s.animalSpawnRate);
        line(out, "reproductionRate", s.reproductionRate);
        line(out, "humanSurvivalDifficulty", s.humanSurvivalDifficulty);
        line(out, "hungerSeverity", s.hungerSeverity);
        line(out, "diseaseSeverity", s.diseaseSeverity);
        line(out, "peacefulPopulationMode", s.peacefulPopulationMode);
        line(out, "cameraSpeedMultiplier", s.cameraSpeedMultiplier);
        line(out, "cameraMinZoom", s.cameraMinZoom);
        line(out, "cameraMaxZoom", s.cameraMaxZoom);
        line(out, "cameraZoomStep", s.cameraZoomStep);
        line(out, "saveOnExit", s.saveOnExit);
        line(out, "autoSaveEnabled", s.autoSaveEnabled);
        line(out, "autoSaveIntervalTicks", s.autoSaveIntervalTicks);
        line(out, "maxLogEntries", s.maxLogEntries);
        line(out, "devLoggerEnabled", s.devLoggerEnabled);
        return out.toString();
    }

    private static ClientSettings parse(List<String> lines) {
        Map<String, String> values = new HashMap<>();
        for (String raw : lines) {
            // Splits at the first '=' only, so values may themselves contain '='. Lines with no
            // '=' or starting with '=' (separator <= 0) are skipped, and a later duplicate key
            // overwrites an earlier one.
            int separator = raw.indexOf('=');
            if (separator > 0) {
                values.put(raw.substring(0, separator).trim(), raw.substring(separator + 1).trim());
            }
        }
        // Starting from a fresh instance means any missing or unreadable key keeps its constructor
        // default.
        ClientSettings s = new ClientSettings();
        s.foregroundFps = readInt(values, "foregroundFps", s.foregroundFps);
        s.vSync = readBoolean(values, "vSync", s.vSync);
        s.windowWidth = readInt(values, "windowWidth", s.windowWidth);
        s.windowHeight = readInt(values, "windowHeight", s.windowHeight);
        // fullscreen is read before windowMode because it decides the mode when the windowMode key
        // is absent. When both keys are present, windowMode wins, since sanitize later recomputes
        // fullscreen from it.
        s.fullscreen = readBoolean(values, "fullscreen", s.fullscreen);
        // older files only know the fullscreen flag
        s.windowMode = values.containsKey("windowMode")
                ? WindowModeOption.fromName(values.get("windowMode"))
                : s.fullscreen ? WindowModeOption.FULLSCREEN : WindowModeOption.WINDOWED;
        s.textureSize = readInt(values, "textureSize", s.textureSize);
        s.entityTextureSize = readInt(values, "entityTextureSize", s.entityTextureSize);
        // No explicit fallback is passed here; whatever fromName returns is still checked by
        // sanitize, which turns null into AUTO.
        s.uiScaleMode = UiScaleMode.fromName(values.get("uiScaleMode"));
        s.fontScalePercent = readInt(values, "fontScalePercent", s.fontScalePercent);
        s.uiScale = readFloat(values, "uiScale", s.uiScale);
        s.showUi = readBoolean(values, "showUi", s.showUi);
        s.showHelpOverlay = readBoolean(values, "showHelpOverlay", s.showHelpOverlay);
        s.showBorderOverlay = readBoolean(values, "showBorderOverlay", s.showBorderOverlay);
        s.showDecorations = readBoolean(values, "showDecorations", s.showDecorations);
        s.showWeatherEffects = readBoolean(values, "showWeatherEffects", s.showWeatherEffects);
        s.showPowerPreview = readBoolean(values, "showPowerPreview", s.showPowerPreview);
        s.showKingdomLabels = readBoolean(values, "showKingdomLabels", s.showKingdomLabels);
        s.showPowerTooltips = readBoolean(values, "showPowerTooltips", s.showPowerTooltips);
        s.showDebugInfo = readBoolean(values, "showDebugInfo", s.showDebugInfo);
        s.showWaterAnimation = readBoolean(values, "showWaterAnimation", s.showWaterAnimation);
        s.showAtmosphereOverlay = readBoolean(values, "showAtmosphereOverlay", s.showAtmosphereOverlay);
        s.vegetationDensity = readFloat(values, "vegetationDensity", s.vegetationDensity);
        s.musicVolume = readInt(values, "musicVolume", s.musicVolume);
        s.sfxVolume = readInt(values, "sfxVolume", s.sfxVolume);
        s.animalSpawnRate = readInt(values, "animalSpawnRate", s.animalSpawnRate);
        s.reproductionRate = readInt(values, "reproductionRate", s.reproductionRate);
        s.humanSurvivalDifficulty = readInt(values, "humanSurvivalDifficulty", s.humanSurvivalDifficulty);
        s.hungerSeverity = readInt(values, "hungerSeverity", s.hungerSeverity);
        s.diseaseSeverity = readInt(values, "diseaseSeverity", s.diseaseSeverity);
        s.peacefulPopulationMode = readBoolean(values, "peacefulPopulationMode", s.peacefulPopulationMode);
        s.cameraSpeedMultiplier = readFloat(values, "cameraSpeedMultiplier", s.cameraSpeedMultiplier);
        s.cameraMinZoom = readFloat(values, "cameraMinZoom", s.cameraMinZoom);
        s.cameraMaxZoom = readFloat(values, "cameraMaxZoom", s.cameraMaxZoom);
        s.cameraZoomStep = readFloat(values, "cameraZoomStep", s.cameraZoomStep);
        s.saveOnExit = readBoolean(values, "saveOnExit", s.saveOnExit);
        s.autoSaveEnabled = readBoolean(values, "autoSaveEnabled", s.autoSaveEnabled);
        s.autoSaveIntervalTicks = readInt(values, "autoSaveIntervalTicks", s.autoSaveIntervalTicks);
        s.maxLogEntries = readInt(values, "maxLogEntries", s.maxLogEntries);
        s.devLoggerEnabled = readBoolean(values, "devLoggerEnabled", s.devLoggerEnabled);
        return s;
    }

    /**
     * StringBuilder.append(Object) writes null as the text null, so a null enum is stored as that
     * word.
     */
    private static void line(StringBuilder out, String key, Object value) {
        out.append(key).append('=').append(value).append('\n');
    }

    /**
     * Integer.parseInt accepts only a plain decimal integer, so text like huge or 1.5 gives the
     * fallback. Range checks are left to sanitize.
     */
    private static int readInt(Map<String, String> values, String key, int fallback) {
        String value = values.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Non-finite results are refused too, because Float.parseFloat accepts NaN and Infinity and
     * the float clamp in sanitize would not remove NaN. Example: uiScale=NaN leaves uiScale at its
     * fallback of 1.0.
     */
    private static float readFloat(Map<String, String> values, String key, float fallback) {
        String value = values.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            float parsed = Float.parseFloat(value);
            return Float.isFinite(parsed) ? parsed : fallback;
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Only true or false in any letter case count. A missing key (null) or text such as maybe
     * returns the fallback.
     */
    private static boolean readBoolean(Map<String, String> values, String key, boolean fallback) {
        String value = values.get(key);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return fallback;
    }
}
