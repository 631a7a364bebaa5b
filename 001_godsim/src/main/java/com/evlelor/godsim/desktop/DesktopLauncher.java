package com.evlelor.godsim.desktop;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.ClientSettingsService;

public final class DesktopLauncher {
    private DesktopLauncher() {
    }

    public static void main(String[] args) {
        ClientSettingsService settingsService = new ClientSettingsService();
        ClientSettings settings = settingsService.loadOrCreate();

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("EvleLor: God Simulator");
        config.setForegroundFPS(settings.foregroundFps);
        config.useVsync(settings.vSync);
        if (settings.fullscreen) {
            Graphics.DisplayMode displayMode = Lwjgl3ApplicationConfiguration.getDisplayMode();
            config.setFullscreenMode(displayMode);
        } else {
            config.setWindowedMode(settings.windowWidth, settings.windowHeight);
        }

        new Lwjgl3Application(new GodSimulatorGame(settings), config);
    }
}
