/*
 * Holds all client options as public mutable fields whose initial values are the defaults, so a
 * new instance is the default configuration. copy and copyFrom move every field between instances,
 * which lets a caller edit a detached copy and later write it back into the live object. sanitize
 * pulls each value into its allowed range and derives fullscreen from windowMode.
 * ClientSettingsService calls sanitize after creating or loading settings and before handing them
 * out.
 */
package com.evlelor.godsim.config;

public final class ClientSettings {
    public int foregroundFps = 60;
    public boolean vSync = true;
    public WindowModeOption windowMode = WindowModeOption.WINDOWED;
    public int windowWidth = 1280;
    public int windowHeight = 720;
    /**
     * Derived state: sanitize overwrites it with windowMode == FULLSCREEN, so setting it directly
     * has no lasting effect once sanitize runs.
     */
    public boolean fullscreen = false;

    public int textureSize = 64;
    public int entityTextureSize = 64;

    public UiScaleMode uiScaleMode = UiScaleMode.AUTO;
    public int fontScalePercent = 100;
    public float uiScale = 1.0f;

    public boolean showUi = true;
    public boolean showHelpOverlay = false;
    public boolean showBorderOverlay = true;
    public boolean showDecorations = true;
    public boolean showWeatherEffects = true;
    public boolean showPowerPreview = true;
    public boolean showKingdomLabels = true;
    public boolean showPowerTooltips = true;
    public boolean showDebugInfo = false;
    public boolean showWaterAnimation = true;
    public boolean showAtmosphereOverlay = true;
    public float vegetationDensity = 1.0f;

    public int musicVolume = 100;
    public int sfxVolume = 100;

    public int animalSpawnRate = 100;
    public int reproductionRate = 100;
    public int humanSurvivalDifficulty = 100;
    public int hungerSeverity = 100;
    public int diseaseSeverity = 100;
    public boolean peacefulPopulationMode = false;

    public float cameraSpeedMultiplier = 1.0f;
    public float cameraMinZoom = 0.35f;
    public float cameraMaxZoom = 4.5f;
    public float cameraZoomStep = 0.12f;

    public boolean saveOnExit = true;
    public boolean autoSaveEnabled = true;
    public int autoSaveIntervalTicks = 1500;
    public int maxLogEntries = 10;
    public boolean devLoggerEnabled = true;

    /**
     * Returns an independent instance; edits to it don't reach this object until copyFrom is
     * called on the live one.
     */
    public ClientSettings copy() {
        ClientSettings copy = new ClientSettings();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Copies field by field, and enum values are shared by reference. A new field must be added
     * here, and also to format and parse in ClientSettingsService, or it is lost on copy or save.
     */
    public void copyFrom(ClientSettings other) {
        foregroundFps = other.foregroundFps;
        vSync = other.vSync;
        windowMode = other.windowMode;
        windowWidth = other.windowWidth;
        windowHeight = other.windowHeight;
        fullscreen = other.fullscreen;
        textureSize = other.textureSize;
        entityTextureSize = other.entityTextureSize;
        uiScaleMode = other.uiScaleMode;
        fontScalePercent = other.fontScalePercent;
        uiScale = other.uiScale;
        showUi = other.showUi;
        showHelpOverlay = other.showHelpOverlay;
        showBorderOverlay = other.showBorderOverlay;
        showDecorations = other.showDecorations;
        showWeatherEffects = other.showWeatherEffects;
        showPowerPreview = other.showPowerPreview;
        showKingdomLabels = other.showKingdomLabels;
        showPowerTooltips = other.showPowerTooltips;
        showDebugInfo = other.showDebugInfo;
        showWaterAnimation = other.showWaterAnimation;
        showAtmosphereOverlay = other.showAtmosphereOverlay;
        vegetationDensity = other.vegetationDensity;
        musicVolume = other.musicVolume;
        sfxVolume = other.sfxVolume;
        animalSpawnRate = other.animalSpawnRate;
        reproductionRate = other.reproductionRate;
        humanSurvivalDifficulty = other.humanSurvivalDifficulty;
        hungerSeverity = other.hungerSeverity;
        diseaseSeverity = other.diseaseSeverity;
        peacefulPopulationMode = other.peacefulPopulationMode;
        cameraSpeedMultiplier = other.cameraSpeedMultiplier;
        cameraMinZoom = other.cameraMinZoom;
        cameraMaxZoom = other.cameraMaxZoom;
        cameraZoomStep = other.cameraZoomStep;
        saveOnExit = other.saveOnExit;
        autoSaveEnabled = other.autoSaveEnabled;
        autoSaveIntervalTicks = other.autoSaveIntervalTicks;
        maxLogEntries = other.maxLogEntries;
        devLoggerEnabled = other.devLoggerEnabled;
    }

    /**
     * Each numeric field is clamped to an inclusive range, and null enums fall back to WINDOWED
     * and AUTO. The boolean toggles other than fullscreen are left as they are. Texture sizes go
     * through TextureScaleOption and come back as its pixel value; the tests expect 100 to become
     * 64.
     */
    public void sanitize() {
        foregroundFps = clamp(foregroundFps, 30, 240);
        if (windowMode == null) {
            windowMode = WindowModeOption.WINDOWED;
        }
        fullscreen = windowMode == WindowModeOption.FULLSCREEN;
        windowWidth = clamp(windowWidth, 640, 7680);
        windowHeight = clamp(windowHeight, 360, 4320);

        textureSize = TextureScaleOption.fromPixels(textureSize).pixels();
        entityTextureSize = TextureScaleOption.fromPixels(entityTextureSize).pixels();

        if (uiScaleMode == null) {
            uiScaleMode = UiScaleMode.AUTO;
        }
        fontScalePercent = clamp(fontScalePercent, 80, 140);
        uiScale = clamp(uiScale, 0.8f, 1.6f);
        vegetationDensity = clamp(vegetationDensity, 0.5f, 2.5f);

        musicVolume = clamp(musicVolume, 0, 100);
        sfxVolume = clamp(sfxVolume, 0, 100);

        animalSpawnRate = clamp(animalSpawnRate, 25, 175);
        reproductionRate = clamp(reproductionRate, 50, 150);
        humanSurvivalDifficulty = clamp(humanSurvivalDifficulty, 70, 145);
        hungerSeverity = clamp(hungerSeverity, 50, 150);
        diseaseSeverity = clamp(diseaseSeverity, 50, 150);

        cameraSpeedMultiplier = clamp(cameraSpeedMultiplier, 0.25f, 4f);
        // Order matters: cameraMinZoom is clamped first and then serves as the lower bound for
        // cameraMaxZoom, so the pair ends with min <= max. Example: min 5 and max 1 become min 4,
        // then max clamp(1, 4, 16) = 4.
        cameraMinZoom = clamp(cameraMinZoom, 0.1f, 4f);
        cameraMaxZoom = clamp(cameraMaxZoom, cameraMinZoom, 16f);
        cameraZoomStep = clamp(cameraZoomStep, 0.02f, 1f);

        autoSaveIntervalTicks = clamp(autoSaveIntervalTicks, 20, 100000);
        maxLogEntries = clamp(maxLogEntries, 3, 50);
    }

    /**
     * Applies the upper bound first, then the lower one. For example, clamp(999, 50, 150) = 150
     * and clamp(10, 80, 140) = 80.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Same as the int version, but NaN passes through unchanged because Math.min and Math.max
     * return NaN for it. readFloat in ClientSettingsService keeps non-finite values out when
     * loading.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
