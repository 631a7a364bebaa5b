/*
 * Starts the desktop build: loads or creates client settings, turns them into an LWJGL3 window
 * configuration, builds the game with a desktop file picker and hands both to Lwjgl3Application.
 * Each stage is timed with nanoTime and logged under the BOOT tag so slow startup steps show in
 * the log.
 */
package com.evlelor.godsim.desktop;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.ClientSettingsService;
import com.evlelor.godsim.config.WindowModeOption;
import com.evlelor.godsim.util.DevLogger;

public final class DesktopLauncher {
    private DesktopLauncher() {
    }

    public static void main(String[] args) {
        long launcherStart = System.nanoTime();
        ClientSettingsService settingsService = new ClientSettingsService();
        // Settings are loaded before the configuration is built because frame rate, vsync, window
        // mode and window size all come from them.
        ClientSettings settings = settingsService.loadOrCreate();
        DevLogger.info("BOOT", "Desktop settings load: " + millisSince(launcherStart) + "ms");

        long configStart = System.nanoTime();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("EvleLor: God Simulator - Snapshot 0.1.7");
        config.setForegroundFPS(settings.foregroundFps);
        config.useVsync(settings.vSync);
        config.setWindowIcon(
            "icons/godsim-icon-16.png",
            "icons/godsim-icon-32.png",
            "icons/godsim-icon-64.png",
            "icons/godsim-icon-128.png"
        );
        // Fullscreen and borderless both take the current monitor's display mode; borderless
        // becomes an undecorated window of that size, while windowed mode uses the saved width and
        // height.
        if (settings.windowMode == WindowModeOption.FULLSCREEN) {
            Graphics.DisplayMode mode = Lwjgl3ApplicationConfiguration.getDisplayMode();
            config.setDecorated(true);
            config.setFullscreenMode(mode);
        } else if (settings.windowMode == WindowModeOption.BORDERLESS) {
            Graphics.DisplayMode mode = Lwjgl3ApplicationConfiguration.getDisplayMode();
            config.setDecorated(false);
            config.setWindowedMode(mode.width, mode.height);
        } else {
            config.setDecorated(true);
            config.setWindowedMode(settings.windowWidth, settings.windowHeight);
        }
        DevLogger.info("BOOT", "Desktop config setup: " + millisSince(configStart) + "ms");
        long gameCreateStart = System.nanoTime();
        GodSimulatorGame game = new GodSimulatorGame(settings, new DesktopFilePicker());
        DevLogger.info("BOOT", "Game object creation: " + millisSince(gameCreateStart) + "ms");
        DevLogger.info("BOOT", "Desktop launcher handoff after " + millisSince(launcherStart) + "ms");
        // This constructor runs the game loop and blocks until the application exits, which is why
        // all boot timings are logged before it.
        new Lwjgl3Application(game, config);
    }

    private static long millisSince(long startNanos) {
        // Integer division truncates to whole milliseconds, and the zero floor keeps the logged
        // value from going negative.
        return Math.max(0L, (System.nanoTime() - startNanos) / 1_000_000L);
    }
}
