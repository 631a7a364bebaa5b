/*
 * Boots the libGDX application, owns the long-lived services and routes every screen change.
 * Assets load in two tiers on demand: menu assets before any menu-facing screen, gameplay assets
 * on top of them only when the gameplay screen opens. Every navigation goes through switchScreen,
 * which disposes the outgoing screen. One ClientSettings instance is shared with screens and asset
 * loading. applyClientSettings changes it in place, applies texture and display changes live, then
 * saves it.
 */
package com.evlelor.godsim;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Screen;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.ClientSettingsService;
import com.evlelor.godsim.historical.HistoricalDataProvider;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.platform.FilePickerService;
import com.evlelor.godsim.screen.AboutScreen;
import com.evlelor.godsim.screen.MainGameScreen;
import com.evlelor.godsim.screen.MainMenuScreen;
import com.evlelor.godsim.screen.MenuSettingsScreen;
import com.evlelor.godsim.screen.ModeSelectionScreen;
import com.evlelor.godsim.screen.PngMapImportScreen;
import com.evlelor.godsim.screen.SessionLoadingScreen;
import com.evlelor.godsim.screen.SplashScreen;
import com.evlelor.godsim.util.DevLogger;
import com.evlelor.godsim.util.StartupProfiler;

public final class GodSimulatorGame extends Game {
    /**
     * Shared by reference with screens and the asset service, so applyClientSettings copies into
     * it rather than replacing it, and existing holders see the new values.
     */
    private final ClientSettings clientSettings;
    private final ClientSettingsService clientSettingsService;
    private final FilePickerService filePickerService;
    private final StartupProfiler startupProfiler;

    /**
     * Assigned in create(), so it is null until then, which is why dispose() checks it.
     */
    private AssetService assetService;
    private HistoricalDataProvider historicalDataProvider;

    /**
     * These flags make the ensure methods idempotent, and the gameplay flag also decides whether a
     * texture-size change needs an immediate reload.
     */
    private boolean menuAssetsLoaded;
    private boolean gameplayAssetsLoaded;
    /**
     * Keeps the main-menu-ready timing to the first time the menu is shown, not every return to
     * it.
     */
    private boolean mainMenuReadyLogged;

    public GodSimulatorGame(ClientSettings clientSettings) {
        this(clientSettings, FilePickerService.NO_OP);
    }

    public GodSimulatorGame(ClientSettings clientSettings, FilePickerService filePickerService) {
        this.clientSettings = clientSettings;
        this.clientSettingsService = new ClientSettingsService();
        // A null picker falls back to NO_OP, so filePickerService() never returns null.
        this.filePickerService = filePickerService != null ? filePickerService : FilePickerService.NO_OP;
        this.startupProfiler = new StartupProfiler();
    }

    @Override
    public void create() {
        // Building the asset service inside measure records its construction time; the menu and
        // gameplay tiers are loaded later by the ensure methods.
        startupProfiler.measure("App bootstrap", () -> assetService = new AssetService());
        DevLogger.info("BOOT", "IRL preload skipped");
        DevLogger.info("BOOT", "PNG import preload skipped");
        switchScreen(new SplashScreen(this));
    }

    public void ensureMenuAssetsLoaded() {
        if (menuAssetsLoaded) {
            return;
        }
        // The settings are sanitized before the loader reads texture sizes from them.
        clientSettings.sanitize();
        startupProfiler.measure("Menu assets", () -> assetService.loadMenuAssets(clientSettings));
        // The flag is set only after the load returns, so if loading throws, the next call tries
        // again.
        menuAssetsLoaded = true;
    }

    public void ensureGameplayAssetsLoaded() {
        // The menu tier is a prerequisite, and calling it first fixes the load order as menu then
        // gameplay.
        ensureMenuAssetsLoaded();
        if (gameplayAssetsLoaded) {
            return;
        }
        clientSettings.sanitize();
        startupProfiler.measure("Gameplay assets", () -> assetService.loadGameplayAssets(clientSettings));
        gameplayAssetsLoaded = true;
        // This is reached once, because later calls return early above.
        startupProfiler.logGameplayReady("mode-load");
    }

    public void showMainMenu() {
        ensureMenuAssetsLoaded();
        if (!mainMenuReadyLogged) {
            mainMenuReadyLogged = true;
            startupProfiler.logMainMenuReady();
        }
        switchScreen(new MainMenuScreen(this));
    }

    public void showModeSelection() {
        ensureMenuAssetsLoaded();
        switchScreen(new ModeSelectionScreen(this));
    }

