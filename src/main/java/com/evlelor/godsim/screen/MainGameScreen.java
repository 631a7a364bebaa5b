/*
 * Runs one game session as a libGDX screen. The constructor builds the mode's world, creates the
 * simulation managers and shares them through a SimulationContext driven by a SimulationEngine. It
 * may apply the latest save, spawns the population and installs an InputService whose callbacks
 * act on this screen. Each frame pushes menu state into input, advances input, simulation and
 * effects, refreshes hover, follows the selection, autosaves, drops stale selections and draws.
 * The settings menu edits a copy that reaches the live settings only on apply.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.ClientSettingsService;
import com.evlelor.godsim.config.TextureScaleOption;
import com.evlelor.godsim.config.WindowModeOption;
import com.evlelor.godsim.entities.ContentBootstrap;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.entity.BuildingSelectionSystem;
import com.evlelor.godsim.entity.EntityKind;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.entity.EntitySelectionSystem;
import com.evlelor.godsim.events.EventBus;
import com.evlelor.godsim.events.EventManager;
import com.evlelor.godsim.historical.HistoricalScenarioBootstrap;
import com.evlelor.godsim.historical.HistoricalWorldGenerator;
import com.evlelor.godsim.input.InputService;
import com.evlelor.godsim.kingdom.DiplomacyManager;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomBootstrap;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.mapimport.PngMapWorldGenerator;
import com.evlelor.godsim.mode.GameSessionConfig;
import com.evlelor.godsim.powers.PowerCastResult;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.rendering.BuildingInspectorTab;
import com.evlelor.godsim.rendering.EffectManager;
import com.evlelor.godsim.rendering.HumanInspectorTab;
import com.evlelor.godsim.rendering.InspectorClickTarget;
import com.evlelor.godsim.rendering.InspectorLinkActionType;
import com.evlelor.godsim.rendering.KingdomInspectorTab;
import com.evlelor.godsim.rendering.PauseMenuAction;
import com.evlelor.godsim.rendering.SettingsMenuAction;
import com.evlelor.godsim.rendering.SettingsMenuCategory;
import com.evlelor.godsim.rendering.SettingsMenuOption;
import com.evlelor.godsim.rendering.SidebarPanelTab;
import com.evlelor.godsim.rendering.UiLayout;
import com.evlelor.godsim.rendering.UiRenderer;
import com.evlelor.godsim.rendering.UiScaleManager;
import com.evlelor.godsim.rendering.VillageInspectorTab;
import com.evlelor.godsim.rendering.WorldRenderer;
import com.evlelor.godsim.save.GameState;
import com.evlelor.godsim.save.SaveService;
import com.evlelor.godsim.simulation.ConflictSystem;
import com.evlelor.godsim.simulation.DayNightCycle;
import com.evlelor.godsim.simulation.EnvironmentSystem;
import com.evlelor.godsim.simulation.EventTriggerSystem;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.simulation.KingdomSimulationSystem;
import com.evlelor.godsim.simulation.SeasonCycle;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.simulation.SimulationEngine;
import com.evlelor.godsim.simulation.TickClock;
import com.evlelor.godsim.simulation.TimeFormatter;
import com.evlelor.godsim.simulation.VillageReactionSystem;
import com.evlelor.godsim.simulation.WeatherSystem;
import com.evlelor.godsim.simulation.WorldCalendar;
import com.evlelor.godsim.util.AppPaths;
import com.evlelor.godsim.util.DevLogger;
import com.evlelor.godsim.world.World;
import com.evlelor.godsim.world.WorldGenerator;
import com.evlelor.godsim.worldlaw.WorldLaw;
import com.evlelor.godsim.worldlaw.WorldLawRegistry;

import java.util.Locale;
import java.util.Random;

public final class MainGameScreen extends ScreenAdapter {
    private final GodSimulatorGame game;
    private final AssetService assetService;
    private final ClientSettings clientSettings;
    private final GameSessionConfig sessionConfig;
    private final ClientSettingsService clientSettingsService;

    /**
     * World camera in world units: resize fixes its height at 36 and derives its width from the
     * world viewport's aspect, while its zoom is set once from the world size.
     */
    private final OrthographicCamera worldCamera;
    private final OrthographicCamera uiCamera;
    private final ShapeRenderer shapeRenderer;
    private final SpriteBatch spriteBatch;

    private final World world;
    private final EntityManager entityManager;
    private final EventBus eventBus;
    private final EventManager eventManager;
    private final PowerManager powerManager;
    private final TickClock tickClock;
    private final DayNightCycle dayNightCycle;
    private final WorldCalendar worldCalendar;
    private final SeasonCycle seasonCycle;
    private final WeatherSystem weatherSystem;
    private final EffectManager effectManager;
    private final GameMessageLog messageLog;
    private final KingdomManager kingdomManager;
    private final DiplomacyManager diplomacyManager;
    private final WorldLawRegistry worldLawRegistry;
    private final SaveService saveService;
    private final UiScaleManager uiScaleManager;
    private final SimulationContext simulationContext;
    private final SimulationEngine simulationEngine;

    private final WorldRenderer worldRenderer;
    private final UiRenderer uiRenderer;
    private final InputService inputService;
    private final EntitySelectionSystem selectionSystem;
    private final BuildingSelectionSystem buildingSelectionSystem;

    /**
     * Selection and hover state shared by the input callbacks, the per-frame update and both
     * renderers; null means nothing is selected or hovered. A click selects either a building or
     * an entity, never both.
     */
    private BaseEntity selectedEntity;
    private BaseEntity hoveredEntity;
    private VillageBuilding selectedBuilding;
    private VillageBuilding hoveredBuilding;
    /**
     * Boxed so null can mean no tile: the selected tile is cleared on cancel, and the hover tile
     * when the mouse leaves the world.
     */
    private Integer selectedTileX;
    private Integer selectedTileY;
    private Integer hoverTileX;
    private Integer hoverTileY;
    /**
     * Kingdom shown in the kingdom inspector. It is resolved from the clicked object or the tile
     * owner and is null when neither applies.
     */
    private String selectedKingdomId;
    private boolean settingsMenuOpen;
    private boolean pauseMenuOpen;
    /**
     * Set when settings were opened from the pause menu, so closing or applying settings brings
     * that menu back instead of resuming play.
     */
    private boolean reopenPauseMenuAfterSettings;
    /**
     * Set after returnToMainMenu has already saved, so dispose does not write the session a second
     * time.
     */
    private boolean skipDisposeSave;
    /**
     * While true, each frame recentres the camera on the selected living human or the selected
     * building. Manual panning, a new non-human click or losing the selection clears it.
     */
    private boolean followSelection;
    /**
     * Copy of clientSettings that the settings menu edits. It is created when the menu opens and
     * cleared on cancel or apply; edits reach the live settings only through applySettingsMenu.
     */
    private ClientSettings settingsDraft;
    private SettingsMenuCategory settingsCategory = SettingsMenuCategory.GRAPHICS;
    /**
     * True once the draft was edited or reset, so cancelling can report that changes were
     * discarded.
     */
    private boolean settingsDirty;
    private SidebarPanelTab sidebarTab = SidebarPanelTab.SELECTION;
    private BuildingInspectorTab buildingInspectorTab = BuildingInspectorTab.OVERVIEW;
    private HumanInspectorTab humanInspectorTab = HumanInspectorTab.OVERVIEW;
    private VillageInspectorTab villageInspectorTab = VillageInspectorTab.OVERVIEW;
    private KingdomInspectorTab kingdomInspectorTab = KingdomInspectorTab.OVERVIEW;

    /**
     * Status line text, cleared when statusDuration runs out. The first message lasts 4 seconds,
     * later ones 3.1 seconds through setStatus.
     */
    private String statusText = "Willkommen, Gottheit";
    private float statusDuration = 4.0f;
    /**
     * -1 means no autosave yet. Integer division makes -1 / interval equal 0, so the first
     * autosave comes once the clock reaches the first full interval.
     */
    private long lastAutosaveTick = -1L;

    public MainGameScreen(GodSimulatorGame game, AssetService assetService, ClientSettings clientSettings) {
        this(game, assetService, clientSettings, GameSessionConfig.normalDefault());
    }

    public MainGameScreen(
            GodSimulatorGame game,
            AssetService assetService,
            ClientSettings clientSettings,
            GameSessionConfig sessionConfig
    ) {
        this.game = game;
        this.assetService = assetService;
        this.clientSettings = clientSettings;
        // A null session config falls back to the normal default, so later calls on it need no
        // null check.
        this.sessionConfig = sessionConfig != null ? sessionConfig : GameSessionConfig.normalDefault();
        this.clientSettingsService = new ClientSettingsService();
        // The logger switch is set before the first log line so boot messages follow the player's
        // choice; sanitize runs before the settings feed the managers created below.
        DevLogger.setEnabled(clientSettings.devLoggerEnabled);
        DevLogger.info("BOOT", "MainGameScreen init / mode=" + this.sessionConfig.mode().name());
        clientSettings.sanitize();

        // One Random seeded from the world seed goes to the simulation context and to both
        // population bootstraps, so their draws come from a single seeded sequence.
        Random rnd = new Random(this.sessionConfig.worldSeed());

        // Starts with a 64 by 36 viewport centred on the configured world size; resize later
        // replaces the width with one matching the screen's aspect.
        worldCamera = new OrthographicCamera(64f, 36f);
        worldCamera.position.set(this.sessionConfig.worldWidth() * 0.5f, this.sessionConfig.worldHeight() * 0.5f, 0f);

        uiCamera = new OrthographicCamera();

        shapeRenderer = new ShapeRenderer();
        spriteBatch = new SpriteBatch();

        // Historical mode takes precedence over custom map mode; only when neither is set is a
        // procedural world generated from the seed.
        world = this.sessionConfig.historicalMode()
                ? new HistoricalWorldGenerator().generate(this.sessionConfig.historicalScenario())
                : this.sessionConfig.customMapMode()
                ? new PngMapWorldGenerator().generate(this.sessionConfig.importedMap())
                : new WorldGenerator(this.sessionConfig.worldSeed()).generate(this.sessionConfig.worldWidth(), this.sessionConfig.worldHeight());
        // Zoom is fitted to the generated world's own width and height, which for scenario and PNG
        // maps come from the map itself.
        worldCamera.zoom = recommendedInitialZoom(world.width(), world.height());
        worldCamera.update();

        entityManager = new EntityManager();
        eventBus = new EventBus();
        eventManager = new EventManager();
        powerManager = new PowerManager();
        tickClock = new TickClock();
        dayNightCycle = new DayNightCycle();
        worldCalendar = new WorldCalendar(dayNightCycle, this.sessionConfig.startYear());
        seasonCycle = new SeasonCycle();
        weatherSystem = new WeatherSystem();
        effectManager = new EffectManager();
        messageLog = new GameMessageLog();
        // The log limit comes from the settings here and is set again whenever the settings menu
        // is applied.
        messageLog.setMaxEntries(clientSettings.maxLogEntries);
        kingdomManager = new KingdomManager(this.sessionConfig.worldWidth(), this.sessionConfig.worldHeight());
        diplomacyManager = new DiplomacyManager();
        worldLawRegistry = new WorldLawRegistry();
        saveService = new SaveService();
        uiScaleManager = new UiScaleManager();

        statusText = this.sessionConfig.historicalMode()
                ? "Historischer Start: " + this.sessionConfig.sessionName()
                : this.sessionConfig.customMapMode()
                ? "Custom Map: " + this.sessionConfig.sessionName()
                : "Willkommen, Gottheit";

        // The context bundles the same manager instances this screen keeps in its fields, so
        // changes made through either reach the same objects.
        simulationContext = new SimulationContext(
                world,
                entityManager,
                eventBus,
                eventManager,
                powerManager,
                tickClock,
                dayNightCycle,
                worldCalendar,
                seasonCycle,
                weatherSystem,
                effectManager,
                messageLog,
                kingdomManager,
                diplomacyManager,
                worldLawRegistry,
                clientSettings,
                rnd
        );
        // The engine steps these four systems over the shared context, scaled by the session's
        // timeline scale.
        simulationEngine = new SimulationEngine(
                simulationContext,
                new EnvironmentSystem(),
                new EventTriggerSystem(),
                new KingdomSimulationSystem(),
                new ConflictSystem(),
                this.sessionConfig.timelineScale()
        );
        new VillageReactionSystem(simulationContext);

        // Only the saved world state is applied, and before any entities are spawned, so the
        // population below is placed on the loaded world. A missing save, or one without world
        // state, is skipped without a message.
        if (this.sessionConfig.loadLatestSave()) {
            GameState loaded = saveService.loadLatest();
            if (loaded != null && loaded.worldState != null) {
                SaveService.applyWorldState(world, loaded.worldState);
                messageLog.add("Save geladen: " + saveService.latestSaveFile().getFileName(), 280);
            }
        }

        // Powers are registered before the input service is built because their count is passed to
        // it below.
        ContentBootstrap.registerPowers(powerManager);
        // Historical sessions take their population and kingdoms from the scenario. Other modes
        // spawn starting entities randomly, then form kingdoms from the villages that exist after
        // spawning.
        if (this.sessionConfig.historicalMode()) {
            new HistoricalScenarioBootstrap().populate(
                    this.sessionConfig.historicalScenario(),
                    world,
                    entityManager,
                    kingdomManager,
                    clientSettings,
                    messageLog,
                    rnd
            );
            messageLog.add(
                    "IRL-Szenario: " + this.sessionConfig.sessionName(),
                    320
            );
        } else {
            ContentBootstrap.spawnInitialEntities(world, entityManager, rnd, clientSettings);
            KingdomBootstrap.initialize(entityManager.byType(VillageEntity.class), kingdomManager, rnd, messageLog);
            if (this.sessionConfig.customMapMode()) {
                messageLog.add("PNG-Karte geladen: " + this.sessionConfig.importedMap().displayName(), 320);
                messageLog.add("Quelle: " + this.sessionConfig.importedMap().sourcePath(), 320);
            }
        }

        worldRenderer = new WorldRenderer(worldCamera, shapeRenderer, spriteBatch, assetService, clientSettings);
        uiRenderer = new UiRenderer(uiCamera, shapeRenderer, spriteBatch, assetService.defaultFont(), assetService, clientSettings);
        selectionSystem = new EntitySelectionSystem();
        buildingSelectionSystem = new BuildingSelectionSystem();
        // Callbacks through which the input service reports actions; each one changes this
        // screen's selection, menu or settings state directly.
        inputService = new InputService(
            worldCamera,
            world,
            new InputService.InputActions() {
                @Override
                public void onCastAt(int tileX, int tileY) {
                    // A failed cast is shown as status and also written to the log; a successful
                    // one only updates the status.
                    PowerCastResult result = powerManager.castSelected(simulationContext, tileX, tileY);
                    setStatus(result.message());
                    if (!result.success()) {
                        simulationContext.messageLog().add(result.message(), 110);
                    }
                }

                @Override
                public void onSelectAt(float worldX, float worldY, int tileX, int tileY) {
                    // Entity and building are picked independently at the same world point; the
                    // rule below keeps one of them.
                    BaseEntity entityCandidate = selectionSystem.pick(entityManager, worldX, worldY);
                    VillageBuilding buildingCandidate = buildingSelectionSystem.pick(entityManager, worldX, worldY);
                    // The building wins unless the entity pick is a human or an animal. A village
                    // overlapping one of its buildings therefore yields the building, while a
                    // human standing on a building is selected instead.
                    boolean preferBuilding = buildingCandidate != null
                            && !(entityCandidate instanceof HumanEntity)
                            && (entityCandidate == null || entityCandidate.kind() != EntityKind.ANIMAL);
                    selectedBuilding = preferBuilding ? buildingCandidate : null;
                    selectedEntity = preferBuilding ? null : entityCandidate;
                    if (preferBuilding) {
                        buildingInspectorTab = BuildingInspectorTab.OVERVIEW;
                    }
                    selectedTileX = tileX;
                    selectedTileY = tileY;
                    // Following survives only when the new selection is a human; a building or any
                    // other selection stops it.
                    if (!(selectedEntity instanceof HumanEntity)) {
                        followSelection = false;
                    }
                    // Kingdom and sidebar tab are derived from the new selection, and inspector
                    // scrolling restarts at the top.
                    selectedKingdomId = resolveSelectedKingdomId(tileX, tileY, selectedEntity, selectedBuilding);
                    sidebarTab = deriveSidebarTabForSelection(selectedEntity, selectedBuilding, selectedKingdomId, selectedTileX);
                    uiRenderer.resetInspectorScrolls();
                }

                @Override
                public void onSelectPower(int index) {
                    powerManager.selectIndex(index);
                }

                @Override
                public void onHoverAt(int tileX, int tileY, boolean inBounds) {
                    // Leaving the world sets both hover coordinates to null, which the renderers
                    // receive each frame.
                    if (!inBounds) {
                        hoverTileX = null;
                        hoverTileY = null;
                        return;
                    }
                    hoverTileX = tileX;
                    hoverTileY = tileY;
                }

                @Override
                public void onCancelSelection() {
                    // With the pause menu open, cancel closes the menu and resumes play instead of
                    // clearing the selection.
                    if (pauseMenuOpen) {
                        closePauseMenu(true);
                        return;
                    }
                    selectedEntity = null;
                    selectedBuilding = null;
                    selectedTileX = null;
                    selectedTileY = null;
                    selectedKingdomId = null;
                    followSelection = false;
                    sidebarTab = SidebarPanelTab.SELECTION;
                    uiRenderer.resetInspectorScrolls();
                }

                @Override
                public void onTogglePause() {
                    // Like cancel, the pause key first closes an open pause menu and resumes
                    // before it ever toggles the engine.
                    if (pauseMenuOpen) {
                        closePauseMenu(true);
                        return;
                    }
                    // togglePaused returns the new paused state, which chooses the message.
                    boolean paused = simulationEngine.togglePaused();
                    String text = paused ? "Simulation pausiert" : "Simulation fortgesetzt";
                    setStatus(text);
                    messageLog.add(text, 120);
                }

                @Override
                public void onAdjustSimulationSpeed(int direction) {
                    simulationEngine.adjustSpeed(direction);
                    // The speed label notes when the simulation is still paused.
                    String text = "Tempo " + simulationEngine.speedOption().label() + (simulationEngine.paused() ? " (pausiert)" : "");
                    setStatus(text);
                    messageLog.add(text, 120);
                }

                @Override
                public void onToggleHelpOverlay() {
                    // Hotkey toggles change the live settings and persist them at once, bypassing
                    // the settings draft. Each announces its new state as status and as a log
                    // entry.
                    clientSettings.showHelpOverlay = !clientSettings.showHelpOverlay;
                    persistClientSettings();
                    announceToggle("Hilfe", clientSettings.showHelpOverlay);
                }

                @Override
                public void onToggleBorderOverlay() {
                    clientSettings.showBorderOverlay = !clientSettings.showBorderOverlay;
                    persistClientSettings();
                    announceToggle("Grenzen", clientSettings.showBorderOverlay);
                }

                @Override
                public void onToggleDecorations() {
                    clientSettings.showDecorations = !clientSettings.showDecorations;
                    persistClientSettings();
                    announceToggle("Dekorationen", clientSettings.showDecorations);
                }

                @Override
                public void onToggleWeatherEffects() {
                    clientSettings.showWeatherEffects = !clientSettings.showWeatherEffects;
                    persistClientSettings();
                    announceToggle("Wettereffekte", clientSettings.showWeatherEffects);
                }

                @Override
                public void onTogglePowerPreview() {
                    clientSettings.showPowerPreview = !clientSettings.showPowerPreview;
                    persistClientSettings();
                    announceToggle("Kraftvorschau", clientSettings.showPowerPreview);
                }

                @Override
                public void onToggleKingdomLabels() {
                    clientSettings.showKingdomLabels = !clientSettings.showKingdomLabels;
                    persistClientSettings();
                    announceToggle("Reichslabels", clientSettings.showKingdomLabels);
                }

                @Override
                public void onTogglePowerTooltips() {
                    clientSettings.showPowerTooltips = !clientSettings.showPowerTooltips;
                    persistClientSettings();
                    announceToggle("Tooltips", clientSettings.showPowerTooltips);
                }

                @Override
                public void onToggleWorldLaw(int index) {
                    toggleWorldLaw(index);
                }

                @Override
                public void onCycleTextureSize(int direction) {
                    cycleTextureSize(direction);
                }

                @Override
                public void onFocusSelection() {
                    focusSelection();
                }

                @Override
                public void onToggleFollowSelection() {
                    toggleFollowSelection();
                }

                @Override
                public void onToggleSettingsMenu() {
                    toggleSettingsMenu();
                }

                @Override
                public void onTogglePauseMenu() {
                    togglePauseMenu();
                }

                @Override
                public void onPauseMenuAction(PauseMenuAction action) {
                    handlePauseMenuAction(action);
                }

                @Override
                public void onManualCameraPan() {
                    // Panning by hand ends following; the status is only set when following was
                    // actually on.
                    if (followSelection) {
                        followSelection = false;
                        setStatus("Freie Kamera");
                    }
                }

                @Override
                public void onSelectSidebarTab(SidebarPanelTab tab) {
                    selectSidebarTab(tab);
                }

                @Override
                public void onSelectSidebarSubTab(int index) {
                    selectSidebarSubTab(index);
                }

                @Override
                public boolean onUiClick(int screenX, int screenY) {
                    // Returns true only when the click hit an inspector link and that link was
                    // handled.
                    InspectorClickTarget clickTarget = uiRenderer.clickTargetAt(screenX, screenY, settingsMenuOpen);
                    return clickTarget != null && handleInspectorClick(clickTarget);
                }

                @Override
                public void onSelectSettingsCategory(SettingsMenuCategory category) {
                    selectSettingsCategory(category);
                }

                @Override
                public void onSettingsAction(SettingsMenuAction action) {
                    handleSettingsAction(action);
                }

                @Override
                public void onAdjustSetting(SettingsMenuOption option, int direction) {
                    adjustSetting(option, direction);
                }

                @Override
                public boolean onUiScroll(int screenX, int screenY, float amountY) {
                        // Scroll input is forwarded with the current menu and tab state, and the
                        // renderer reports whether it consumed the scroll.
                        return uiRenderer.scrollAt(
                            screenX,
                            screenY,
                            settingsMenuOpen,
                            pauseMenuOpen,
                            sidebarTab,
                            amountY
                        );
                }
            },
            Gdx.graphics.getWidth(),
            Gdx.graphics.getHeight(),
            powerManager.powers().size,
            30f * clientSettings.cameraSpeedMultiplier,
            clientSettings.cameraMinZoom,
            clientSettings.cameraMaxZoom,
            clientSettings.cameraZoomStep
        );

        // The input service is installed and resize runs once, so cameras, UI and input match the
        // window before the first frame.
        Gdx.input.setInputProcessor(inputService);
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        messageLog.add("Saves: " + AppPaths.savesDir(), 420);
        messageLog.add("Settings: " + AppPaths.settingsFile(), 420);
        messageLog.add("Logs: " + AppPaths.logsDir(), 420);
        DevLogger.info("BOOT", "World ready " + this.sessionConfig.worldWidth() + "x" + this.sessionConfig.worldHeight());
    }

    @Override
    public void show() {
        // show and resume reinstall the input processor because hide clears it.
        Gdx.input.setInputProcessor(inputService);
    }

    @Override
    public void resume() {
        Gdx.input.setInputProcessor(inputService);
    }

    @Override
    public void render(float delta) {
        // The UI scale is resolved once per frame and given to both the input service and the UI
        // renderer, so hit testing and drawing use the same scale.
        float resolvedUiScale = uiScaleManager.resolveUiScale(
            clientSettings,
            Gdx.graphics.getWidth(),
            Gdx.graphics.getHeight()
        );
        // Screen state is pushed into the input service before its update, so this frame's input
        // is read against the current menus, tabs and power list.
        inputService.setPowerCount(powerManager.powers().size);
        inputService.setSelectedPowerIndex(powerManager.selectedIndex());
        inputService.setSettingsMenuOpen(settingsMenuOpen);
        inputService.setPauseMenuOpen(pauseMenuOpen);
        inputService.setSidebarTab(sidebarTab);
        inputService.setSidebarSubtabCount(activeSidebarSubtabCount());
        inputService.setSettingsCategory(settingsCategory);
        inputService.setSettingsScrollOffset(uiRenderer.settingsScrollOffset());
        inputService.setUiScale(resolvedUiScale);
        inputService.update(delta);
        // The simulation steps after input, so actions taken this frame apply before the step;
        // effects advance with the same delta.
        simulationEngine.update(delta);
        effectManager.update(delta);
        // No hover is picked while the settings menu is open, or while the mouse is over UI or
        // outside the world.
        hoveredEntity = settingsMenuOpen || inputService.mouseOverUi() || !inputService.mouseInBounds()
            ? null
            : selectionSystem.pick(entityManager, inputService.mouseWorldX(), inputService.mouseWorldY());
        hoveredBuilding = settingsMenuOpen || inputService.mouseOverUi() || !inputService.mouseInBounds()
            ? null
            : buildingSelectionSystem.pick(entityManager, inputService.mouseWorldX(), inputService.mouseWorldY());
        // Mirrors the click rule: a hovered human or animal hides the building under it.
        if (hoveredEntity instanceof HumanEntity || (hoveredEntity != null && hoveredEntity.kind() == EntityKind.ANIMAL)) {
            hoveredBuilding = null;
        }
        // A followed human is tracked only while alive; a followed building is tracked at its tile
        // centre.
        if (followSelection && selectedEntity instanceof HumanEntity && selectedEntity.alive()) {
            inputService.focusOn(selectedEntity.x(), selectedEntity.y());
        } else if (followSelection && selectedBuilding != null) {
            inputService.focusOn(selectedBuilding.tileX() + 0.5f, selectedBuilding.tileY() + 0.5f);
        }

        // Autosave runs after the simulation step, so it captures this frame's state.
        maybeAutosave();

        // Selections that no longer exist are dropped after following and autosave; the follow
        // check above already skips dead humans.
        if (selectedEntity != null && !selectedEntity.alive()) {
            selectedEntity = null;
            followSelection = false;
        }
        // A selected building is kept only while its owning village exists, is alive and still
        // lists the building by id.
        if (selectedBuilding != null) {
            BaseEntity owner = entityManager.getById(selectedBuilding.villageId());
            if (!(owner instanceof VillageEntity village)
                    || !village.alive()
                    || village.buildingById(selectedBuilding.id()) == null) {
                selectedBuilding = null;
                followSelection = false;
            }
        }

        // The countdown clears the text once when it crosses zero. The duration then stays at or
        // below zero until setStatus sets a new one.
        if (statusDuration > 0f) {
            statusDuration -= delta;
            if (statusDuration <= 0f) {
                statusText = "";
            }
        }

        // Clears the whole back buffer to near-black before the world viewport is drawn.
        Gdx.gl.glClearColor(0.03f, 0.035f, 0.045f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The world renderer gets the world viewport in framebuffer pixels and the backbuffer
        // size, which can differ from the logical window size on high-density displays.
        worldRenderer.render(
                world,
                entityManager,
                effectManager,
                dayNightCycle,
                weatherSystem,
                tickClock.tick(),
                kingdomManager,
                hoverTileX,
                hoverTileY,
                hoveredEntity,
                selectedEntity,
                hoveredBuilding,
                selectedBuilding,
                selectedKingdomId,
            powerManager.selected(),
            framebufferViewportX(),
            framebufferViewportY(),
            framebufferViewportWidth(),
            framebufferViewportHeight(),
            Gdx.graphics.getBackBufferWidth(),
            Gdx.graphics.getBackBufferHeight()
        );
        // With showUi off, the world is drawn without any UI layer, including status and menus.
        if (clientSettings.showUi) {
                uiRenderer.render(
                    simulationContext,
                    selectedEntity,
                    hoveredEntity,
                    selectedKingdom(),
                    followSelection,
                    settingsMenuOpen,
                    pauseMenuOpen,
                    settingsDraft,
                    settingsCategory,
                    settingsDirty,
                    sidebarTab,
                    buildingInspectorTab,
                    humanInspectorTab,
                    villageInspectorTab,
                    kingdomInspectorTab,
                    selectedBuilding,
                    hoveredBuilding,
                    selectedTileX,
                    selectedTileY,
                    hoverTileX,
                    hoverTileY,
                    statusText,
                    simulationEngine.paused(),
                    simulationEngine.speedDisplayLabel(),
                    resolvedUiScale
                );
        }
    }

    @Override
    public void resize(int width, int height) {
        // UiLayout gives the world's share of the window. The camera keeps 36 units of height and
        // scales its width by that area's aspect: a 1600 by 900 area gives 36 × 1.78 = 64 units.
        // Math.max keeps a zero-height area from dividing by zero.
        float[] worldViewport = logicalViewportBounds(width, height);
        float aspect = worldViewport[2] / Math.max(1f, worldViewport[3]);
        worldCamera.viewportHeight = 36f;
        worldCamera.viewportWidth = 36f * aspect;
        worldCamera.update();
        // Only windowed mode records the window size, and it is saved on every resize.
        if (clientSettings.windowMode == WindowModeOption.WINDOWED) {
            clientSettings.windowWidth = width;
            clientSettings.windowHeight = height;
            persistClientSettings();
        }
        uiRenderer.resize(width, height);
        inputService.resize(width, height);
        // The input service's UI scale is recomputed because the resolved scale depends on the new
        // window size.
        inputService.setUiScale(uiScaleManager.resolveUiScale(clientSettings, width, height));
        int[] framebufferViewport = framebufferViewportBounds(width, height);
        DevLogger.info(
                "LAYOUT",
                "resize window=" + width + "x" + height
                        + " backbuffer=" + Gdx.graphics.getBackBufferWidth() + "x" + Gdx.graphics.getBackBufferHeight()
                        + " worldLogical=" + Math.round(worldViewport[0]) + "," + Math.round(worldViewport[1])
                        + " " + Math.round(worldViewport[2]) + "x" + Math.round(worldViewport[3])
                        + " worldFramebuffer=" + framebufferViewport[0] + "," + framebufferViewport[1]
                + " " + framebufferViewport[2] + "x" + framebufferViewport[3]
                        + " camera=" + worldCamera.viewportWidth + "x" + worldCamera.viewportHeight
        );
    }

    private int viewportX() {
        return Math.round(logicalViewportBounds()[0]);
    }

    private int viewportY() {
        return Math.round(logicalViewportBounds()[1]);
    }

    private int viewportWidth() {
        return Math.round(logicalViewportBounds()[2]);
    }

    private int viewportHeight() {
        return Math.round(logicalViewportBounds()[3]);
    }

    /**
     * These helpers recompute the bounds from the current window size on every call.
     */
    private int framebufferViewportX() {
        return framebufferViewportBounds()[0];
    }

    private int framebufferViewportY() {
        return framebufferViewportBounds()[1];
    }

    private int framebufferViewportWidth() {
        return framebufferViewportBounds()[2];
    }

    private int framebufferViewportHeight() {
        return framebufferViewportBounds()[3];
    }

    private float[] logicalViewportBounds() {
        return logicalViewportBounds(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    private float[] logicalViewportBounds(int width, int height) {
        return UiLayout.worldViewportBounds(width, height);
    }

    private int[] framebufferViewportBounds() {
        return framebufferViewportBounds(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Converts the logical world viewport into backbuffer pixel bounds, given both the logical and
     * the backbuffer size.
     */
    private int[] framebufferViewportBounds(int logicalWidth, int logicalHeight) {
        return UiLayout.toBackbufferBounds(
                logicalViewportBounds(logicalWidth, logicalHeight),
                logicalWidth,
                logicalHeight,
                Gdx.graphics.getBackBufferWidth(),
                Gdx.graphics.getBackBufferHeight()
        );
    }

    @Override
    public void hide() {
        // Detaches input so a hidden screen no longer receives events.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        // The exit save is skipped when returnToMainMenu already saved. Settings are always
        // persisted before the GL resources are released.
        if (clientSettings.saveOnExit && !skipDisposeSave) {
            saveService.saveLatest(simulationContext);
        }
        persistClientSettings();
        worldRenderer.dispose();
        shapeRenderer.dispose();
        spriteBatch.dispose();
    }

    private void setStatus(String statusText) {
        this.statusText = statusText;
        // Every status set through here lasts 3.1 seconds of frame time.
        this.statusDuration = 3.1f;
    }

    private void maybeAutosave() {
        if (!clientSettings.autoSaveEnabled) {
            return;
        }
        // The interval has a floor of 20 ticks. Example with interval 20, starting from -1: tick
        // 15 gives 15 / 20 = 0 and is skipped. Tick 23 gives 1 and saves, tick 39 is skipped, and
        // tick 41 gives 2 and saves again.
        int interval = Math.max(20, clientSettings.autoSaveIntervalTicks);
        long tick = tickClock.tick();
        // several ticks may pass in one frame: save once the clock has crossed the next interval
        if (tick <= 0L || tick / interval == lastAutosaveTick / interval) {
            return;
        }
        // The tick is recorded before saving, so a failed save is not retried until the next
        // interval.
        lastAutosaveTick = tick;
        boolean success = saveService.saveLatest(simulationContext);
        if (success) {
            messageLog.add("Autosave " + TimeFormatter.formatMonthYear(worldCalendar) + " -> " + saveService.latestSaveFile().getFileName(), 220);
            setStatus("Autosave erfolgreich");
        } else {
            setStatus("Autosave fehlgeschlagen");
        }
    }

    /**
     * Whole values print without decimals, others with one; Locale.US keeps the separator a point.
     * So 2.0 gives "2" and 1.5 gives "1.5".
     */
    private String trimSpeed(float value) {
        int full = (int) value;
        if (Math.abs(value - full) < 0.001f) {
            return Integer.toString(full);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    private void persistClientSettings() {
        clientSettingsService.save(clientSettings);
    }

    /**
     * Shared by the hotkey toggles: the label plus "an" or "aus" goes to both the status line and
     * the log.
     */
    private void announceToggle(String label, boolean active) {
        String state = active ? "an" : "aus";
        String text = label + ": " + state;
        setStatus(text);
        messageLog.add(text, 120);
    }

    private Kingdom selectedKingdom() {
        return kingdomManager.getById(selectedKingdomId);
    }

    /**
     * Lookup order: the selected building's village, a selected village, a selected human's home
     * village, then the territory owner at the clicked tile. A blank kingdom id on a village means
     * it belongs to none, so the search continues.
     */
    private String resolveSelectedKingdomId(int tileX, int tileY, BaseEntity entity, VillageBuilding building) {
        if (building != null) {
            BaseEntity villageEntity = entityManager.getById(building.villageId());
            if (villageEntity instanceof VillageEntity village && !village.kingdomId().isBlank()) {
                return village.kingdomId();
            }
        }
        if (entity instanceof VillageEntity village && !village.kingdomId().isBlank()) {
            return village.kingdomId();
        }
        if (entity instanceof HumanEntity human) {
            BaseEntity humanVillage = entityManager.getById(human.homeVillageId());
            if (humanVillage instanceof VillageEntity home && !home.kingdomId().isBlank()) {
                return home.kingdomId();
            }
        }
        Kingdom owner = kingdomManager.ownerAt(tileX, tileY);
        return owner != null ? owner.id() : null;
    }

    private void toggleWorldLaw(int index) {
        // The index follows WorldLaw's declaration order; an index outside it is ignored.
        WorldLaw[] laws = WorldLaw.values();
        if (index < 0 || index >= laws.length) {
            return;
        }
        WorldLaw law = laws[index];
        boolean active = worldLawRegistry.toggle(law);
        // Turning peace mode on also forces a truce between every pair of existing kingdoms;
        // turning it off does not lift those truces.
        if (law == WorldLaw.PEACE_MODE && active) {
            enforceGlobalTruce();
        }
        String text = law.displayName() + ": " + (active ? "an" : "aus");
        setStatus(text);
        messageLog.add("Weltgesetz " + text, 180);
    }

    private void cycleTextureSize(int direction) {
        // The hotkey changes the live texture size and reloads assets at once, unlike the menu
        // option, which edits only the draft. When next returns the current option, nothing is
        // saved or reloaded.
        TextureScaleOption current = TextureScaleOption.fromPixels(clientSettings.textureSize);
        TextureScaleOption next = current.next(direction);
        if (next == current) {
            return;
        }
        clientSettings.textureSize = next.pixels();
        persistClientSettings();
        assetService.reloadGameplayAssets(clientSettings);
        setStatus("Texturgroesse " + clientSettings.textureSize + "px");
        messageLog.add("Grafik: Texturgroesse auf " + clientSettings.textureSize + "px gesetzt", 220);
    }

    private void focusSelection() {
        // Focus order: the selected building, a living selected entity, the selected kingdom's
        // living capital, and finally the selected tile centre. With none of these, the camera
        // stays put.
        if (selectedBuilding != null) {
            focusOn(selectedBuilding.tileX() + 0.5f, selectedBuilding.tileY() + 0.5f);
            return;
        }
        if (selectedEntity != null && selectedEntity.alive()) {
            focusOn(selectedEntity.x(), selectedEntity.y());
            return;
        }
        Kingdom kingdom = selectedKingdom();
        if (kingdom != null && kingdom.capitalVillageId() != null) {
            BaseEntity capital = entityManager.getById(kingdom.capitalVillageId());
            if (capital != null && capital.alive()) {
                focusOn(capital.x(), capital.y());
                return;
            }
        }
        if (selectedTileX != null && selectedTileY != null) {
            focusOn(selectedTileX + 0.5f, selectedTileY + 0.5f);
        }
    }

    private void focusOn(float x, float y) {
        inputService.focusOn(x, y);
        setStatus("Fokus verschoben");
    }

    private void toggleFollowSelection() {
        // A selected building takes precedence. Otherwise only a living human can be followed, and
        // any other selection switches following off.
        if (selectedBuilding != null) {
            followSelection = !followSelection;
            String text = followSelection ? "Folge Gebaeude " + selectedBuilding.displayName() : "Gebaeudefokus beendet";
            setStatus(text);
            messageLog.add(text, 140);
            return;
        }
        if (selectedEntity instanceof HumanEntity human && human.alive()) {
            followSelection = !followSelection;
            String text = followSelection ? "Folge " + human.name() : "Folgen beendet";
            setStatus(text);
            messageLog.add(text, 140);
        } else {
            setStatus("Keine Person oder kein Gebaeude ausgewaehlt");
            followSelection = false;
        }
    }

    private void togglePauseMenu() {
        // Menu key order: an open settings menu is cancelled first, which may reopen the pause
        // menu. Otherwise an open pause menu closes and resumes; failing both, the pause menu
        // opens.
        if (settingsMenuOpen) {
            cancelSettingsMenu();
            return;
        }
        if (pauseMenuOpen) {
            closePauseMenu(true);
            return;
        }
        openPauseMenu();
    }

    private void openPauseMenu() {
        // Opening the pause menu always pauses the simulation, whether it was running or not.
        pauseMenuOpen = true;
        simulationEngine.setPaused(true);
        setStatus("Menue geoeffnet");
    }

    /**
     * Passing false closes the menu but leaves the simulation paused.
     */
    private void closePauseMenu(boolean resumeSimulation) {
        pauseMenuOpen = false;
        if (resumeSimulation) {
            simulationEngine.setPaused(false);
            setStatus("Simulation fortgesetzt");
        } else {
            simulationEngine.setPaused(true);
        }
    }

    private void handlePauseMenuAction(PauseMenuAction action) {
        if (action == null) {
            return;
        }
        switch (action) {
            case RESUME -> closePauseMenu(true);
            case SETTINGS -> openSettingsMenu();
            case MAIN_MENU -> returnToMainMenu();
            // QUIT asks libGDX to exit the application; this method itself makes no save.
            case QUIT -> Gdx.app.exit();
        }
    }

    private void returnToMainMenu() {
        // All selection, hover and menu state is cleared and input detached before leaving, so
        // nothing in this screen reacts while the main menu is shown.
        pauseMenuOpen = false;
        reopenPauseMenuAfterSettings = false;
        settingsMenuOpen = false;
        followSelection = false;
        selectedEntity = null;
        selectedBuilding = null;
        hoveredEntity = null;
        hoveredBuilding = null;
        selectedTileX = null;
        selectedTileY = null;
        hoverTileX = null;
        hoverTileY = null;
        selectedKingdomId = null;
        Gdx.input.setInputProcessor(null);
        simulationEngine.setPaused(true);
        // Saving here sets skipDisposeSave, so a later dispose does not write the same session
        // again.
        if (clientSettings.saveOnExit) {
            saveService.saveLatest(simulationContext);
            skipDisposeSave = true;
        }
        game.showMainMenu();
    }

    private float recommendedInitialZoom(int worldWidth, int worldHeight) {
        // Fits the whole world into the current viewport and shows 58 percent of that span, never
        // below zoom 1. With the initial 64 by 36 viewport, a 256 by 256 world gives max(4, 7.11)
        // × 0.58 = 4.12. That is clamped between cameraMinZoom and the larger of cameraMaxZoom and
        // 4.5.
        float fitWidth = worldWidth / Math.max(1f, worldCamera.viewportWidth);
        float fitHeight = worldHeight / Math.max(1f, worldCamera.viewportHeight);
        float fit = Math.max(fitWidth, fitHeight);
        float recommended = Math.max(1f, fit * 0.58f);
        return MathUtils.clamp(recommended, clientSettings.cameraMinZoom, Math.max(clientSettings.cameraMaxZoom, 4.5f));
    }

    private void enforceGlobalTruce() {
        // Each unordered pair is visited once because j starts after i, so 4 kingdoms receive 6
        // truces.
        for (int i = 0; i < kingdomManager.kingdoms().size; i++) {
            Kingdom a = kingdomManager.kingdoms().get(i);
            for (int j = i + 1; j < kingdomManager.kingdoms().size; j++) {
                Kingdom b = kingdomManager.kingdoms().get(j);
                diplomacyManager.enforceTruce(a.id(), b.id(), simulationContext, 300);
            }
        }
    }

    private void toggleSettingsMenu() {
        if (settingsMenuOpen) {
            cancelSettingsMenu();
            return;
        }
        openSettingsMenu();
    }

    private void openSettingsMenu() {
        // Opening settings hides the pause menu and remembers to bring it back; the simulation's
        // paused state is left as it is.
        if (pauseMenuOpen) {
            reopenPauseMenuAfterSettings = true;
            pauseMenuOpen = false;
        }
        settingsMenuOpen = true;
        // The menu edits a fresh copy of the live settings and always starts on the graphics
        // category.
        settingsDraft = clientSettings.copy();
        settingsCategory = SettingsMenuCategory.GRAPHICS;
        settingsDirty = false;
        uiRenderer.resetSettingsScroll();
        setStatus("Einstellungen geoeffnet");
    }

    private void cancelSettingsMenu() {
        // Cancel discards the draft. When the pause menu is reopened, its own status message
        // replaces the discard notice.
        boolean hadChanges = settingsDirty;
        settingsMenuOpen = false;
        settingsDraft = null;
        settingsCategory = SettingsMenuCategory.GRAPHICS;
        settingsDirty = false;
        if (reopenPauseMenuAfterSettings) {
            reopenPauseMenuAfterSettings = false;
            openPauseMenu();
            return;
        }
        setStatus(hadChanges ? "Aenderungen verworfen" : "Einstellungen geschlossen");
    }

    private void handleSettingsAction(SettingsMenuAction action) {
        // Actions arriving while the menu is closed are ignored.
        if (!settingsMenuOpen) {
            return;
        }
        switch (action) {
            case APPLY -> applySettingsMenu();
            case CANCEL -> cancelSettingsMenu();
            case RESET -> resetSettingsDraft();
        }
    }

    private void selectSettingsCategory(SettingsMenuCategory category) {
        if (!settingsMenuOpen || category == null) {
            return;
        }
        settingsCategory = category;
        uiRenderer.resetSettingsScroll();
        setStatus("Settings: " + category.label());
    }

    private void selectSidebarTab(SidebarPanelTab tab) {
        // Sidebar tabs cannot be switched while the settings menu is open.
        if (tab == null || settingsMenuOpen) {
            return;
        }
        sidebarTab = tab;
        setStatus("Leiste: " + tab.label());
        uiRenderer.resetInspectorScrolls();
    }

    private void selectSidebarSubTab(int index) {
        // Negative indexes and indexes past the tab's subtab count are ignored. Tabs without
        // subtabs return before the scroll reset.
        if (settingsMenuOpen || index < 0) {
            return;
        }
        switch (sidebarTab) {
            case BUILDINGS -> {
                BuildingInspectorTab[] values = BuildingInspectorTab.values();
                if (index < values.length) {
                    buildingInspectorTab = values[index];
                }
            }
            case HUMANS -> {
                HumanInspectorTab[] values = HumanInspectorTab.values();
                if (index < values.length) {
                    humanInspectorTab = values[index];
                }
            }
            case VILLAGES -> {
                VillageInspectorTab[] values = VillageInspectorTab.values();
                if (index < values.length) {
                    villageInspectorTab = values[index];
                }
            }
            case KINGDOMS -> {
                KingdomInspectorTab[] values = KingdomInspectorTab.values();
                if (index < values.length) {
                    kingdomInspectorTab = values[index];
                }
            }
            default -> {
                return;
            }
        }
        uiRenderer.resetInspectorScrolls();
    }

    private boolean handleInspectorClick(InspectorClickTarget clickTarget) {
        // Focus links act only on the currently selected building; a link for any other building
        // is reported as not handled.
        if (clickTarget.actionType() == InspectorLinkActionType.FOCUS_BUILDING
                && selectedBuilding != null
                && selectedBuilding.id().equals(clickTarget.targetId())) {
            focusOn(selectedBuilding.tileX() + 0.5f, selectedBuilding.tileY() + 0.5f);
            setStatus("Fokus auf " + selectedBuilding.displayName());
            return true;
        }
        // Village and human links switch selection, sidebar tab and inspector subtab to the target
        // and move the camera there; a human link also starts following. An id that no longer
        // resolves to the expected type changes nothing and returns false.
        if (clickTarget.actionType() == InspectorLinkActionType.OPEN_VILLAGE) {
            BaseEntity entity = entityManager.getById(clickTarget.targetId());
            if (entity instanceof VillageEntity village) {
                selectedEntity = village;
                selectedBuilding = null;
                sidebarTab = SidebarPanelTab.VILLAGES;
                villageInspectorTab = VillageInspectorTab.OVERVIEW;
                selectedKingdomId = resolveSelectedKingdomId(village.tileX(), village.tileY(), village, null);
                uiRenderer.resetInspectorScrolls();
                focusOn(village.x(), village.y());
                return true;
            }
            return false;
        }
        if (clickTarget.actionType() == InspectorLinkActionType.SELECT_HUMAN) {
            BaseEntity entity = entityManager.getById(clickTarget.targetId());
            if (entity instanceof HumanEntity human) {
                selectedEntity = human;
                selectedBuilding = null;
                sidebarTab = SidebarPanelTab.HUMANS;
                humanInspectorTab = HumanInspectorTab.OVERVIEW;
                selectedKingdomId = resolveSelectedKingdomId(human.tileX(), human.tileY(), human, null);
                followSelection = true;
                uiRenderer.resetInspectorScrolls();
                focusOn(human.x(), human.y());
                return true;
            }
        }
        return false;
    }

    private SidebarPanelTab deriveSidebarTabForSelection(
            BaseEntity entity,
            VillageBuilding building,
            String kingdomId,
            Integer tileX
    ) {
        // Priority: BUILDINGS, HUMANS, VILLAGES, then SELECTION for an animal. KINGDOMS comes next
        // when a kingdom is known, SELECTION for a bare tile, and otherwise the current tab.
        if (building != null) {
            return SidebarPanelTab.BUILDINGS;
        }
        if (entity instanceof HumanEntity) {
            return SidebarPanelTab.HUMANS;
        }
        if (entity instanceof VillageEntity) {
            return SidebarPanelTab.VILLAGES;
        }
        if (entity != null && entity.kind() == EntityKind.ANIMAL) {
            return SidebarPanelTab.SELECTION;
        }
        if (kingdomId != null && !kingdomId.isBlank()) {
            return SidebarPanelTab.KINGDOMS;
        }
        if (tileX != null) {
            return SidebarPanelTab.SELECTION;
        }
        return sidebarTab;
    }

    private int activeSidebarSubtabCount() {
        // Tabs without inspector subtabs report zero; the input service receives this count every
        // frame.
        return switch (sidebarTab) {
            case BUILDINGS -> BuildingInspectorTab.values().length;
            case HUMANS -> HumanInspectorTab.values().length;
            case VILLAGES -> VillageInspectorTab.values().length;
            case KINGDOMS -> KingdomInspectorTab.values().length;
            default -> 0;
        };
    }

    private void resetSettingsDraft() {
        // Resets only the fields the menu exposes, and only in the draft; window size, camera
        // limits and other settings keep their values. The draft is marked dirty even if it
        // already held the defaults.
        ClientSettings defaults = new ClientSettings();
        ClientSettings target = ensureSettingsDraft();
        target.textureSize = defaults.textureSize;
        target.entityTextureSize = defaults.entityTextureSize;
        target.windowMode = defaults.windowMode;
        target.fullscreen = defaults.fullscreen;
        target.uiScaleMode = defaults.uiScaleMode;
        target.fontScalePercent = defaults.fontScalePercent;
        target.uiScale = defaults.uiScale;
        target.vSync = defaults.vSync;
        target.musicVolume = defaults.musicVolume;
        target.sfxVolume = defaults.sfxVolume;
        target.animalSpawnRate = defaults.animalSpawnRate;
        target.reproductionRate = defaults.reproductionRate;
        target.humanSurvivalDifficulty = defaults.humanSurvivalDifficulty;
        target.hungerSeverity = defaults.hungerSeverity;
        target.diseaseSeverity = defaults.diseaseSeverity;
        target.peacefulPopulationMode = defaults.peacefulPopulationMode;
        target.showBorderOverlay = defaults.showBorderOverlay;
        target.showDebugInfo = defaults.showDebugInfo;
        target.sanitize();
        settingsDirty = true;
        setStatus("Settings auf Standard gesetzt");
    }

    private void applySettingsMenu() {
        // Order: sanitize the draft, snapshot the live settings, copy the draft in, then compare
        // old and new to decide what must be rebuilt.
        ClientSettings draft = ensureSettingsDraft();
        draft.sanitize();
        ClientSettings previous = clientSettings.copy();
        // changed covers only the fields the menu edits and decides the status text and log entry;
        // the checks below decide the actual rebuilds.
        boolean changed = !sameMenuSettings(previous, draft);
        clientSettings.copyFrom(draft);
        clientSettings.sanitize();
        boolean graphicsChanged = previous.textureSize != clientSettings.textureSize
                || previous.entityTextureSize != clientSettings.entityTextureSize;
        boolean displayChanged = previous.windowMode != clientSettings.windowMode
                || previous.vSync != clientSettings.vSync;
        boolean uiScaleChanged = previous.uiScaleMode != clientSettings.uiScaleMode
                || previous.fontScalePercent != clientSettings.fontScalePercent
                || Math.abs(previous.uiScale - clientSettings.uiScale) > 0.001f;
        // Gameplay assets are reloaded only when the world or entity texture size changed.
        if (graphicsChanged) {
            assetService.reloadGameplayAssets(clientSettings);
        }
        // A window mode or VSync change goes through applyDisplaySettings, which also resizes and
        // persists. Otherwise VSync is set again and the settings are persisted here, so applying
        // always saves.
        if (displayChanged) {
            applyDisplaySettings();
        } else {
            Gdx.graphics.setVSync(clientSettings.vSync);
            persistClientSettings();
        }
        // A UI scale change resizes the UI renderer and gives the input service the newly resolved
        // scale.
        if (uiScaleChanged) {
            float resolvedUiScale = uiScaleManager.resolveUiScale(
                    clientSettings,
                    Gdx.graphics.getWidth(),
                    Gdx.graphics.getHeight()
            );
            uiRenderer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            inputService.setUiScale(resolvedUiScale);
        }
        // The log limit and the dev logger switch are taken from the new settings on every apply.
        messageLog.setMaxEntries(clientSettings.maxLogEntries);
        DevLogger.setEnabled(clientSettings.devLoggerEnabled);
        settingsMenuOpen = false;
        settingsDraft = null;
        settingsDirty = false;
        settingsCategory = SettingsMenuCategory.GRAPHICS;
        // As with cancel, a settings menu opened from the pause menu returns to it.
        if (reopenPauseMenuAfterSettings) {
            reopenPauseMenuAfterSettings = false;
            openPauseMenu();
        }
        String text = changed ? "Einstellungen angewendet" : "Keine Aenderungen";
        setStatus(text);
        if (changed) {
            messageLog.add(text, 150);
        }
    }

    private ClientSettings ensureSettingsDraft() {
        // Creates the draft on demand, so adjust and reset work even when no draft exists yet.
        if (settingsDraft == null) {
            settingsDraft = clientSettings.copy();
        }
        return settingsDraft;
    }

    private boolean sameMenuSettings(ClientSettings a, ClientSettings b) {
        // Compares exactly the values the settings menu can change; fullscreen follows windowMode,
        // and uiScale is not compared.
        return a.textureSize == b.textureSize
                && a.entityTextureSize == b.entityTextureSize
                && a.windowMode == b.windowMode
                && a.uiScaleMode == b.uiScaleMode
                && a.fontScalePercent == b.fontScalePercent
                && a.vSync == b.vSync
                && a.musicVolume == b.musicVolume
                && a.sfxVolume == b.sfxVolume
                && a.animalSpawnRate == b.animalSpawnRate
                && a.reproductionRate == b.reproductionRate
                && a.humanSurvivalDifficulty == b.humanSurvivalDifficulty
                && a.hungerSeverity == b.hungerSeverity
                && a.diseaseSeverity == b.diseaseSeverity
                && a.peacefulPopulationMode == b.peacefulPopulationMode
                && a.showBorderOverlay == b.showBorderOverlay
                && a.showDebugInfo == b.showDebugInfo;
    }

    private void adjustSetting(SettingsMenuOption option, int direction) {
        ClientSettings target = ensureSettingsDraft();
        // Every option edits only the draft and reports it with an "Entwurf" status. Numeric
        // options step by fixed amounts or through fixed lists, and on/off options ignore
        // direction.
        switch (option) {
            case TEXTURE_SIZE -> {
                TextureScaleOption current = TextureScaleOption.fromPixels(target.textureSize);
                target.textureSize = current.next(direction).pixels();
                setStatus("Entwurf: Welttexturen " + target.textureSize + "px");
            }
            case ENTITY_TEXTURE_SIZE -> {
                TextureScaleOption current = TextureScaleOption.fromPixels(target.entityTextureSize);
                target.entityTextureSize = current.next(direction).pixels();
                setStatus("Entwurf: Entity-Texturen " + target.entityTextureSize + "px");
            }
            case WINDOW_MODE -> {
                target.windowMode = target.windowMode.next(direction);
                // The fullscreen flag is kept in step with the window mode.
                target.fullscreen = target.windowMode == WindowModeOption.FULLSCREEN;
                setStatus("Entwurf: Fenstermodus " + target.windowMode.label());
            }
            case MUSIC_VOLUME -> {
                // Volumes move in steps of 10 and are clamped: 95 raised once gives 100, not 105.
                target.musicVolume = clampStep(target.musicVolume + direction * 10, 0, 100);
                setStatus("Entwurf: Musik " + target.musicVolume + "%");
            }
            case SFX_VOLUME -> {
                target.sfxVolume = clampStep(target.sfxVolume + direction * 10, 0, 100);
                setStatus("Entwurf: SFX " + target.sfxVolume + "%");
            }
            case ANIMAL_SPAWN_RATE -> {
                // Percentages cycle through fixed lists; a value not on the list first snaps to
                // the nearest entry and steps from there.
                target.animalSpawnRate = cycleIntChoice(target.animalSpawnRate, new int[]{25, 50, 75, 100, 125, 150, 175}, direction);
                setStatus("Entwurf: Tier-Spawnrate " + target.animalSpawnRate + "%");
            }
            case REPRODUCTION_RATE -> {
                target.reproductionRate = cycleIntChoice(target.reproductionRate, new int[]{50, 75, 100, 125, 150}, direction);
                setStatus("Entwurf: Reproduktion " + target.reproductionRate + "%");
            }
            case HUMAN_SURVIVAL -> {
                target.humanSurvivalDifficulty = cycleIntChoice(target.humanSurvivalDifficulty, new int[]{70, 85, 100, 115, 130, 145}, direction);
                setStatus("Entwurf: Menschen-Ueberleben " + target.humanSurvivalDifficulty + "%");
            }
            case HUNGER_SEVERITY -> {
                target.hungerSeverity = cycleIntChoice(target.hungerSeverity, new int[]{50, 75, 100, 125, 150}, direction);
                setStatus("Entwurf: Hungerhaerte " + target.hungerSeverity + "%");
            }
            case DISEASE_SEVERITY -> {
                target.diseaseSeverity = cycleIntChoice(target.diseaseSeverity, new int[]{50, 75, 100, 125, 150}, direction);
                setStatus("Entwurf: Krankheitshaerte " + target.diseaseSeverity + "%");
            }
            case PEACEFUL_POPULATION -> {
                target.peacefulPopulationMode = !target.peacefulPopulationMode;
                setStatus("Entwurf: Sanfte Population " + (target.peacefulPopulationMode ? "an" : "aus"));
            }
            case UI_SCALE -> {
                target.uiScaleMode = target.uiScaleMode.next(direction);
                setStatus("Entwurf: UI-Skalierung " + target.uiScaleMode.label());
            }
            case FONT_SIZE -> {
                target.fontScalePercent = cycleIntChoice(target.fontScalePercent, new int[]{85, 100, 115, 130}, direction);
                setStatus("Entwurf: Schriftgroesse " + target.fontScalePercent + "%");
            }
            case VSYNC -> {
                target.vSync = !target.vSync;
                setStatus("Entwurf: VSync " + (target.vSync ? "an" : "aus"));
            }
            case SHOW_BORDERS -> {
                target.showBorderOverlay = !target.showBorderOverlay;
                setStatus("Entwurf: Grenzen " + (target.showBorderOverlay ? "an" : "aus"));
            }
            case SHOW_DEBUG -> {
                target.showDebugInfo = !target.showDebugInfo;
                setStatus("Entwurf: Debug " + (target.showDebugInfo ? "an" : "aus"));
            }
        }
        // The draft is sanitized after every change and marked dirty, even when the step left the
        // value unchanged.
        target.sanitize();
        settingsDirty = true;
    }

    private void reloadGraphicsAssets(String message) {
        // Sanitizes and saves the live settings before reloading, so assets are built from the
        // stored values.
        clientSettings.sanitize();
        persistClientSettings();
        assetService.reloadGameplayAssets(clientSettings);
        setStatus(message);
        messageLog.add(message, 180);
    }

    private void applyDisplaySettings() {
        // Fullscreen uses the monitor's current display mode. Borderless is an undecorated window
        // of the display size, and windowed restores the saved window size.
        if (clientSettings.windowMode == WindowModeOption.FULLSCREEN) {
            Gdx.graphics.setUndecorated(false);
            Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
        } else if (clientSettings.windowMode == WindowModeOption.BORDERLESS) {
            Gdx.graphics.setUndecorated(true);
            Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
            Gdx.graphics.setWindowedMode(mode.width, mode.height);
        } else {
            Gdx.graphics.setUndecorated(false);
            Gdx.graphics.setWindowedMode(clientSettings.windowWidth, clientSettings.windowHeight);
        }
        Gdx.graphics.setVSync(clientSettings.vSync);
        // resize runs after the mode switch so cameras and UI match the new size; in windowed mode
        // it also records that size.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        persistClientSettings();
    }

    private int clampStep(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Steps one entry away from the listed value nearest to current, wrapping at both ends.
    private int cycleIntChoice(int current, int[] values, int direction) {
        int index = 0;
        int bestDelta = Integer.MAX_VALUE;
        // Example: current 90 in {50, 75, 100, 125, 150} is nearest to 100, so direction +1 gives
        // 125 and -1 gives 75. On a tie the earlier entry wins, since only a strictly smaller
        // delta replaces the best. Direction 0 just snaps to the nearest entry.
        for (int i = 0; i < values.length; i++) {
            int delta = Math.abs(values[i] - current);
            if (delta < bestDelta) {
                bestDelta = delta;
                index = i;
            }
        }
        index += Integer.signum(direction);
        if (index < 0) {
            index = values.length - 1;
        } else if (index >= values.length) {
            index = 0;
        }
        return values[index];
    }
}
