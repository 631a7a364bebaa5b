/*
 * Exercises ClientSettingsService against the real settings file. It covers a save/load round
 * trip, creation of a missing file, fallback to defaults for damaged content, and range repair in
 * sanitize. Results are compared field by field through reflection, either against sanitized
 * defaults or against the saved object.
 */
package com.evlelor.godsim.config;

import com.evlelor.godsim.util.AppPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientSettingsServiceTest {
    @BeforeEach
    void removeSettingsFile() throws Exception {
        // Every test works on the same file at AppPaths.settingsFile(), so it is removed before
        // each one.
        Files.deleteIfExists(AppPaths.settingsFile());
    }

    @Test
    void savedSettingsAreReadBackByANewService() throws Exception {
        ClientSettings settings = new ClientSettings();
        settings.windowMode = WindowModeOption.FULLSCREEN;
        settings.uiScaleMode = UiScaleMode.LARGE;
        settings.textureSize = 32;
        settings.fontScalePercent = 120;
        settings.cameraZoomStep = 0.25f;
        settings.peacefulPopulationMode = true;
        // Sanitizing before saving makes the expected object equal to what loadOrCreate returns
        // after its own sanitize. It also sets fullscreen to true from the FULLSCREEN mode.
        settings.sanitize();

        new ClientSettingsService().save(settings);
        assertSameFields(settings, new ClientSettingsService().loadOrCreate());
    }

    @Test
    void missingFileGivesDefaultsAndCreatesIt() throws Exception {
        assertSameFields(sanitizedDefaults(), new ClientSettingsService().loadOrCreate());
        assertTrue(Files.exists(AppPaths.settingsFile()));
    }

    @Test
    void damagedFileGivesDefaults() throws Exception {
        Files.createDirectories(AppPaths.settingsFile().getParent());
        Files.write(AppPaths.settingsFile(), new byte[]{(byte) 0xC3, 0x28, '=', 0, (byte) 0xFF, '\n', 'x'});
        assertSameFields(sanitizedDefaults(), new ClientSettingsService().loadOrCreate());

        // Trace: textureSize=huge fails parseInt, so the default 64 stays. windowMode has no '='
        // and =7 starts with one, so both lines are skipped. maybe is not a boolean, and NaN is
        // refused as non-finite.
        Files.writeString(AppPaths.settingsFile(), "textureSize=huge\nwindowMode\n=7\nvSync=maybe\nuiScale=NaN\n");
        assertSameFields(sanitizedDefaults(), new ClientSettingsService().loadOrCreate());
    }

    @Test
    void sanitizeBringsValuesBackIntoRange() {
        ClientSettings settings = new ClientSettings();
        settings.windowMode = null;
        settings.uiScaleMode = null;
        settings.fullscreen = true;
        settings.textureSize = 100;
        settings.fontScalePercent = 10;
        // Inverted zoom limits: min 5 is clamped to 4, and max 1 is then raised to that 4.
        settings.cameraMinZoom = 5f;
        settings.cameraMaxZoom = 1f;
        settings.cameraZoomStep = -1f;
        settings.sanitize();
        assertEquals(WindowModeOption.WINDOWED, settings.windowMode);
        assertEquals(UiScaleMode.AUTO, settings.uiScaleMode);
        assertFalse(settings.fullscreen);
        assertEquals(64, settings.textureSize);
        assertEquals(80, settings.fontScalePercent);
        assertTrue(settings.cameraMinZoom <= settings.cameraMaxZoom);
        assertTrue(settings.cameraZoomStep > 0f);
    }

    private static ClientSettings sanitizedDefaults() {
        ClientSettings defaults = new ClientSettings();
        defaults.sanitize();
        return defaults;
    }

    private static void assertSameFields(ClientSettings expected, ClientSettings actual) throws Exception {
        // getFields lists the public fields, so every setting is compared. A field missing from
        // format or parse is only caught when the value used here differs from its default.
        for (Field field : ClientSettings.class.getFields()) {
            assertEquals(field.get(expected), field.get(actual), field.getName());
        }
    }
}
