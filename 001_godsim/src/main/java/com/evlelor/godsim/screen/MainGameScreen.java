package com.evlelor.godsim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.ClientSettingsService;
import com.evlelor.godsim.config.TextureScaleOption;
import com.evlelor.godsim.entities.ContentBootstrap;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.entity.EntitySelectionSystem;
import com.evlelor.godsim.events.EventBus;
import com.evlelor.godsim.events.EventManager;
import com.evlelor.godsim.input.InputService;
import com.evlelor.godsim.kingdom.DiplomacyManager;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomBootstrap;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.powers.PowerCastResult;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.rendering.EffectManager;
import com.evlelor.godsim.rendering.SettingsMenuOption;
import com.evlelor.godsim.rendering.UiRenderer;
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
	private final AssetService assetService;
	private final ClientSettings clientSettings;
	private final ClientSettingsService clientSettingsService;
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
	private final SimulationContext simulationContext;
	private final SimulationEngine simulationEngine;
	private final WorldRenderer worldRenderer;
	private final UiRenderer uiRenderer;
	private final InputService inputService;
	private final EntitySelectionSystem selectionSystem;

	private BaseEntity selectedEntity;
	private BaseEntity hoveredEntity;
	private Integer selectedTileX;
	private Integer selectedTileY;
	private Integer hoverTileX;
	private Integer hoverTileY;
	private String selectedKingdomId;
	private boolean settingsMenuOpen;

	private boolean followSelection;
	private String statusText = "Willkommen, Gottheit";
	private float statusDuration = 4f;
	private long lastAutosaveTick = -1L;

	public MainGameScreen(AssetService assetService, ClientSettings clientSettings) {
		this.assetService = assetService;
		this.clientSettings = clientSettings;
		this.clientSettingsService = new ClientSettingsService();
		DevLogger.setEnabled(clientSettings.devLoggerEnabled);
		DevLogger.info("BOOT", "MainGameScreen init");
		this.clientSettings.sanitize();
		Random startupRandom = new Random(122734512L);
		worldCamera = new OrthographicCamera(64f, 36f);
		worldCamera.position.set(96f, 64f, 0f);
		uiCamera = new OrthographicCamera();
		shapeRenderer = new ShapeRenderer();
		spriteBatch = new SpriteBatch();

		world = new WorldGenerator(122734512L).generate(192, 128);
		entityManager = new EntityManager();
		eventBus = new EventBus();
		eventManager = new EventManager();
		powerManager = new PowerManager();
		tickClock = new TickClock();
		dayNightCycle = new DayNightCycle();
		worldCalendar = new WorldCalendar(dayNightCycle);
		seasonCycle = new SeasonCycle();
		weatherSystem = new WeatherSystem();
		effectManager = new EffectManager();
		messageLog = new GameMessageLog();
		messageLog.setMaxEntries(this.clientSettings.maxLogEntries);
		kingdomManager = new KingdomManager(192, 128);
		diplomacyManager = new DiplomacyManager();
		worldLawRegistry = new WorldLawRegistry();
		saveService = new SaveService();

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
			startupRandom
		);
		simulationEngine = new SimulationEngine(
			simulationContext,
			new EnvironmentSystem(),
			new EventTriggerSystem(),
			new KingdomSimulationSystem(),
			new ConflictSystem()
		);
		new VillageReactionSystem(simulationContext);

		GameState savedState = saveService.loadLatest();
		if (savedState != null && savedState.worldState != null) {
			SaveService.applyWorldState(world, savedState.worldState);
			messageLog.add("Save geladen: " + saveService.latestSaveFile().getFileName(), 280);
		}

		ContentBootstrap.registerPowers(powerManager);
		ContentBootstrap.spawnInitialEntities(world, entityManager, startupRandom, this.clientSettings);
		KingdomBootstrap.initialize(entityManager.byType(VillageEntity.class), kingdomManager, startupRandom, messageLog);

		worldRenderer = new WorldRenderer(worldCamera, shapeRenderer, spriteBatch, assetService, this.clientSettings);
		uiRenderer = new UiRenderer(uiCamera, shapeRenderer, spriteBatch, assetService.defaultFont(), assetService, this.clientSettings);
		selectionSystem = new EntitySelectionSystem();
		inputService = new InputService(worldCamera, world, new InputService.InputActions() {
			@Override
			public void onCastAt(int tileX, int tileY) {
				PowerCastResult result = powerManager.castSelected(simulationContext, tileX, tileY);
				setStatus(result.message());
				if (!result.success()) {
					simulationContext.messageLog().add(result.message(), 110);
				}
			}

			@Override
			public void onSelectAt(float worldX, float worldY, int tileX, int tileY) {
				selectedEntity = selectionSystem.pick(entityManager, worldX, worldY);
				selectedTileX = tileX;
				selectedTileY = tileY;
				if (!(selectedEntity instanceof HumanEntity)) {
					followSelection = false;
				}
				selectedKingdomId = resolveSelectedKingdomId(tileX, tileY, selectedEntity);
			}

			@Override
			public void onSelectPower(int index) {
				powerManager.selectIndex(index);
			}

			@Override
			public void onHoverAt(int tileX, int tileY, boolean inBounds) {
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
				selectedEntity = null;
				selectedTileX = null;
				selectedTileY = null;
				selectedKingdomId = null;
				followSelection = false;
			}

			@Override
			public void onTogglePause() {
				boolean paused = simulationEngine.togglePaused();
				String text = paused ? "Simulation pausiert" : "Simulation fortgesetzt";
				setStatus(text);
				messageLog.add(text, 120);
			}

			@Override
			public void onAdjustSimulationSpeed(int direction) {
				simulationEngine.adjustSpeed(direction);
				String text = "Tempo " + simulationEngine.speedOption().label() + (simulationEngine.paused() ? " (pausiert)" : "");
				setStatus(text);
				messageLog.add(text, 120);
			}

			@Override
			public void onToggleHelpOverlay() {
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
			public void onAdjustSetting(SettingsMenuOption option, int direction) {
				adjustSetting(option, direction);
			}
		}, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), powerManager.powers().size, 30f * this.clientSettings.cameraSpeedMultiplier, this.clientSettings.cameraMinZoom, this.clientSettings.cameraMaxZoom, this.clientSettings.cameraZoomStep);
		Gdx.input.setInputProcessor(inputService);
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		messageLog.add("Saves: " + AppPaths.savesDir(), 420);
		messageLog.add("Settings: " + AppPaths.settingsFile(), 420);
		messageLog.add("Logs: " + AppPaths.logsDir(), 420);
		DevLogger.info("BOOT", "World ready 192x128");
	}

	@Override
	public void render(float delta) {
		inputService.setPowerCount(powerManager.powers().size);
		inputService.setSelectedPowerIndex(powerManager.selectedIndex());
		inputService.setSettingsMenuOpen(settingsMenuOpen);
		inputService.setUiScale(clientSettings.uiScale);
		inputService.update(delta);
		simulationEngine.update(delta);
		effectManager.update(delta);
		hoveredEntity = (!settingsMenuOpen && !inputService.mouseOverUi() && inputService.mouseInBounds())
			? selectionSystem.pick(entityManager, inputService.mouseWorldX(), inputService.mouseWorldY())
			: null;

		if (followSelection && selectedEntity instanceof HumanEntity && selectedEntity.alive()) {
			inputService.focusOn(selectedEntity.x(), selectedEntity.y());
		}

		maybeAutosave();

		if (selectedEntity != null && !selectedEntity.alive()) {
			selectedEntity = null;
			followSelection = false;
		}
		if (statusDuration > 0f) {
			statusDuration -= delta;
			if (statusDuration <= 0f) statusText = "";
		}

		Gdx.gl.glClearColor(0.03f, 0.035f, 0.045f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		worldRenderer.render(world, entityManager, effectManager, dayNightCycle, weatherSystem, tickClock.tick(), kingdomManager, hoverTileX, hoverTileY, hoveredEntity, selectedEntity, selectedKingdomId, powerManager.selected());
		if (clientSettings.showUi) {
			uiRenderer.render(simulationContext, selectedEntity, hoveredEntity, selectedKingdom(), followSelection, settingsMenuOpen, selectedTileX, selectedTileY, hoverTileX, hoverTileY, statusText, simulationEngine.paused(), simulationEngine.speedDisplayLabel());
		}
	}

	@Override
	public void resize(int width, int height) {
		float aspect = width / (float) Math.max(1, height);
		worldCamera.viewportHeight = 36f;
		worldCamera.viewportWidth = 36f * aspect;
		worldCamera.update();
		uiRenderer.resize(width, height);
		inputService.resize(width, height);
		inputService.setUiScale(clientSettings.uiScale);
	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		if (clientSettings.saveOnExit) {
			saveService.saveLatest(simulationContext);
		}
		persistClientSettings();
		worldRenderer.dispose();
		shapeRenderer.dispose();
		spriteBatch.dispose();
	}

	private void setStatus(String text) {
		statusText = text;
		statusDuration = 3.1f;
	}

	private void maybeAutosave() {
		if (!clientSettings.autoSaveEnabled) return;
		int interval = Math.max(20, clientSettings.autoSaveIntervalTicks);
		long tick = tickClock.tick();
		if (tick <= 0L || tick % interval != 0L) return;
		if (tick == lastAutosaveTick) return;
		boolean success = saveService.saveLatest(simulationContext);
		if (success) {
			lastAutosaveTick = tick;
			messageLog.add("Autosave " + TimeFormatter.formatMonthYear(worldCalendar) + " -> " + saveService.latestSaveFile().getFileName(), 220);
			setStatus("Autosave erfolgreich");
		} else {
			setStatus("Autosave fehlgeschlagen");
		}
	}

	private String trimSpeed(float speed) {
		int fullSpeed = (int) speed;
		if (Math.abs(speed - fullSpeed) < 0.001f) return Integer.toString(fullSpeed);
		return String.format(Locale.US, "%.1f", speed);
	}

	private void persistClientSettings() {
		clientSettingsService.save(clientSettings);
	}

	private void announceToggle(String label, boolean enabled) {
		String state = enabled ? "an" : "aus";
		String text = label + ": " + state;
		setStatus(text);
		messageLog.add(text, 120);
	}

	private Kingdom selectedKingdom() {
		return kingdomManager.getById(selectedKingdomId);
	}

	private String resolveSelectedKingdomId(int tileX, int tileY, BaseEntity entity) {
		if (entity instanceof VillageEntity village && !village.kingdomId().isBlank()) return village.kingdomId();
		if (entity instanceof HumanEntity human) {
			BaseEntity homeEntity = entityManager.getById(human.homeVillageId());
			if (homeEntity instanceof VillageEntity home && !home.kingdomId().isBlank()) return home.kingdomId();
		}
		Kingdom owner = kingdomManager.ownerAt(tileX, tileY);
		return owner != null ? owner.id() : null;
	}

	private void toggleWorldLaw(int index) {
		WorldLaw[] laws = WorldLaw.values();
		if (index < 0 || index >= laws.length) return;
		WorldLaw law = laws[index];
		boolean newState = worldLawRegistry.toggle(law);
		if (law == WorldLaw.PEACE_MODE && newState) {
			enforceGlobalTruce();
		}
		String text = law.displayName() + ": " + (newState ? "an" : "aus");
		setStatus(text);
		messageLog.add("Weltgesetz " + text, 180);
	}

	private void cycleTextureSize(int direction) {
		TextureScaleOption current = TextureScaleOption.fromPixels(clientSettings.textureSize);
		TextureScaleOption next = current.next(direction);
		if (next == current) return;
		clientSettings.textureSize = next.pixels();
		persistClientSettings();
		assetService.reload(clientSettings);
		setStatus("Texturgroesse " + clientSettings.textureSize + "px");
		messageLog.add("Grafik: Texturgroesse auf " + clientSettings.textureSize + "px gesetzt", 220);
	}

	private void focusSelection() {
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
		if (selectedEntity instanceof HumanEntity human && human.alive()) {
			followSelection = !followSelection;
			String text = followSelection ? "Folge " + human.name() : "Folgen beendet";
			setStatus(text);
			messageLog.add(text, 140);
			return;
		}
		setStatus("Keine Person ausgewaehlt");
		followSelection = false;
	}

	private void enforceGlobalTruce() {
		for (int i = 0; i < kingdomManager.kingdoms().size; i++) {
			Kingdom a = kingdomManager.kingdoms().get(i);
			for (int j = i + 1; j < kingdomManager.kingdoms().size; j++) {
				Kingdom b = kingdomManager.kingdoms().get(j);
				diplomacyManager.enforceTruce(a.id(), b.id(), simulationContext, 300);
			}
		}
	}

	private void toggleSettingsMenu() {
		settingsMenuOpen = !settingsMenuOpen;
		String text = settingsMenuOpen ? "Einstellungen geoeffnet" : "Einstellungen geschlossen";
		setStatus(text);
	}

	private void adjustSetting(SettingsMenuOption option, int direction) {
		switch (option) {
			case TEXTURE_SIZE -> {
				TextureScaleOption current = TextureScaleOption.fromPixels(clientSettings.textureSize);
				clientSettings.textureSize = current.next(direction).pixels();
				reloadGraphicsAssets("Welttexturen " + clientSettings.textureSize + "px");
			}
			case ENTITY_TEXTURE_SIZE -> {
				TextureScaleOption current = TextureScaleOption.fromPixels(clientSettings.entityTextureSize);
				clientSettings.entityTextureSize = current.next(direction).pixels();
				reloadGraphicsAssets("Entity-Texturen " + clientSettings.entityTextureSize + "px");
			}
			case FULLSCREEN -> {
				clientSettings.fullscreen = !clientSettings.fullscreen;
				applyDisplaySettings();
				announceToggle("Fullscreen", clientSettings.fullscreen);
			}
			case MUSIC_VOLUME -> {
				clientSettings.musicVolume = clampStep(clientSettings.musicVolume + direction * 10, 0, 100);
				persistClientSettings();
				setStatus("Musik " + clientSettings.musicVolume + "%");
			}
			case SFX_VOLUME -> {
				clientSettings.sfxVolume = clampStep(clientSettings.sfxVolume + direction * 10, 0, 100);
				persistClientSettings();
				setStatus("SFX " + clientSettings.sfxVolume + "%");
			}
			case ANIMAL_SPAWN_RATE -> {
				clientSettings.animalSpawnRate = cycleIntChoice(clientSettings.animalSpawnRate, new int[] {25, 50, 75, 100, 125, 150, 175}, direction);
				persistClientSettings();
				setStatus("Tier-Spawnrate " + clientSettings.animalSpawnRate + "%");
			}
			case REPRODUCTION_RATE -> {
				clientSettings.reproductionRate = cycleIntChoice(clientSettings.reproductionRate, new int[] {50, 75, 100, 125, 150}, direction);
				persistClientSettings();
				setStatus("Reproduktion " + clientSettings.reproductionRate + "%");
			}
			case HUMAN_SURVIVAL -> {
				clientSettings.humanSurvivalDifficulty = cycleIntChoice(clientSettings.humanSurvivalDifficulty, new int[] {70, 85, 100, 115, 130, 145}, direction);
				persistClientSettings();
				setStatus("Menschen-Ueberleben " + clientSettings.humanSurvivalDifficulty + "%");
			}
			case HUNGER_SEVERITY -> {
				clientSettings.hungerSeverity = cycleIntChoice(clientSettings.hungerSeverity, new int[] {50, 75, 100, 125, 150}, direction);
				persistClientSettings();
				setStatus("Hungerhaerte " + clientSettings.hungerSeverity + "%");
			}
			case DISEASE_SEVERITY -> {
				clientSettings.diseaseSeverity = cycleIntChoice(clientSettings.diseaseSeverity, new int[] {50, 75, 100, 125, 150}, direction);
				persistClientSettings();
				setStatus("Krankheitshaerte " + clientSettings.diseaseSeverity + "%");
			}
			case PEACEFUL_POPULATION -> {
				clientSettings.peacefulPopulationMode = !clientSettings.peacefulPopulationMode;
				persistClientSettings();
				announceToggle("Sanfte Population", clientSettings.peacefulPopulationMode);
			}
			case UI_SCALE -> {
				clientSettings.uiScale = nextUiScale(clientSettings.uiScale, direction);
				persistClientSettings();
				uiRenderer.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				inputService.setUiScale(clientSettings.uiScale);
				setStatus("UI-Skalierung " + trimSpeed(clientSettings.uiScale) + "x");
			}
			case VSYNC -> {
				clientSettings.vSync = !clientSettings.vSync;
				Gdx.graphics.setVSync(clientSettings.vSync);
				persistClientSettings();
				announceToggle("VSync", clientSettings.vSync);
			}
			case SHOW_BORDERS -> {
				clientSettings.showBorderOverlay = !clientSettings.showBorderOverlay;
				persistClientSettings();
				announceToggle("Grenzen", clientSettings.showBorderOverlay);
			}
			case SHOW_DEBUG -> {
				clientSettings.showDebugInfo = !clientSettings.showDebugInfo;
				persistClientSettings();
				announceToggle("Debug", clientSettings.showDebugInfo);
			}
			default -> {
			}
		}
	}

	private void reloadGraphicsAssets(String message) {
		clientSettings.sanitize();
		persistClientSettings();
		assetService.reload(clientSettings);
		setStatus(message);
		messageLog.add(message, 180);
	}

	private void applyDisplaySettings() {
		if (clientSettings.fullscreen) Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
		else Gdx.graphics.setWindowedMode(clientSettings.windowWidth, clientSettings.windowHeight);
		Gdx.graphics.setVSync(clientSettings.vSync);
		persistClientSettings();
	}

	private float nextUiScale(float current, int direction) {
		float[] values = {0.8f, 1.0f, 1.2f, 1.4f, 1.6f};
		int index = 1;
		float bestDiff = Float.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			float diff = Math.abs(values[i] - current);
			if (diff < bestDiff) {
				bestDiff = diff;
				index = i;
			}
		}
		index += Integer.signum(direction);
		if (index < 0) index = values.length - 1;
		else if (index >= values.length) index = 0;
		return values[index];
	}

	private int clampStep(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private int cycleIntChoice(int current, int[] values, int direction) {
		int index = 0;
		int bestDiff = Integer.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			int diff = Math.abs(values[i] - current);
			if (diff < bestDiff) {
				bestDiff = diff;
				index = i;
			}
		}
		index += Integer.signum(direction);
		if (index < 0) index = values.length - 1;
		else if (index >= values.length) index = 0;
		return values[index];
	}

}
