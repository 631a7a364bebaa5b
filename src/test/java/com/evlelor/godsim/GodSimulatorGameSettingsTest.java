/*
 * Checks, through the game object, that applying an edited copy updates the same live settings
 * instance in place, runs the values through sanitize and saves them so a fresh loadOrCreate reads
 * them back. It also checks that an edited copy that is never applied changes nothing.
 */
package com.evlelor.godsim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.ClientSettingsService;
import com.evlelor.godsim.util.AppPaths;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GodSimulatorGameSettingsTest {

    @Test
    void appliedDraftChangesTheLiveSettingsAndIsKeptForTheNextStart() throws Exception {
        // Deleting the file first makes loadOrCreate start from defaults, so live.musicVolume
        // begins at 100.
        Files.deleteIfExists(AppPaths.settingsFile());
        Gdx.graphics = new MockGraphics();
        ClientSettings live = new ClientSettingsService().loadOrCreate();
        GodSimulatorGame game = new GodSimulatorGame(live);

        ClientSettings cancelled = game.clientSettings().copy();
        cancelled.musicVolume = 0;
        assertEquals(100, live.musicVolume);

        ClientSettings draft = game.clientSettings().copy();
        draft.musicVolume = 30;
        draft.windowWidth = 1024;
        draft.reproductionRate = 999;
        game.applyClientSettings(draft);

        assertSame(live, game.clientSettings());
        assertEquals(30, live.musicVolume);
        assertEquals(1024, live.windowWidth);
        // The input 999 is expected back as 150, the upper bound sanitize uses for
        // reproductionRate.
        assertEquals(150, live.reproductionRate);
        ClientSettings nextStart = new ClientSettingsService().loadOrCreate();
        assertEquals(30, nextStart.musicVolume);
        assertEquals(1024, nextStart.windowWidth);

        // Applying a brand-new instance must overwrite the saved file with default values again.
        game.applyClientSettings(new ClientSettings());
        assertEquals(100, new ClientSettingsService().loadOrCreate().musicVolume);
        assertTrue(Files.exists(AppPaths.settingsFile()));
    }
}