    public void showPngMapImport() {
        ensureMenuAssetsLoaded();
        switchScreen(new PngMapImportScreen(this));
    }

    public void showSettings() {
        ensureMenuAssetsLoaded();
        switchScreen(new MenuSettingsScreen(this));
    }

    public void showAbout() {
        ensureMenuAssetsLoaded();
        switchScreen(new AboutScreen(this));
    }

    public void startGame(GameSessionConfig sessionConfig) {
        ensureMenuAssetsLoaded();
        // Only menu assets are needed here; the gameplay tier is loaded by openGameplayScreen.
        switchScreen(new SessionLoadingScreen(this, sessionConfig));
    }

    public void openGameplayScreen(GameSessionConfig sessionConfig) {
        ensureGameplayAssetsLoaded();
        switchScreen(new MainGameScreen(this, assetService, clientSettings, sessionConfig));
    }

    public void applyClientSettings(ClientSettings draft) {
        if (draft == null) {
            return;
        }
        // This snapshot is taken before the draft is copied in, so it is the only record of the
        // old values to diff against.
        ClientSettings previous = clientSettings.copy();
        draft.sanitize();
        // The draft is sanitized before copying and the target again after, so the shared instance
        // holds sanitized values whatever copyFrom does.
        clientSettings.copyFrom(draft);
        clientSettings.sanitize();

        boolean textureChanged = previous.textureSize != clientSettings.textureSize
                || previous.entityTextureSize != clientSettings.entityTextureSize;
        boolean displayChanged = previous.windowMode != clientSettings.windowMode
                || previous.windowWidth != clientSettings.windowWidth
                || previous.windowHeight != clientSettings.windowHeight
                || previous.vSync != clientSettings.vSync;

        // If the gameplay tier has not loaded yet, the new sizes are simply used by its first
        // load.
        if (gameplayAssetsLoaded && textureChanged) {
            startupProfiler.measure("Gameplay asset reload", () -> assetService.reloadGameplayAssets(clientSettings));
        }
        // applyDisplaySettings also sets vsync, so the else branch only reapplies vsync when
        // nothing else in the display changed.
        if (displayChanged) {
            applyDisplaySettings();
        } else {
            Gdx.graphics.setVSync(clientSettings.vSync);
        }

        clientSettingsService.save(clientSettings);
    }

    private void applyDisplaySettings() {
        switch (clientSettings.windowMode) {
            // Fullscreen and borderless both take the monitor's current display mode; only
            // WINDOWED uses the stored width and height.
            case FULLSCREEN -> {
                Gdx.graphics.setUndecorated(false);
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
            }
            case BORDERLESS -> {
                Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
                Gdx.graphics.setUndecorated(true);
                Gdx.graphics.setWindowedMode(mode.width, mode.height);
            }
            case WINDOWED -> {
                Gdx.graphics.setUndecorated(false);
                Gdx.graphics.setWindowedMode(clientSettings.windowWidth, clientSettings.windowHeight);
            }
        }
        Gdx.graphics.setVSync(clientSettings.vSync);
    }

    public AssetService assetService() {
        // Reaching the service through this accessor guarantees the menu tier is loaded first.
        ensureMenuAssetsLoaded();
        return assetService;
    }

    public ClientSettings clientSettings() {
        return clientSettings;
    }

    public ClientSettingsService clientSettingsService() {
        return clientSettingsService;
    }

    public HistoricalDataProvider historicalDataProvider() {
        if (historicalDataProvider == null) {
            // Created on first request and then reused, with its construction time recorded.
            historicalDataProvider = startupProfiler.measure("HistoricalDataProvider init", () -> new HistoricalDataProvider());
        }
        return historicalDataProvider;
    }

    public FilePickerService filePickerService() {
        return filePickerService;
    }

    public StartupProfiler startupProfiler() {
        return startupProfiler;
    }

    private void switchScreen(Screen nextScreen) {
        Screen previous = getScreen();
        setScreen(nextScreen);
        // The old screen is disposed after setScreen has hidden it, and it is skipped when it is
        // the same instance, so a screen just shown is never disposed.
        if (previous != null && previous != nextScreen) {
            previous.dispose();
        }
    }

    @Override
    public void dispose() {
        // Game.dispose only hides the screen; the game screen saves on leaving in its own dispose
        Screen current = getScreen();
        super.dispose();
        if (current != null) {
            current.dispose();
        }
        if (assetService != null) {
            assetService.dispose();
        }
    }
}
