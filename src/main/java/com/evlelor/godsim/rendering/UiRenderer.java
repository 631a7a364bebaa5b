/*
 * Draws the on-screen interface over the world view each frame and reports where scroll-wheel
 * input and clicks land on it. render reads the mouse position and works out hover state, then
 * drawPanels paints the background shapes in one ShapeRenderer pass and drawTexts writes text and
 * icons in one SpriteBatch pass. The text pass briefly switches back to shapes for meters, links
 * and scroll bars. Scrollable panels run each content method twice: once to measure its height,
 * then again to draw it under a scissor clip shifted by the scroll offset. Screen size, UI scale
 * and the clickable link rectangles from the last frame stay in fields, so resize must run before
 * render, and clickTargetAt answers for the frame drawn last.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.building.BuildingType;
import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entities.AnimalEntity;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.TreeEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entities.WorkGroupType;
import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.entity.EntityManager;
import com.evlelor.godsim.entity.SelectionInfo;
import com.evlelor.godsim.events.WorldEvent;
import com.evlelor.godsim.kingdom.DiplomacyState;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.powers.DivinePower;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.resources.ResourceType;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.simulation.Season;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.simulation.TimeFormatter;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.WorldCell;
import com.evlelor.godsim.worldlaw.WorldLaw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Compact UI renderer with entity/tile inspectors separated into a right-side panel.
 */
public final class UiRenderer {
    /**
     * Shared projection for both renderers; resize sets it to a y-up orthographic view the size of
     * the window, so every bound in this class is measured from the bottom-left corner.
     */
    private final OrthographicCamera uiCamera;
    private final ShapeRenderer shapeRenderer;
    private final SpriteBatch spriteBatch;
    /**
     * Not final: render replaces it whenever the asset service offers a different default font.
     */
    private BitmapFont font;
    private final AssetService assetService;
    private final ClientSettings settings;
    private final HelpOverlayRenderer helpOverlayRenderer;
    private final PixelUiPainter uiPainter;
    private final UiScaleManager uiScaleManager;
    private final GlyphLayout glyphLayout;
    private final UiTypography typography;
    private final UiSpacing spacing;
    /**
     * One scroll position shared by the SELECTION, BUILDINGS, HUMANS and VILLAGES tabs, so
     * switching between them keeps the offset (see sidebarScrollRegion).
     */
    private final UiScrollRegion inspectorScroll;
    private final UiScrollRegion kingdomScroll;
    private final UiScrollRegion worldRulesScroll;
    private final UiScrollRegion eventsScroll;
    private final UiScrollRegion logScroll;
    private final UiScrollRegion settingsScroll;
    /**
     * Rebuilt on every render: cleared at the start and refilled by layoutInspectorLink during
     * draw passes, so it holds only links visible in the last frame.
     */
    private final List<InspectorClickTarget> inspectorClickTargets;
    /**
     * Visible content area of the panel being drawn, set by renderScrollablePanel once its scissor
     * is pushed; links use it to trim their click rectangles.
     */
    private Rectangle panelClipArea = new Rectangle();
    /**
     * Last size given to resize; every layout call and the screen-to-UI y flip depend on it.
     */
    private int width;
    private int height;
    /**
     * Set by each render call; ui() multiplies design pixel values by it.
     */
    private float resolvedUiScale = 1f;
    /**
     * Base font scale for this frame; setTextStyle multiplies it by a style factor and
     * restoreBaseTextStyle returns to it.
     */
    private float resolvedFontScale = 1f;
    /**
     * Tick of the last stats recount. Long.MIN_VALUE means nothing has been counted yet, and the
     * check in statsSnapshot avoids subtracting from it.
     */
    private long cachedStatsTick = Long.MIN_VALUE;
    private UiStatsSnapshot cachedStats = new UiStatsSnapshot();

    /**
     * Takes the renderers, camera and font owned by the caller and builds its own helpers and six
     * independent scroll regions. resize must be called before the first render, since width and
     * height start at zero.
     */
    public UiRenderer(OrthographicCamera uiCamera, ShapeRenderer shapeRenderer, SpriteBatch spriteBatch, BitmapFont font, AssetService assetService, ClientSettings settings) {
        this.uiCamera = uiCamera;
        this.shapeRenderer = shapeRenderer;
        this.spriteBatch = spriteBatch;
        this.font = font;
        this.assetService = assetService;
        this.settings = settings;
        this.helpOverlayRenderer = new HelpOverlayRenderer();
        this.uiPainter = new PixelUiPainter(shapeRenderer);
        this.uiScaleManager = new UiScaleManager();
        this.glyphLayout = new GlyphLayout();
        this.typography = new UiTypography();
        this.spacing = new UiSpacing();
        this.inspectorScroll = new UiScrollRegion();
        this.kingdomScroll = new UiScrollRegion();
        this.worldRulesScroll = new UiScrollRegion();
        this.eventsScroll = new UiScrollRegion();
        this.logScroll = new UiScrollRegion();
        this.settingsScroll = new UiScrollRegion();
        this.inspectorClickTargets = new ArrayList<>();
    }

    /**
     * Stores the new window size and resets the UI camera to match, so later layout queries and
     * input flips use the new dimensions.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        uiCamera.setToOrtho(false, width, height);
        uiCamera.update();
    }

    /**
     * Variant for callers without a pause menu; it passes false for pauseMenuOpen.
     */
    public boolean scrollAt(int screenX, int screenY, boolean settingsMenuOpen, SidebarPanelTab activeSidebarTab, float amountY) {
        return scrollAt(screenX, screenY, settingsMenuOpen, false, activeSidebarTab, amountY);
    }

    /**
     * Returns true when the wheel event belongs to the UI, so the caller should not also zoom or
     * scroll the world. Open modal menus are checked first, then the sidebar content card, then
     * the message log.
     */
    public boolean scrollAt(int screenX, int screenY, boolean settingsMenuOpen, boolean pauseMenuOpen, SidebarPanelTab activeSidebarTab, float amountY) {
        // Wheel steps are scaled into pixels: one notch at UI scale 1.5 moves 1 × 28 × 1.5 = 42
        // pixels.
        float delta = amountY * ui(28f);
        // The pause menu has nothing to scroll, but a wheel event inside it is still claimed so
        // the world behind does not react.
        if (pauseMenuOpen && !settingsMenuOpen) {
            return UiLayout.pauseMenuInside(screenX, screenY, width, height);
        }
        // With settings open, only the option list scrolls. A wheel event elsewhere inside the
        // settings panel is claimed without scrolling, and one outside it falls through as
        // unhandled.
        if (settingsMenuOpen) {
            float[] content = UiLayout.settingsContentListBounds(width, height, resolvedUiScale);
            if (containsScreen(screenX, screenY, content)) {
                settingsScroll.scrollBy(delta);
                return true;
            }
            return UiLayout.settingsInsidePanel(screenX, screenY, width, height, resolvedUiScale);
        }
        // The scroll region used depends on the active tab, so the offsets of the kingdom, laws
        // and world tabs survive tab switches.
        float[] sidebarContent = sidebarContentBounds();
        if (containsScreen(screenX, screenY, sidebarContent)) {
            sidebarScrollRegion(activeSidebarTab).scrollBy(delta);
            return true;
        }
        float[] log = logPanelBounds();
        if (containsScreen(screenX, screenY, log)) {
            logScroll.scrollBy(delta);
            return true;
        }
        // Pointer is over neither the sidebar content nor the log, so the world gets the event.
        return false;
    }

    /**
     * Resets the three sidebar scroll regions but leaves the world-events, log and settings
     * offsets untouched.
     */
    public void resetInspectorScrolls() {
        inspectorScroll.reset();
        kingdomScroll.reset();
        worldRulesScroll.reset();
    }

    public void resetSettingsScroll() {
        settingsScroll.reset();
    }

    /**
     * Lets the caller hit-test settings rows with the same offset the menu was drawn with.
     */
    public float settingsScrollOffset() {
        return settingsScroll.offset();
    }

    /**
     * Finds the inspector link under the pointer, using rectangles stored during the last render.
     * Returns null while the settings menu covers the sidebar, or when no link matches.
     */
    public InspectorClickTarget clickTargetAt(int screenX, int screenY, boolean settingsMenuOpen) {
        if (settingsMenuOpen) {
            return null;
        }
        // Screen input has y growing downward, but targets were stored in the y-up UI space; with
        // height 720, screenY 100 becomes 620.
        float yBottomOrigin = height - screenY;
        // The first added target that contains the point wins, which is the topmost in panel order
        // if rectangles ever overlap.
        for (InspectorClickTarget target : inspectorClickTargets) {
            if (target.contains(screenX, yBottomOrigin)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Frame entry point. It refreshes font and scale state, clears last frame's click targets,
     * computes hover for every hit-testable control once, then draws all shapes before all text so
     * text stays on top of its cards.
     */
    public void render(SimulationContext context, BaseEntity selectedEntity, BaseEntity hoveredEntity, Kingdom selectedKingdom, boolean followSelection, boolean settingsMenuOpen, boolean pauseMenuOpen, ClientSettings settingsDraft, SettingsMenuCategory settingsCategory, boolean settingsDirty, SidebarPanelTab activeSidebarTab, BuildingInspectorTab buildingInspectorTab, HumanInspectorTab humanInspectorTab, VillageInspectorTab villageInspectorTab, KingdomInspectorTab kingdomInspectorTab, VillageBuilding selectedBuilding, VillageBuilding hoveredBuilding, Integer selectedTileX, Integer selectedTileY, Integer hoverTileX, Integer hoverTileY, String statusText, boolean paused, String simulationSpeedLabel, float resolvedUiScale) {
        // Picks up a font that the asset service loaded or replaced after construction, so text
        // switches to it without rebuilding the renderer.
        if (assetService.defaultFont() != null && assetService.defaultFont() != font) {
            font = assetService.defaultFont();
        }
        this.resolvedUiScale = resolvedUiScale;
        // The font scale is recomputed from the applied settings and window size each frame, so
        // changes to font size or window size take effect at once.
        this.resolvedFontScale = uiScaleManager.resolveFontScale(settings, width, height);
        // UiLayout keeps its scale statically, so it must be set before any layout query below or
        // the bounds would use the previous frame's scale.
        UiLayout.setScale(resolvedUiScale);
        font.getData().setScale(resolvedFontScale);
        // Cleared before drawing because links add their targets only while being drawn; stale
        // entries would otherwise point at rows that moved.
        inspectorClickTargets.clear();

        // Both renderers share the UI camera, so world-camera matrices left over from the map pass
        // do not distort the interface.
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        spriteBatch.setProjectionMatrix(uiCamera.combined);

        // Hover is read straight from the input device here rather than passed in, so all hover
        // states in a frame agree on one pointer position.
        int mouseX = Gdx.input.getX();
        int mouseY = Gdx.input.getY();
        int hoveredPowerIndex = UiLayout.powerIndexAt(mouseX, mouseY, height, width, context.powerManager().powers().size, context.powerManager().selectedIndex());
        int hoveredControlAction = UiLayout.topControlActionAt(mouseX, mouseY, width, height);
        // Settings hover lookups run only with the menu open, and sidebar tab hover only with it
        // closed, so a hidden control never shows a hover highlight.
        SettingsMenuCategory hoveredSettingsCategory = settingsMenuOpen ? UiLayout.settingsCategoryAt(mouseX, mouseY, width, height, resolvedUiScale) : null;
        SettingsMenuOption hoveredSettingsOption = settingsMenuOpen ? UiLayout.settingsOptionAt(mouseX, mouseY, width, height, resolvedUiScale, settingsCategory, settingsScroll.offset()) : null;
        SettingsMenuAction hoveredSettingsAction = settingsMenuOpen ? UiLayout.settingsActionAt(mouseX, mouseY, width, height, resolvedUiScale) : null;
        SidebarPanelTab hoveredSidebarTab = !settingsMenuOpen ? UiLayout.sidebarTabAt(mouseX, mouseY, width, height) : null;
        // An open draft is shown in the menu so unapplied edits are visible. Flags such as
        // tooltips, help and debug still come from the applied settings field.
        ClientSettings menuSettings = settingsDraft != null ? settingsDraft : settings;
        EpochInfo epochInfo = epochInfo(context);
        // May return a cached snapshot; see statsSnapshot.
        UiStatsSnapshot stats = statsSnapshot(context);

        // Shapes first, text second: the text pass draws glyphs over the cards painted here.
        drawPanels(context, hoveredPowerIndex, hoveredControlAction, paused, epochInfo, settingsMenuOpen, pauseMenuOpen, menuSettings, settingsCategory, settingsDirty, activeSidebarTab, buildingInspectorTab, hoveredSidebarTab, humanInspectorTab, villageInspectorTab, kingdomInspectorTab, hoveredSettingsCategory, hoveredSettingsOption, hoveredSettingsAction, simulationSpeedLabel);
        drawTexts(context, selectedEntity, hoveredEntity, selectedKingdom, followSelection, settingsMenuOpen, pauseMenuOpen, menuSettings, settingsCategory, settingsDirty, activeSidebarTab, buildingInspectorTab, humanInspectorTab, villageInspectorTab, kingdomInspectorTab, selectedBuilding, hoveredBuilding, selectedTileX, selectedTileY, hoverTileX, hoverTileY, statusText, hoveredPowerIndex, hoveredControlAction, hoveredSettingsOption, paused, simulationSpeedLabel, epochInfo, stats);
    }

    /**
     * Paints the backgrounds, buttons, progress bars and overlays inside one filled ShapeRenderer
     * pass. Later calls paint over earlier ones, so the settings overlay, drawn last, dims
     * everything beneath it.
     */
    private void drawPanels(SimulationContext context, int hoveredPowerIndex, int hoveredControlAction, boolean paused, EpochInfo epochInfo, boolean settingsMenuOpen, boolean pauseMenuOpen, ClientSettings menuSettings, SettingsMenuCategory settingsCategory, boolean settingsDirty, SidebarPanelTab activeSidebarTab, BuildingInspectorTab buildingInspectorTab, SidebarPanelTab hoveredSidebarTab, HumanInspectorTab humanInspectorTab, VillageInspectorTab villageInspectorTab, KingdomInspectorTab kingdomInspectorTab, SettingsMenuCategory hoveredSettingsCategory, SettingsMenuOption hoveredSettingsOption, SettingsMenuAction hoveredSettingsAction, String simulationSpeedLabel) {
        // Panel, overlay and cooldown colors carry alpha, so standard alpha blending is turned on
        // for the pass and off again at its end.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        uiPainter.panel(0f, height - UiLayout.topBarHeight(), width, UiLayout.topBarHeight(), UiTheme.TOP_BAR_BG, UiTheme.TOP_BAR_BORDER);

        float sectionY = UiLayout.sectionY(height);
        float sectionH = UiLayout.sectionHeight();
        uiPainter.card(UiLayout.controlsX(), sectionY, UiLayout.controlsWidth(), sectionH, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER, UiTheme.TEXT_INFO);
        uiPainter.card(UiLayout.powersX(), sectionY, UiLayout.powersWidth(width), sectionH, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER, UiTheme.TEXT_ACCENT);
        uiPainter.card(UiLayout.epochX(width), sectionY, UiLayout.epochWidth(), sectionH, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER, UiTheme.TEXT_WARNING);
        uiPainter.card(UiLayout.statsX(width), sectionY, UiLayout.statsWidth(), sectionH, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER, UiTheme.TEXT_GOOD);

        // Sidebar frame, then the content card whose accent color follows the active tab, then one
        // tab button per SidebarPanelTab constant in declaration order.
        float[] sidebarPanel = UiLayout.sidebarPanelBounds(width, height);
        uiPainter.panel(sidebarPanel[0], sidebarPanel[1], sidebarPanel[2], sidebarPanel[3], UiTheme.SIDE_PANEL_BG, UiTheme.SIDE_PANEL_BORDER);
        float[] sidebarContent = sidebarContentBounds();
        uiPainter.card(sidebarContent[0], sidebarContent[1], sidebarContent[2], sidebarContent[3], UiTheme.INSPECTOR_CARD_BG, UiTheme.SIDE_PANEL_BORDER, tabAccent(activeSidebarTab));
        for (int i = 0; i < SidebarPanelTab.values().length; i++) {
            SidebarPanelTab tab = SidebarPanelTab.values()[i];
            float[] bounds = UiLayout.sidebarTabBounds(width, height, i);
            uiPainter.tab(bounds[0], bounds[1], bounds[2], bounds[3], tab == activeSidebarTab, tab == hoveredSidebarTab);
        }
        // The active index is -1 for tabs without subtabs, and subtabLabels returns an empty array
        // for them, so no subtab buttons are drawn.
        int activeSubtabIndex = activeSubtabIndex(activeSidebarTab, buildingInspectorTab, humanInspectorTab, villageInspectorTab, kingdomInspectorTab);
        String[] subtabLabels = subtabLabels(activeSidebarTab);
        for (int i = 0; i < subtabLabels.length; i++) {
            float[] bounds = UiLayout.sidebarSubtabBounds(width, height, subtabLabels.length, i);
            uiPainter.button(bounds[0], bounds[1], bounds[2], bounds[3], i == activeSubtabIndex ? PixelUiPainter.ButtonState.ACTIVE : PixelUiPainter.ButtonState.DEFAULT, i == activeSubtabIndex);
        }

        // Same width and height formula as logPanelBounds, which the scroll and text code use, so
        // both must stay in step.
        float[] worldViewport = UiLayout.worldViewportBounds(width, height);
        float logWidth = Math.max(ui(320f), Math.min(ui(620f), worldViewport[2] - ui(28f)));
        float logHeight = ui(152f);
        uiPainter.card(ui(12f), ui(12f), logWidth, logHeight, UiTheme.LOG_PANEL_BG, UiTheme.LOG_PANEL_BORDER, UiTheme.TEXT_INFO);

        // A maximum mana of zero or less yields an empty bar instead of dividing by zero.
        float manaRatio = context.powerManager().maxMana() <= 0f ? 0f : context.powerManager().mana() / context.powerManager().maxMana();
        float controlsX = UiLayout.controlsX();
        float controlsY = UiLayout.controlsY(height);
        uiPainter.progressBar(controlsX + ui(10f), controlsY + ui(11f), UiLayout.controlsWidth() - ui(20f), ui(11f), manaRatio, UiTheme.BAR_MANA, UiTheme.TEXT_INFO);
        float epochX = UiLayout.epochX(width);
        uiPainter.progressBar(epochX + ui(10f), controlsY + ui(11f), UiLayout.epochWidth() - ui(20f), ui(11f), epochInfo.progress, UiTheme.BAR_EPOCH, UiTheme.TEXT_WARNING);

        // Button positions and widths here must match the text glyphs in drawTopBarText and the
        // hit zones behind UiLayout.topControlActionAt. Pause shows active while paused, and
        // settings while the menu is open.
        float buttonY = UiLayout.controlsButtonY(height);
        drawControlButton(controlsX + ui(10f), buttonY, ui(36f), ui(36f), paused, hoveredControlAction == UiLayout.CONTROL_PAUSE);
        drawControlButton(controlsX + ui(54f), buttonY, ui(26f), ui(36f), false, hoveredControlAction == UiLayout.CONTROL_SPEED_DOWN);
        drawControlButton(controlsX + ui(85f), buttonY, ui(26f), ui(36f), false, hoveredControlAction == UiLayout.CONTROL_SPEED_UP);
        drawControlButton(controlsX + ui(120f), buttonY, ui(62f), ui(36f), settingsMenuOpen, hoveredControlAction == UiLayout.CONTROL_SETTINGS);

        // Only a window of visibleCount powers is shown, starting at an index UiLayout chooses
        // from the selected power, laid out in a grid of the given column count.
        PowerManager powerManager = context.powerManager();
        int columns = UiLayout.powerColumns(width);
        int visibleCount = UiLayout.visiblePowerCount(width);
        // The loop end is clamped to the list size, so a window running past the last power simply
        // draws fewer slots.
        int startIndex = UiLayout.powerStartIndex(powerManager.powers().size, powerManager.selectedIndex(), visibleCount);
        int endExclusive = Math.min(powerManager.powers().size, startIndex + visibleCount);
        for (int i = startIndex; i < endExclusive; i++) {
            DivinePower power = powerManager.powers().get(i);
            int local = i - startIndex;
            int col = local % columns;
            int row = local / columns;
            float x = UiLayout.powerGridX() + col * (UiLayout.powerSlotSize() + UiLayout.powerSlotGap());
            // The (1 - row) factor puts local row 0 one slot-plus-gap above the grid origin and
            // row 1 on it, so the grid fills from the top down.
            float y = UiLayout.powerGridY(height) + (1 - row) * (UiLayout.powerSlotSize() + UiLayout.powerSlotGap());
            boolean selected = i == powerManager.selectedIndex();
            boolean hovered = i == hoveredPowerIndex;
            uiPainter.button(x, y, UiLayout.powerSlotSize(), UiLayout.powerSlotSize(), hovered ? PixelUiPainter.ButtonState.HOVER : PixelUiPainter.ButtonState.DEFAULT, selected);
            shapeRenderer.setColor(0.02f, 0.04f, 0.06f, 0.72f);
            shapeRenderer.rect(x + ui(4f), y + ui(4f), UiLayout.powerSlotSize() - ui(8f), UiLayout.powerSlotSize() - ui(8f));
            // A cooldown overlay rises from the slot bottom in proportion to the remaining ticks:
            // 30 of 120 ticks covers a quarter of the inner height.
            int cooldown = powerManager.cooldownRemaining(power.id());
            if (cooldown > 0) {
                // Math.max keeps a power with zero configured cooldown ticks from dividing by
                // zero.
                float ratio = (float) cooldown / Math.max(1, power.cooldownTicks());
                shapeRenderer.setColor(0.03f, 0.05f, 0.07f, 0.58f);
                shapeRenderer.rect(x + ui(2f), y + ui(2f), UiLayout.powerSlotSize() - ui(4f), (UiLayout.powerSlotSize() - ui(4f)) * ratio);
            }
        }
        // The same condition gates drawTooltipText, so the card and its text appear together.
        if (settings.showPowerTooltips && (hoveredPowerIndex >= 0 || hoveredControlAction != UiLayout.CONTROL_NONE)) {
            float[] tooltip = tooltipBounds();
            uiPainter.card(tooltip[0], tooltip[1], tooltip[2], tooltip[3], UiTheme.TOOLTIP_BG, UiTheme.TOOLTIP_BORDER, UiTheme.TEXT_INFO);
        }
        if (settings.showHelpOverlay) {
            helpOverlayRenderer.drawBackground(shapeRenderer, width, height);
        }
        // With both flags set the settings menu wins; the pause menu only shows while settings are
        // closed.
        if (pauseMenuOpen && !settingsMenuOpen) {
            drawPauseMenuBackground();
        }
        if (settingsMenuOpen) {
            drawSettingsMenuBackground(menuSettings, settingsCategory, settingsDirty, hoveredSettingsCategory, hoveredSettingsOption, hoveredSettingsAction);
        }
        // Ending the shape pass flushes every queued shape before any text is drawn.
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Runs every text-and-icon routine inside one SpriteBatch pass. Routines that need bars or
     * outlines end and restart the batch themselves, so each of them must leave it begun when it
     * returns.
     */
    private void drawTexts(SimulationContext context, BaseEntity selectedEntity, BaseEntity hoveredEntity, Kingdom selectedKingdom, boolean followSelection, boolean settingsMenuOpen, boolean pauseMenuOpen, ClientSettings menuSettings, SettingsMenuCategory settingsCategory, boolean settingsDirty, SidebarPanelTab activeSidebarTab, BuildingInspectorTab buildingInspectorTab, HumanInspectorTab humanInspectorTab, VillageInspectorTab villageInspectorTab, KingdomInspectorTab kingdomInspectorTab, VillageBuilding selectedBuilding, VillageBuilding hoveredBuilding, Integer selectedTileX, Integer selectedTileY, Integer hoverTileX, Integer hoverTileY, String statusText, int hoveredPowerIndex, int hoveredControlAction, SettingsMenuOption hoveredSettingsOption, boolean paused, String simulationSpeedLabel, EpochInfo epochInfo, UiStatsSnapshot stats) {
        // From here until the matching end, the batch is assumed to be drawing, and every helper
        // below relies on that.
        spriteBatch.begin();
        drawTopBarText(context, epochInfo, stats, paused, simulationSpeedLabel, hoveredPowerIndex);
        drawSidebarTabs(activeSidebarTab);
        drawSidebarSubtabs(activeSidebarTab, buildingInspectorTab, humanInspectorTab, villageInspectorTab, kingdomInspectorTab);
        drawSidebarText(context, selectedEntity, selectedKingdom, selectedBuilding, followSelection, selectedTileX, selectedTileY, activeSidebarTab, buildingInspectorTab, humanInspectorTab, villageInspectorTab, kingdomInspectorTab);
        // The log is drawn after the sidebar; both use scissor clipping, and each clip is pushed
        // and popped within its own call.
        drawMessageLog(context.messageLog(), statusText, hoveredEntity, hoverTileX, hoverTileY, context);
        if (settings.showPowerTooltips && (hoveredPowerIndex >= 0 || hoveredControlAction != UiLayout.CONTROL_NONE)) {
            drawTooltipText(context, hoveredPowerIndex, hoveredControlAction);
        }
        if (settings.showHelpOverlay) {
            helpOverlayRenderer.drawText(spriteBatch, font, width, height);
        }
        if (settings.showDebugInfo) {
            drawDebugInfo(settingsMenuOpen);
        }
        if (pauseMenuOpen && !settingsMenuOpen) {
            drawPauseMenuText();
        }
        if (settingsMenuOpen) {
            drawSettingsMenuText(menuSettings, settingsCategory, settingsDirty, hoveredSettingsOption);
        }
        // Icons in the power grid tint the batch; white is restored so the next user of the shared
        // batch is not tinted.
        spriteBatch.setColor(Color.WHITE);
        spriteBatch.end();
    }

    /**
     * Writes the labels of the four top cards: world status with control glyphs, the power grid
     * hotkeys and icons, epoch details and summary statistics. Positions are fixed offsets from
     * the card origins used in drawPanels.
     */
    private void drawTopBarText(SimulationContext context, EpochInfo epochInfo, UiStatsSnapshot stats, boolean paused, String simulationSpeedLabel, int hoveredPowerIndex) {
        float controlsX = UiLayout.controlsX();
        float controlsY = UiLayout.controlsY(height);
        float controlsH = UiLayout.controlsHeight();
        float buttonY = UiLayout.controlsButtonY(height);
        float powersX = UiLayout.powersX();
        float sectionY = UiLayout.sectionY(height);
        float epochX = UiLayout.epochX(width);
        float statsX = UiLayout.statsX(width);
        float headerY = sectionY + UiLayout.sectionHeight() - ui(12f);
        float controlsHeaderY = controlsY + controlsH - ui(12f);
        // The season is computed once and shown both on the status card and on the epoch card.
        Season season = context.seasonCycle().currentSeason(context.worldCalendar());

        drawTopCardHeading("Weltstatus", controlsX + ui(10f), controlsHeaderY);
        setTextStyle(UiTextStyle.SMALL);
        font.setColor(UiTheme.TEXT_MUTED);
        String speedText = paused ? "Pause" : simulationSpeedLabel;
        String weatherText = String.valueOf(context.weatherSystem().weather());
        String headerMeta = speedText + " | " + weatherText;
        // Measured at the SMALL style so the measured width matches the drawn text; the right edge
        // lands 10 scaled pixels inside the card.
        glyphLayout.setText(font, headerMeta);
        font.draw(spriteBatch, headerMeta, controlsX + UiLayout.controlsWidth() - glyphLayout.width - ui(10f), controlsHeaderY);
        restoreBaseTextStyle();
        font.setColor(UiTheme.TEXT_MUTED);
        // Shows the action the button would take: a play glyph while paused, a pause glyph while
        // running.
        font.draw(spriteBatch, paused ? ">" : "||", controlsX + ui(24f), buttonY + ui(24f));
        font.draw(spriteBatch, "-", controlsX + ui(61f), buttonY + ui(24f));
        font.draw(spriteBatch, "+", controlsX + ui(92f), buttonY + ui(24f));
        font.draw(spriteBatch, "SET", controlsX + ui(137f), buttonY + ui(24f));
        setTextStyle(UiTextStyle.SECTION);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, TimeFormatter.formatMonthYear(context.worldCalendar()), controlsX + ui(10f), buttonY - ui(6f));
        setTextStyle(UiTextStyle.LABEL);
        font.setColor(UiTheme.TEXT_MUTED);
        // Ellipsized to the card's inner width so a large mana value cannot spill into the powers
        // card.
        font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, "Saison " + season + "  |  Mana " + (int) context.powerManager().mana() + "/" + (int) context.powerManager().maxMana(), UiLayout.controlsWidth() - ui(20f)), controlsX + ui(10f), buttonY - ui(28f));

        drawTopCardHeading("Kraefte", powersX + ui(10f), headerY);
        int columns = UiLayout.powerColumns(width);
        int visibleCount = UiLayout.visiblePowerCount(width);
        int startIndex = UiLayout.powerStartIndex(context.powerManager().powers().size, context.powerManager().selectedIndex(), visibleCount);
        int endExclusive = Math.min(context.powerManager().powers().size, startIndex + visibleCount);
        // Recomputes the same window and grid math as drawPanels so icons and hotkeys sit on the
        // slots painted there; change both together.
        for (int i = startIndex; i < endExclusive; i++) {
            DivinePower power = context.powerManager().powers().get(i);
            int local = i - startIndex;
            int col = local % columns;
            int row = local / columns;
            float x = UiLayout.powerGridX() + col * (UiLayout.powerSlotSize() + UiLayout.powerSlotGap());
            float y = UiLayout.powerGridY(height) + (1 - row) * (UiLayout.powerSlotSize() + UiLayout.powerSlotGap());
            // Powers without a loaded icon still get their hotkey label, just no image.
            Texture icon = assetService.powerIcon(power.iconId());
            if (icon != null) {
                spriteBatch.setColor(1f, 1f, 1f, 1f);
                spriteBatch.draw(icon, x + ui(6f), y + ui(6f), UiLayout.powerSlotSize() - ui(12f), UiLayout.powerSlotSize() - ui(12f));
            }
            font.setColor(i == context.powerManager().selectedIndex() ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, String.valueOf(power.hotkey()), x + ui(4f), y + ui(12f));
        }
        // The selected power's summary line is skipped when nothing is selected.
        DivinePower selectedPower = context.powerManager().selected();
        if (selectedPower != null) {
            setTextStyle(UiTextStyle.SMALL);
            font.setColor(UiTheme.TEXT_ACCENT);
            String selectedInfo = selectedPower.displayName() + "  |  " + selectedPower.targetType() + "  R" + selectedPower.range() + "  M" + (int) selectedPower.manaCost();
            font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, selectedInfo, UiLayout.powersWidth(width) - ui(20f)), powersX + ui(10f), sectionY + ui(20f));
            restoreBaseTextStyle();
        }

        drawTopCardHeading("Epoche", epochX + ui(10f), headerY);
        setTextStyle(UiTextStyle.SECTION);
        font.setColor(UiTheme.TEXT_ACCENT);
        // clip converts the 26-character budget into a pixel width at the current font scale.
        font.draw(spriteBatch, clip(epochInfo.name, 26), epochX + ui(10f), sectionY + ui(72f));
        setTextStyle(UiTextStyle.VALUE);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, TimeFormatter.formatMonthYear(epochInfo.year, epochInfo.month), epochX + ui(10f), sectionY + ui(48f));
        setTextStyle(UiTextStyle.SMALL);
        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, "Naechste Epoche in " + TimeFormatter.formatRemainingMonths(epochInfo.monthsToNext), epochX + ui(10f), sectionY + ui(28f));
        font.draw(spriteBatch, "Saison " + season, epochX + ui(10f), sectionY + ui(12f));
        restoreBaseTextStyle();

        // Values come from the possibly cached snapshot, so they can lag the simulation by up to
        // seven ticks.
        drawTopCardHeading("Statistiken", statsX + ui(10f), headerY);
        drawStatLine("Population", stats.population, statsX + ui(10f), sectionY + ui(72f), UiTheme.TEXT_PRIMARY);
        drawStatLine("Tiere", stats.creatures, statsX + ui(10f), sectionY + ui(48f), UiTheme.TEXT_MUTED);
        drawStatLine("Gebaeude", stats.buildings, statsX + ui(146f), sectionY + ui(72f), UiTheme.TEXT_INFO);
        drawStatLine("Vegetation", stats.vegetation, statsX + ui(146f), sectionY + ui(48f), UiTheme.TEXT_GOOD);
        setTextStyle(UiTextStyle.SMALL);
        font.setColor(UiTheme.TEXT_ALERT);
        font.draw(spriteBatch, "Tode " + stats.deaths, statsX + ui(10f), sectionY + ui(18f));
        font.setColor(stats.infected > 0 ? UiTheme.TEXT_WARNING : UiTheme.TEXT_DIM);
        font.draw(spriteBatch, "Infiziert " + stats.infected, statsX + ui(146f), sectionY + ui(18f));
        restoreBaseTextStyle();
    }

    /**
     * Chooses the content method for the active tab and runs it through renderScrollablePanel with
     * that tab's scroll region. The body bounds shrink when the tab has a subtab row.
     */
    private void drawSidebarText(SimulationContext context, BaseEntity selectedEntity, Kingdom selectedKingdom, VillageBuilding selectedBuilding, boolean followSelection, Integer selectedTileX, Integer selectedTileY, SidebarPanelTab activeSidebarTab, BuildingInspectorTab buildingInspectorTab, HumanInspectorTab humanInspectorTab, VillageInspectorTab villageInspectorTab, KingdomInspectorTab kingdomInspectorTab) {
        float[] bounds = sidebarBodyBounds(activeSidebarTab);
        switch (activeSidebarTab) {
            // Each lambda captures this frame's selection and tab state and is called twice by
            // renderScrollablePanel, first to measure and then to draw.
            case SELECTION -> renderScrollablePanel(bounds, inspectorScroll, (layout, draw) -> renderInspectorPanelContent(context, selectedEntity, selectedBuilding, followSelection, selectedTileX, selectedTileY, layout, draw));
            case BUILDINGS -> renderScrollablePanel(bounds, inspectorScroll, (layout, draw) -> renderBuildingTabContent(context, selectedBuilding, buildingInspectorTab, layout, draw));
            case KINGDOMS -> renderScrollablePanel(bounds, kingdomScroll, (layout, draw) -> renderKingdomPanelContent(context, selectedKingdom, kingdomInspectorTab, layout, draw));
            case WORLD -> renderScrollablePanel(bounds, eventsScroll, (layout, draw) -> renderWorldPanel(context, layout, draw));
            case LAWS -> renderScrollablePanel(bounds, worldRulesScroll, (layout, draw) -> renderWorldRulesPanel(context, layout, draw));
            case HUMANS -> renderScrollablePanel(bounds, inspectorScroll, (layout, draw) -> renderHumanTabContent(context, selectedEntity, followSelection, humanInspectorTab, layout, draw));
            case VILLAGES -> renderScrollablePanel(bounds, inspectorScroll, (layout, draw) -> renderVillageTabContent(context, selectedEntity, villageInspectorTab, layout, draw));
        }
    }

    /**
     * The log is a scrollable panel too, so it is measured, clipped and given a scroll bar like
     * the sidebar.
     */
    private void drawMessageLog(GameMessageLog messageLog, String statusText, BaseEntity hoveredEntity, Integer hoverTileX, Integer hoverTileY, SimulationContext context) {
        float[] logBounds = logPanelBounds();
        renderScrollablePanel(logBounds, logScroll, (layout, draw) -> renderLogPanel(messageLog, statusText, hoveredEntity, hoverTileX, hoverTileY, context, layout, draw));
    }

    /**
     * Centers each tab label in its bounds after ellipsizing it to the tab width less 12 scaled
     * pixels.
     */
    private void drawSidebarTabs(SidebarPanelTab activeSidebarTab) {
        for (int i = 0; i < SidebarPanelTab.values().length; i++) {
            SidebarPanelTab tab = SidebarPanelTab.values()[i];
            float[] bounds = UiLayout.sidebarTabBounds(width, height, i);
            setTextStyle(UiTextStyle.SMALL);
            font.setColor(tab == activeSidebarTab ? UiTheme.TEXT_PRIMARY : UiTheme.TEXT_MUTED);
            String text = UiTextUtil.ellipsize(font, glyphLayout, tab.label(), bounds[2] - ui(12f));
            glyphLayout.setText(font, text);
            // Centering uses the width of the ellipsized text, measured at the SMALL scale it is
            // drawn with.
            float textX = bounds[0] + (bounds[2] - glyphLayout.width) * 0.5f;
            // Placing the baseline at 62% of the tab height roughly centers the glyph body in the
            // tab.
            float textY = bounds[1] + bounds[3] * 0.62f;
            font.draw(spriteBatch, text, textX, textY);
        }
        restoreBaseTextStyle();
    }

    /**
     * Writes subtab labels over the buttons painted in drawPanels, using the same bounds and
     * highlighting the active index.
     */
    private void drawSidebarSubtabs(SidebarPanelTab activeSidebarTab, BuildingInspectorTab buildingInspectorTab, HumanInspectorTab humanInspectorTab, VillageInspectorTab villageInspectorTab, KingdomInspectorTab kingdomInspectorTab) {
        String[] labels = subtabLabels(activeSidebarTab);
        if (labels.length == 0) {
            return;
        }
        int activeIndex = activeSubtabIndex(activeSidebarTab, buildingInspectorTab, humanInspectorTab, villageInspectorTab, kingdomInspectorTab);
        for (int i = 0; i < labels.length; i++) {
            float[] bounds = UiLayout.sidebarSubtabBounds(width, height, labels.length, i);
            setTextStyle(UiTextStyle.SMALL);
            font.setColor(i == activeIndex ? UiTheme.TEXT_PRIMARY : UiTheme.TEXT_MUTED);
            String text = UiTextUtil.ellipsize(font, glyphLayout, labels[i], bounds[2] - ui(10f));
            glyphLayout.setText(font, text);
            float textX = bounds[0] + (bounds[2] - glyphLayout.width) * 0.5f;
            float textY = bounds[1] + bounds[3] * 0.62f;
            font.draw(spriteBatch, text, textX, textY);
        }
        restoreBaseTextStyle();
    }

    /**
     * Selection tab content. Returns the total height used, as every PanelContentRenderer must, so
     * the measuring pass and the drawing pass stay consistent.
     */
    private float renderInspectorPanelContent(SimulationContext context, BaseEntity selectedEntity, VillageBuilding selectedBuilding, boolean followSelection, Integer selectedTileX, Integer selectedTileY, UiVerticalLayout layout, boolean draw) {
        // Subtitle precedence matches the branch order below: building, then entity kind, then
        // tile, then a placeholder.
        String subtitle = selectedBuilding != null
                ? selectedBuilding.displayName()
                : selectedEntity != null
                ? selectionTitle(selectedEntity)
                : selectedTileX != null ? "Tile / Weltpunkt" : "Keine Auswahl";
        float used = 0f;
        used += layoutPanelTitle(layout, "Inspektion", subtitle, draw);
        // The first matching branch wins, so a selected building hides a selected entity. Humans,
        // villages and buildings reuse their tab inspectors at the OVERVIEW subtab; those add
        // their own title block beneath this one.
        if (selectedBuilding != null) {
            used += renderBuildingInspector(context, selectedBuilding, layout, BuildingInspectorTab.OVERVIEW, draw);
        } else if (selectedEntity instanceof HumanEntity human) {
            used += renderHumanInspector(context, human, layout, followSelection, HumanInspectorTab.OVERVIEW, draw);
        } else if (selectedEntity instanceof VillageEntity village) {
            used += renderVillageInspector(village, layout, VillageInspectorTab.OVERVIEW, draw);
        } else if (selectedEntity != null) {
            used += renderGenericInspector(selectedEntity.selectionInfo(), layout, 10, draw);
        } else if (selectedTileX != null && selectedTileY != null) {
            used += renderTileInspector(context, selectedTileX, selectedTileY, layout, draw);
        } else {
            used += layoutWrapped(layout, "RMB oder Shift+LMB waehlt Menschen, Doerfer oder Tiles aus. Die rechte Leiste zeigt danach Fokus, Werte und Zugehoerigkeit.", UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 4, draw);
        }
        return used;
    }

    /**
     * World tab: time, weather and season rows, then a section listing every active world event
     * with no cap, so long lists rely on scrolling.
     */
    private float renderWorldPanel(SimulationContext context, UiVerticalLayout layout, boolean draw) {
        float used = layoutPanelTitle(layout, "World", "Globale Lage und aktive Einfluesse", draw);
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(112f), ui(12f));
        used += layoutKeyValue(layout, kv, "Zeit", TimeFormatter.formatMonthYear(context.worldCalendar()), UiTheme.TEXT_MUTED, draw);
        // Each layout.gap is mirrored by adding the same amount to used, so the returned height
        // matches the space actually consumed.
        layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
        used += layoutKeyValue(layout, kv, "Wetter", String.valueOf(context.weatherSystem().weather()), UiTheme.TEXT_MUTED, draw);
        layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
        used += layoutKeyValue(layout, kv, "Saison", String.valueOf(context.seasonCycle().currentSeason(context.worldCalendar())), UiTheme.TEXT_MUTED, draw);
        layout.gap(spacing.blockGap(resolvedUiScale)); used += spacing.blockGap(resolvedUiScale);
        used += layoutSection(layout, "Aktive Events", draw);
        int shown = 0;
        // shown only decides whether the empty-state line is written.
        for (WorldEvent event : context.eventManager().activeEvents()) {
            used += layoutWrapped(layout, "- " + event.displayName(), UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 2, draw);
            layout.gap(spacing.compactGap(resolvedUiScale) * 0.45f); used += spacing.compactGap(resolvedUiScale) * 0.45f;
            shown++;
        }
        if (shown == 0) {
            used += layoutWrapped(layout, "Keine aktiven Weltereignisse", UiTextStyle.SMALL, UiTheme.TEXT_DIM, 1, draw);
        }
        return used;
    }

    /**
     * With a human selected, the chosen subtab inspector is shown; otherwise a title and a hint
     * appear.
     */
    private float renderHumanTabContent(SimulationContext context, BaseEntity selectedEntity, boolean followSelection, HumanInspectorTab tab, UiVerticalLayout layout, boolean draw) {
        if (selectedEntity instanceof HumanEntity human) {
            return renderHumanInspector(context, human, layout, followSelection, tab, draw);
        }
        float used = layoutPanelTitle(layout, "Humans", "Keine Person ausgewaehlt", draw);
        used += layoutWrapped(layout, "Waehle eine Person mit RMB oder Shift+LMB aus, um ihre Untertabs zu oeffnen.", UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 3, draw);
        return used;
    }

    /**
     * Without a selected village, the tab lists up to six settlements instead of staying empty.
     */
    private float renderVillageTabContent(SimulationContext context, BaseEntity selectedEntity, VillageInspectorTab tab, UiVerticalLayout layout, boolean draw) {
        if (selectedEntity instanceof VillageEntity village) {
            return renderVillageInspector(village, layout, tab, draw);
        }
        float used = layoutPanelTitle(layout, "Villages", "Keine Siedlung ausgewaehlt", draw);
        used += renderVillageOverviewList(context, layout, draw);
        return used;
    }

    /**
     * Without a selected building, only a title and a hint are shown.
     */
    private float renderBuildingTabContent(SimulationContext context, VillageBuilding selectedBuilding, BuildingInspectorTab tab, UiVerticalLayout layout, boolean draw) {
        if (selectedBuilding == null) {
            float used = layoutPanelTitle(layout, "Buildings", "Kein Bauwerk ausgewaehlt", draw);
            used += layoutWrapped(layout, "Waehle ein einzelnes Gebaeude in einer Siedlung an, um Bauplatz, Baustatus und Reservierungen zu sehen.", UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 3, draw);
            return used;
        }
        return renderBuildingInspector(context, selectedBuilding, layout, tab, draw);
    }

    /**
     * Lists at most six villages in entity-manager order, each as a name line and a detail line,
     * or a single empty-state line when there are none.
     */
    private float renderVillageOverviewList(SimulationContext context, UiVerticalLayout layout, boolean draw) {
        float used = 0f;
        int shown = 0;
        for (VillageEntity village : context.entityManager().byType(VillageEntity.class)) {
            used += layoutWrapped(layout, village.name(), UiTextStyle.VALUE, UiTheme.TEXT_PRIMARY, 2, draw);
            used += layoutWrapped(layout, village.settlementTier().name() + "  Pop " + village.getPopulation() + "  " + village.kingdomName(), UiTextStyle.SMALL, UiTheme.TEXT_MUTED, 2, draw);
            layout.gap(spacing.blockGap(resolvedUiScale) * 0.55f); used += spacing.blockGap(resolvedUiScale) * 0.55f;
            // Pre-increment makes the sixth village the last one shown.
            if (++shown >= 6) {
                break;
            }
        }
        if (shown == 0) {
            used += layoutWrapped(layout, "Noch keine Siedlungen vorhanden", UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2, draw);
        }
        return used;
    }

    /**
     * Building inspector with four subtabs. The owning village is looked up once, and every
     * village-derived value falls back to "-" when that lookup returns null.
     */
    private float renderBuildingInspector(SimulationContext context, VillageBuilding building, UiVerticalLayout layout, BuildingInspectorTab tab, boolean draw) {
        float used = 0f;
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(114f), ui(12f));
        // resolveVillage returns null for a missing id or for an entity that is not a village.
        VillageEntity village = resolveVillage(context, building.villageId());
        used += layoutPanelTitle(layout, "Building", building.displayName(), draw);
        switch (tab) {
            case OVERVIEW -> {
                // Each row is followed by a compact gap except the last one, which is followed by
                // the larger meter gap.
                used += layoutKeyValue(layout, kv, "Typ", building.type().displayName(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Level", Integer.toString(building.level()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Status", building.statusLabel(), UiTheme.TEXT_INFO, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Dorf", village != null ? village.name() : "-", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Reich", village != null ? village.kingdomName() : "-", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Zone", building.zoneType().label(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Position", building.tileX() + "," + building.tileY(), UiTheme.TEXT_MUTED, draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                // Condition is treated as a 0..1 ratio; 0.64 fills 64% of the bar and is shown as
                // "64%".
                used += layoutMeter(layout, "Zustand", building.condition(), UiTheme.BAR_HEALTH, (int) (building.condition() * 100f) + "%", draw);
                layout.gap(spacing.itemGap(resolvedUiScale)); used += spacing.itemGap(resolvedUiScale);
                // Links register click targets only during the draw pass. The village link appears
                // only when the village was resolved.
                used += layoutInspectorLink(layout, "Gebaeude fokussieren", InspectorLinkActionType.FOCUS_BUILDING, building.id(), UiTheme.TEXT_INFO, draw);
                if (village != null) {
                    layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                    used += layoutInspectorLink(layout, "Zum Dorf " + village.name(), InspectorLinkActionType.OPEN_VILLAGE, village.id(), UiTheme.TEXT_GOOD, draw);
                }
            }
            case TASKS -> {
                // The project summary belongs to the whole village, not just this building.
                String project = village != null ? village.constructionSummary() : "-";
                used += layoutKeyValue(layout, kv, "Baustatus", building.statusLabel(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Aktives Projekt", project, UiTheme.TEXT_INFO, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Prioritaet", village != null ? village.buildingPriorityLabel(building.id()) : "-", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Reservierte Arbeiter", Integer.toString(building.reservedWorkers().size()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Lieferauftraege", Integer.toString(building.reservedDeliveries().size()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Blockierung", village != null ? village.projectBlockedReason() : "-", UiTheme.TEXT_WARNING, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Fortschritt", village != null ? (int) (village.constructionProgressRatio() * 100f) + "%" : "-", UiTheme.TEXT_GOOD, draw);
                if (village != null) {
                    // One wrapped line per task detail, each preceded by a half gap, so the block
                    // grows with the number of details.
                    for (String line : village.buildingTaskDetails(building.id())) {
                        layout.gap(spacing.compactGap(resolvedUiScale) * 0.5f); used += spacing.compactGap(resolvedUiScale) * 0.5f;
                        used += layoutWrapped(layout, "- " + line, UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2, draw);
                    }
                }
            }
            // Access subtab: build slot, road connection, capacity and usage, and whether upgrades
            // or repairs are needed.
            case ACCESS -> {
                String slotSummary = village != null ? village.slotStatusSummary(building.slotId()) : "-";
                used += layoutKeyValue(layout, kv, "BuildSlot", building.slotId(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Erschliessung", slotSummary, UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                // "Ja" needs a resolved village, a slot found by id, and that slot being
                // road-connected; any missing link yields "Nein".
                used += layoutKeyValue(layout, kv, "Strassenanbindung", village != null && village.buildSlotById(building.slotId()) != null && village.buildSlotById(building.slotId()).roadConnected() ? "Ja" : "Nein", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Kapazitaet", Integer.toString(building.capacity()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Nutzer", Integer.toString(building.currentUsers()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Upgrade moeglich", building.upgradeCandidate() ? "Ja" : "Nein", building.upgradeCandidate() ? UiTheme.TEXT_GOOD : UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                // Repair is flagged below a condition of 0.82: 0.81 shows "Ja" in the warning
                // color, 0.82 shows "Nein".
                used += layoutKeyValue(layout, kv, "Reparaturbedarf", building.condition() < 0.82f ? "Ja" : "Nein", building.condition() < 0.82f ? UiTheme.TEXT_WARNING : UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Stromstatus", village != null ? (int) village.electricityCoverageValue() + "%" : "-", UiTheme.TEXT_MUTED, draw);
            }
            // Lists every human bound to the building as a clickable link, with no cap on the
            // count.
            case HUMANS -> {
                used += layoutKeyValue(layout, kv, "Reserviert gesamt", Integer.toString(building.allReservedHumans().size()), UiTheme.TEXT_MUTED, draw);
                if (building.allReservedHumans().isEmpty()) {
                    layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                    used += layoutWrapped(layout, "Keine Humans an dieses Gebaeude gebunden.", UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2, draw);
                } else {
                    for (String workerId : building.allReservedHumans()) {
                        HumanEntity human = resolveHuman(context.entityManager(), workerId);
                        // Humans no longer in the entity manager are shown by their raw id, but
                        // the link still targets that id.
                        String label = human != null ? human.name() + " / " + human.professionValue().getDisplayName() : workerId;
                        layout.gap(spacing.compactGap(resolvedUiScale) * 0.5f); used += spacing.compactGap(resolvedUiScale) * 0.5f;
                        used += layoutInspectorLink(layout, label, InspectorLinkActionType.SELECT_HUMAN, workerId, UiTheme.TEXT_INFO, draw);
                    }
                }
                // Capacity is appended after the list with no gap before it.
                used += layoutKeyValue(layout, kv, "Kapazitaet", Integer.toString(building.capacity()), UiTheme.TEXT_MUTED, draw);
            }
        }
        return used;
    }

    /**
     * Shows one kingdom's subtab when one is selected, otherwise an overview of up to three
     * kingdoms.
     */
    private float renderKingdomPanelContent(SimulationContext context, Kingdom selectedKingdom, KingdomInspectorTab tab, UiVerticalLayout layout, boolean draw) {
        float used = layoutPanelTitle(layout, "Reich & Politik", selectedKingdom != null ? selectedKingdom.name() : "Uebersicht", draw);
        if (selectedKingdom != null) {
            used += renderSelectedKingdom(context, selectedKingdom, tab, layout, draw);
        } else {
            used += renderKingdomOverview(context, layout, draw);
        }
        return used;
    }

    /**
     * Counts enabled laws over the whole enum, then lists only the first four laws with
     * hotkey-style labels colored by their state.
     */
    private float renderWorldRulesPanel(SimulationContext context, UiVerticalLayout layout, boolean draw) {
        float used = layoutPanelTitle(layout, "Weltregeln", "Schnelluebersicht", draw);
        // enabledCount covers every WorldLaw value, so it can exceed the four rows listed below.
        int enabledCount = 0;
        for (WorldLaw law : WorldLaw.values()) {
            if (context.worldLawRegistry().enabled(law)) {
                enabledCount++;
            }
        }
        used += layoutWrapped(layout, enabledCount + "/" + WorldLaw.values().length + " Laws aktiv", UiTextStyle.VALUE, UiTheme.TEXT_PRIMARY, 1, draw);
        layout.gap(spacing.itemGap(resolvedUiScale)); used += spacing.itemGap(resolvedUiScale);
        int shown = 0;
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(42f), ui(10f));
        for (WorldLaw law : WorldLaw.values()) {
            // Labels start at F2 and run to F5, following declaration order: the third law is
            // labeled F4.
            used += layoutKeyValue(layout, kv, "F" + (shown + 2), law.displayName(), context.worldLawRegistry().enabled(law) ? UiTheme.TEXT_GOOD : UiTheme.TEXT_ALERT, draw);
            layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
            if (++shown >= 4) {
                break;
            }
        }
        used += layoutWrapped(layout, "O Settings  /  F1 Hilfe", UiTextStyle.SMALL, UiTheme.TEXT_DIM, 1, draw);
        return used;
    }

    /**
     * Events-only panel variant that lists every active event with half gaps, or an empty-state
     * line.
     */
    private float renderEventsPanel(SimulationContext context, UiVerticalLayout layout, boolean draw) {
        float used = layoutPanelTitle(layout, "Events", "Laufende globale Einfluesse", draw);
        int shown = 0;
        for (WorldEvent event : context.eventManager().activeEvents()) {
            used += layoutWrapped(layout, "- " + event.displayName(), UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 2, draw);
            layout.gap(spacing.compactGap(resolvedUiScale) * 0.5f); used += spacing.compactGap(resolvedUiScale) * 0.5f;
            shown++;
        }
        if (shown == 0) {
            used += layoutWrapped(layout, "Keine aktiven Weltereignisse", UiTextStyle.SMALL, UiTheme.TEXT_DIM, 1, draw);
        }
        return used;
    }

    /**
     * Log panel: an optional status line, then hover details, then log entries newest first, each
     * faded by its remaining lifetime.
     */
    private float renderLogPanel(GameMessageLog messageLog, String statusText, BaseEntity hoveredEntity, Integer hoverTileX, Integer hoverTileY, SimulationContext context, UiVerticalLayout layout, boolean draw) {
        float used = layoutPanelTitle(layout, "Welt-Log", "Letzte Ereignisse und direkter Fokus", draw);
        // Null and blank status texts are both skipped, so no empty accent line appears.
        if (statusText != null && !statusText.isBlank()) {
            used += layoutWrapped(layout, statusText, UiTextStyle.VALUE, UiTheme.TEXT_ACCENT, 2, draw);
            layout.gap(spacing.compactGap(resolvedUiScale) * 0.5f); used += spacing.compactGap(resolvedUiScale) * 0.5f;
        }
        // A hovered human takes precedence over the hovered tile; tile details appear only when no
        // human is hovered.
        if (hoveredEntity instanceof HumanEntity hoveredHuman) {
            used += layoutWrapped(layout, "Hover: " + hoveredHuman.name() + " / " + hoveredHuman.professionValue().getDisplayName(), UiTextStyle.LABEL, UiTheme.TEXT_WARNING, 1, draw);
            used += layoutWrapped(layout, hoveredHuman.currentGoalValue(), UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2, draw);
            layout.gap(spacing.compactGap(resolvedUiScale) * 0.5f); used += spacing.compactGap(resolvedUiScale) * 0.5f;
        } else if (hoverTileX != null && hoverTileY != null && context.world().inBounds(hoverTileX, hoverTileY)) {
            WorldCell hoverCell = context.world().cell(hoverTileX, hoverTileY);
            if (hoverCell != null) {
                used += layoutWrapped(layout, "Hover: (" + hoverTileX + ", " + hoverTileY + ") " + hoverCell.tileType() + " / " + hoverCell.biomeType(), UiTextStyle.LABEL, UiTheme.TEXT_WARNING, 2, draw);
                layout.gap(spacing.compactGap(resolvedUiScale) * 0.5f); used += spacing.compactGap(resolvedUiScale) * 0.5f;
            }
        }
        // Walking from the last entry to the first puts the newest message at the top, assuming
        // entries are appended.
        for (int i = messageLog.entries().size - 1; i >= 0; i--) {
            GameMessageLog.Entry entry = messageLog.entries().get(i);
            // Opacity is 0.25 plus remaining ticks over 120, capped at 1: 30 ticks left gives 0.5,
            // and 90 or more gives full opacity.
            float alpha = Math.min(1f, 0.25f + entry.remainingTicks() / 120f);
            Color base = messageColor(entry.text());
            used += layoutWrapped(layout, "- " + entry.text(), UiTextStyle.LABEL, new Color(base.r, base.g, base.b, alpha), 2, draw);
            layout.gap(spacing.compactGap(resolvedUiScale) * 0.4f); used += spacing.compactGap(resolvedUiScale) * 0.4f;
        }
        return used;
    }

    /**
     * Heading and subtitle block used by every panel, each wrapped to two lines, followed by a
     * larger gap before the content.
     */
    private float layoutPanelTitle(UiVerticalLayout layout, String title, String subtitle, boolean draw) {
        float used = 0f;
        used += layoutWrapped(layout, title, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY, 2, draw);
        layout.gap(spacing.compactGap(resolvedUiScale) * 0.45f); used += spacing.compactGap(resolvedUiScale) * 0.45f;
        used += layoutWrapped(layout, subtitle, UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2, draw);
        layout.gap(spacing.blockGap(resolvedUiScale) * 0.8f); used += spacing.blockGap(resolvedUiScale) * 0.8f;
        return used;
    }

    /**
     * Human inspector with four subtabs under a title naming the person and profession. Returns
     * the height consumed for the measuring pass.
     */
    private float renderHumanInspector(SimulationContext context, HumanEntity human, UiVerticalLayout layout, boolean followSelection, HumanInspectorTab tab, boolean draw) {
        float used = 0f;
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(98f), ui(12f));
        // Age and trait rows are read from the selection info lines by key, and safeValue turns
        // missing keys into "-".
        SelectionInfo info = human.selectionInfo();
        used += layoutPanelTitle(layout, "Humans", human.name() + " / " + human.professionValue().getDisplayName(), draw);
        switch (tab) {
            case OVERVIEW -> {
                // Reminds the user of the focus and follow keys and shows whether following is on.
                used += layoutWrapped(layout, "F Fokus  G Folgen " + (followSelection ? "AN" : "AUS"), UiTextStyle.SMALL, UiTheme.TEXT_INFO, 1, draw);
                layout.gap(spacing.blockGap(resolvedUiScale) * 0.75f); used += spacing.blockGap(resolvedUiScale) * 0.75f;
                used += layoutKeyValue(layout, kv, "Alter", safeValue(info, "Alter"), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Rolle", human.professionValue().getDisplayName(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Dorf", resolveVillageName(context, human), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Reich", human.kingdomName(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Kultur", human.cultureName(), UiTheme.TEXT_MUTED, draw);
            }
            case NEEDS -> {
                // Health is a ratio of the maximum, with the divisor floored at 1; 45 of 90 fills
                // half the bar.
                used += layoutMeter(layout, "Gesundheit", human.health() / Math.max(1f, human.maxHealth()), UiTheme.BAR_HEALTH, (int) human.health() + "/" + (int) human.maxHealth(), draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                // The other needs are treated as 0..100 values, so 73 fills 73% of the bar.
                used += layoutMeter(layout, "Hunger", human.hungerValue() / 100f, UiTheme.BAR_HUNGER, (int) human.hungerValue() + "%", draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                used += layoutMeter(layout, "Durst", human.thirstValue() / 100f, UiTheme.TEXT_INFO, (int) human.thirstValue() + "%", draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                used += layoutMeter(layout, "Ausdauer", human.staminaValue() / 100f, UiTheme.TEXT_ACCENT, (int) human.staminaValue() + "%", draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                used += layoutMeter(layout, "Glaube", human.faithValue() / 100f, UiTheme.BAR_FAITH, (int) human.faithValue() + "%", draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                used += layoutMeter(layout, "Angst", human.fearValue() / 100f, UiTheme.BAR_FEAR, (int) human.fearValue() + "%", draw);
            }
            // AI subtab: goal, task, state, status, how long the goal is held, path mode and
            // reservations, all as key-value rows.
            case TASK_AI -> {
                used += layoutKeyValue(layout, kv, "Ziel", human.currentGoalValue(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Aufgabe", human.currentTaskValue(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "AI-State", human.currentStateValue().getDisplayName(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Status", human.currentStatusValue(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Task-Lock", Integer.toString(human.goalMemoryTicks()), UiTheme.TEXT_INFO, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Pfadmodus", human.pathPreferenceLabel(), UiTheme.TEXT_INFO, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Arbeitsgruppe", human.workGroupLabel(), UiTheme.TEXT_ACCENT, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Reservierung", human.reservedTaskLabel(), UiTheme.TEXT_WARNING, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Baustelle", human.reservedBuildingLabel(), UiTheme.TEXT_MUTED, draw);
            }
            // Trait values come only from selection info, so they match whatever the entity
            // publishes there.
            case TRAITS -> {
                used += layoutKeyValue(layout, kv, "Geschlecht", safeValue(info, "Geschlecht"), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Trait A", safeValue(info, "Trait A"), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Trait B", safeValue(info, "Trait B"), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Partner", safeValue(info, "Partner"), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Kinder", safeValue(info, "Kinder"), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Eltern", safeValue(info, "Eltern"), UiTheme.TEXT_MUTED, draw);
            }
        }
        return used;
    }

    /**
     * Village inspector with six subtabs. Every branch returns its summed height so scrolling
     * knows how tall the content is.
     */
    private float renderVillageInspector(VillageEntity village, UiVerticalLayout layout, VillageInspectorTab tab, boolean draw) {
        float used = 0f;
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(98f), ui(12f));
        used += layoutPanelTitle(layout, "Village", village.name(), draw);
        switch (tab) {
            case OVERVIEW -> {
                used += layoutKeyValue(layout, kv, "Stufe", village.settlementTier().name(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Reich", village.kingdomName(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Kultur", village.culture(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                // The population meter fills against 40 residents: 20 shows half, and 40 or more
                // shows full, while the value text still gives the exact count.
                used += layoutMeter(layout, "Bevoelkerung", Math.min(1f, village.getPopulation() / 40f), UiTheme.TEXT_INFO, Integer.toString(village.getPopulation()), draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                used += layoutMeter(layout, "Zufriedenheit", village.satisfactionValue() / 100f, UiTheme.BAR_HEALTH, (int) village.satisfactionValue() + "%", draw);
            }
            // Building counts with their level, slot statistics, then a roster of up to five
            // buildings.
            case BUILDINGS -> {
                used += layoutKeyValue(layout, kv, "Wohnhaeuser", village.housesCount() + " / L" + village.level(BuildingType.RESIDENTIAL), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Farmen", village.farmsCount() + " / L" + village.level(BuildingType.FARM), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Werkstaetten", village.workshopsCount() + " / L" + village.level(BuildingType.WORKSHOP), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Lager / Brunnen", village.count(BuildingType.STOREHOUSE) + " / " + village.count(BuildingType.WELL), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Projekt", village.constructionSummary(), UiTheme.TEXT_INFO, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Reparatur", village.repairSummary(), UiTheme.TEXT_WARNING, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Bauplaetze", village.openBuildSlotsSummary(), UiTheme.TEXT_INFO, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Valide Slots", Integer.toString(village.validBuildSlotCount()), UiTheme.TEXT_GOOD, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Road Bedarf", Integer.toString(village.buildSlotsRequiringRoadCount()), UiTheme.TEXT_WARNING, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Blockiert", Integer.toString(village.blockedBuildSlotCount()), UiTheme.TEXT_ALERT, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                // The gap is skipped after the fifth entry, so no trailing space follows the final
                // line shown.
                int shown = 0;
                for (VillageBuilding building : village.buildingRoster()) {
                    used += layoutWrapped(layout, building.displayName() + " L" + building.level() + " @ " + building.tileX() + "," + building.tileY(), UiTextStyle.SMALL, UiTheme.TEXT_MUTED, 2, draw);
                    shown++;
                    if (shown >= 5) {
                        break;
                    }
                    layout.gap(spacing.compactGap(resolvedUiScale) * 0.45f); used += spacing.compactGap(resolvedUiScale) * 0.45f;
                }
            }
            // Stock amounts are shown as integers per resource type; scarcity is a ratio shown as
            // a percent.
            case RESOURCES -> {
                used += layoutKeyValue(layout, kv, "Nahrung", Integer.toString(village.storage().get(ResourceType.FOOD)), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Wasser", Integer.toString(village.storage().get(ResourceType.WATER)), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Holz / Stein", village.storage().get(ResourceType.WOOD) + " / " + village.storage().get(ResourceType.STONE), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Wohnraum", Integer.toString(village.householdCapacityValue()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Knappheit", (int) (village.resourceScarcity() * 100f) + "%", UiTheme.TEXT_WARNING, draw);
            }
            case POPULATION -> {
                used += layoutKeyValue(layout, kv, "Population", Integer.toString(village.getPopulation()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                // Births are taken straight from the selection info map; a missing key yields
                // null, which layoutKeyValue shows as "-".
                used += layoutKeyValue(layout, kv, "Geburten", village.selectionInfo().lines().get("Geburten"), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Wohnraum", Integer.toString(village.householdCapacityValue()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Arbeitsgruppen", village.workGroupSummary(), UiTheme.TEXT_INFO, draw);
            }
            // Defense subtab: power figures, tower and barracks counts, and the defense work group
            // label.
            case DEFENSE -> {
                used += layoutKeyValue(layout, kv, "Verteidigung", Integer.toString(village.defensePower()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Militaer", Integer.toString(village.militaryPower()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Wachtuerme", Integer.toString(village.watchtowersCount()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Kasernen", Integer.toString(village.count(BuildingType.BARRACKS)), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Verteidigungsgruppe", village.workGroupLabel(WorkGroupType.DEFENSE_BAND), UiTheme.TEXT_INFO, draw);
            }
            // Growth subtab: the next tier, its requirements and planning focus as wrapped text,
            // then planning and slot counters.
            case GROWTH -> {
                used += layoutKeyValue(layout, kv, "Ziel", village.nextTierValue().name(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutWrapped(layout, village.nextTierRequirementSummary(), UiTextStyle.SMALL, UiTheme.TEXT_DIM, 3, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutWrapped(layout, village.planningFocusSummary(), UiTextStyle.LABEL, UiTheme.TEXT_INFO, 2, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Zonen", village.zoneSummary(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Prioritaeten", village.prioritySummary(), UiTheme.TEXT_WARNING, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Reparaturen", Integer.toString(village.buildingRepairNeedCount()), UiTheme.TEXT_WARNING, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Upgrade-Kandidaten", Integer.toString(village.upgradeCandidateCount()), UiTheme.TEXT_INFO, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Slot blockiert", Integer.toString(village.blockedBuildSlotCount()), UiTheme.TEXT_ALERT, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Braucht Strasse", Integer.toString(village.buildSlotsRequiringRoadCount()), UiTheme.TEXT_WARNING, draw);
            }
        }
        return used;
    }

    /**
     * Fallback for entities without a dedicated inspector: title, then up to maxLines key-value
     * rows from their selection info.
     */
    private float renderGenericInspector(SelectionInfo info, UiVerticalLayout layout, int maxLines, boolean draw) {
        float used = 0f;
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(104f), ui(12f));
        used += layoutWrapped(layout, info.title(), UiTextStyle.VALUE, UiTheme.TEXT_PRIMARY, 2, draw);
        layout.gap(spacing.blockGap(resolvedUiScale) * 0.5f); used += spacing.blockGap(resolvedUiScale) * 0.5f;
        int shown = 0;
        // Rows follow the map's iteration order, so their sequence depends on the map type the
        // entity supplies.
        for (Map.Entry<String, String> entry : info.lines().entrySet()) {
            used += layoutKeyValue(layout, kv, entry.getKey(), entry.getValue(), UiTheme.TEXT_MUTED, draw);
            // Breaking before the gap leaves no trailing gap after the last row shown.
            if (++shown >= maxLines) {
                break;
            }
            layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
        }
        return used;
    }

    /**
     * Tile inspector: terrain values for the cell and, when a kingdom manager exists, its owner.
     */
    private float renderTileInspector(SimulationContext context, int tileX, int tileY, UiVerticalLayout layout, boolean draw) {
        WorldCell cell = context.world().cell(tileX, tileY);
        // A missing cell produces one line of text and its height instead of the full block.
        if (cell == null) {
            return layoutWrapped(layout, "Tile nicht verfuegbar", UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 1, draw);
        }
        float used = 0f;
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(98f), ui(12f));
        used += layoutWrapped(layout, "Tile (" + tileX + ", " + tileY + ")", UiTextStyle.VALUE, UiTheme.TEXT_PRIMARY, 1, draw);
        layout.gap(spacing.blockGap(resolvedUiScale) * 0.5f); used += spacing.blockGap(resolvedUiScale) * 0.5f;
        used += layoutKeyValue(layout, kv, "Biome", cell.biomeType().name(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
        used += layoutKeyValue(layout, kv, "Typ", cell.tileType().name(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
        // Fertility, moisture and fire are shown as whole percents of 0..1 values, truncated:
        // 0.457 shows "45%".
        used += layoutKeyValue(layout, kv, "Fruchtbarkeit", (int) (cell.fertility() * 100f) + "%", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
        used += layoutKeyValue(layout, kv, "Feuchte", (int) (cell.moisture() * 100f) + "%", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
        used += layoutKeyValue(layout, kv, "Feuer", (int) (cell.fire() * 100f) + "%", UiTheme.TEXT_MUTED, draw);
        // The owner row is added only when the context has a kingdom manager, together with its
        // preceding gap.
        if (context.kingdomManager() != null) {
            layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
            Kingdom owner = context.kingdomManager().ownerAt(tileX, tileY);
            used += layoutKeyValue(layout, kv, "Reich", owner != null ? owner.name() : "-", UiTheme.TEXT_MUTED, draw);
        }
        return used;
    }

    /**
     * Selected-kingdom inspector with six subtabs, titled with the kingdom name and banner symbol.
     */
    private float renderSelectedKingdom(SimulationContext context, Kingdom kingdom, KingdomInspectorTab tab, UiVerticalLayout layout, boolean draw) {
        float used = 0f;
        UiKeyValueLayout kv = new UiKeyValueLayout(ui(114f), ui(12f));
        used += layoutPanelTitle(layout, "Kingdoms", kingdom.name() + " [" + kingdom.bannerSymbol() + "]", draw);
        switch (tab) {
            case OVERVIEW -> {
                // Stability and loyalty are treated as 0..100 values for the bars.
                used += layoutMeter(layout, "Stabilitaet", kingdom.stability() / 100f, UiTheme.BAR_HEALTH, (int) kingdom.stability() + "%", draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                used += layoutMeter(layout, "Loyalitaet", kingdom.loyalty() / 100f, UiTheme.BAR_FAITH, (int) kingdom.loyalty() + "%", draw);
                layout.gap(spacing.meterGap(resolvedUiScale) * 0.45f); used += spacing.meterGap(resolvedUiScale) * 0.45f;
                used += layoutKeyValue(layout, kv, "Hauptstadt", resolveCapitalName(context, kingdom), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Anfuehrer", kingdom.leaderProfile().title() + " " + kingdom.leaderProfile().name(), UiTheme.TEXT_MUTED, draw);
            }
            case CITIES -> {
                used += layoutKeyValue(layout, kv, "Staedte", Integer.toString(kingdom.settlementCount()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                int shown = 0;
                // Scans all villages and keeps those whose kingdom id equals this one, showing at
                // most six.
                for (VillageEntity village : context.entityManager().byType(VillageEntity.class)) {
                    if (!kingdom.id().equals(village.kingdomId())) {
                        continue;
                    }
                    used += layoutWrapped(layout, village.name() + " / " + village.settlementTier().name(), UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 2, draw);
                    shown++;
                    // The sixth match stops the loop before its gap, so the list ends without
                    // trailing space.
                    if (shown >= 6) {
                        break;
                    }
                    layout.gap(spacing.compactGap(resolvedUiScale) * 0.5f); used += spacing.compactGap(resolvedUiScale) * 0.5f;
                }
            }
            // Lists the state toward every other kingdom, skipping this one, and stops after
            // eight.
            case DIPLOMACY -> {
                int shown = 0;
                for (Kingdom other : context.kingdomManager().kingdoms()) {
                    if (other.id().equals(kingdom.id())) {
                        continue;
                    }
                    DiplomacyState state = context.diplomacyManager().stateBetween(kingdom.id(), other.id());
                    used += layoutKeyValue(layout, kv, other.name(), state.name(), UiTheme.TEXT_DIM, draw);
                    shown++;
                    if (shown >= 8) {
                        break;
                    }
                    layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                }
            }
            case CULTURE -> {
                used += layoutKeyValue(layout, kv, "Kultur", kingdom.cultureProfile().name(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Glaube", (int) kingdom.faithStability() + "%", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Prosperitaet", (int) kingdom.prosperity() + "%", UiTheme.TEXT_MUTED, draw);
            }
            case SCIENCE -> {
                used += layoutKeyValue(layout, kv, "Wissenschaft", Integer.toString(Math.round(kingdom.science())), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                // Locale.US fixes the decimal point, so 2.35 is shown as "2.4" rather than with a
                // comma.
                used += layoutKeyValue(layout, kv, "Rate", String.format(Locale.US, "%.1f", kingdom.researchRate()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Epoche", kingdom.technologyEra().displayName(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Technologien", kingdom.unlockedTechnologyCount() + " / " + kingdom.unlockedTechnologySummary(), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Infrastruktur", (int) kingdom.infrastructureScore() + "%", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Stromnetz", (int) kingdom.electricityCoverage() + "%", UiTheme.TEXT_MUTED, draw);
            }
            // Military subtab: strength, war and alliance counts, weariness and territory size.
            case MILITARY -> {
                used += layoutKeyValue(layout, kv, "Militaer", Integer.toString(kingdom.militaryStrength()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Kriege", Integer.toString(kingdom.warCount()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Allianzen", Integer.toString(kingdom.allianceCount()), UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Kriegsmuedigkeit", (int) kingdom.warWeariness() + "%", UiTheme.TEXT_MUTED, draw); layout.gap(spacing.compactGap(resolvedUiScale)); used += spacing.compactGap(resolvedUiScale);
                used += layoutKeyValue(layout, kv, "Gebiet", Integer.toString(kingdom.territoryTiles()), UiTheme.TEXT_MUTED, draw);
            }
        }
        return used;
    }

    /**
     * Up to three kingdoms with three lines each, then a selection hint; with no kingdoms only the
     * empty-state line is shown.
     */
    private float renderKingdomOverview(SimulationContext context, UiVerticalLayout layout, boolean draw) {
        float used = 0f;
        int shown = 0;
        for (Kingdom kingdom : context.kingdomManager().kingdoms()) {
            used += layoutWrapped(layout, kingdom.name(), UiTextStyle.VALUE, UiTheme.TEXT_PRIMARY, 2, draw);
            used += layoutWrapped(layout, "Staedte " + kingdom.settlementCount() + "  Pop " + kingdom.population(), UiTextStyle.SMALL, UiTheme.TEXT_MUTED, 2, draw);
            used += layoutWrapped(layout, "Gebiet " + kingdom.territoryTiles() + "  Krieg " + kingdom.warCount() + "  " + kingdom.technologyEra().displayName(), UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2, draw);
            layout.gap(spacing.blockGap(resolvedUiScale) * 0.65f); used += spacing.blockGap(resolvedUiScale) * 0.65f;
            // Pre-increment stops after the third kingdom.
            if (++shown >= 3) {
                break;
            }
        }
        if (shown == 0) {
            // Returns early so the selection hint appears only when at least one kingdom is
            // listed.
            return used + layoutWrapped(layout, "Noch keine organisierten Reiche", UiTextStyle.LABEL, UiTheme.TEXT_DIM, 2, draw);
        }
        used += layoutWrapped(layout, "Wahl erfolgt ueber Mensch, Dorf oder Grenztile.", UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2, draw);
        return used;
    }

    /**
     * Text for the tooltip card painted in drawPanels: power details when a power is hovered,
     * otherwise a title and one explanatory line for the hovered control.
     */
    private void drawTooltipText(SimulationContext context, int hoveredPowerIndex, int hoveredControlAction) {
        float[] tooltip = tooltipBounds();
        float x = tooltip[0] + ui(12f);
        float y = tooltip[1] + tooltip[3] - ui(12f);
        // The index is range-checked before use, so a stale index from a shrinking list falls
        // through to the control branch.
        if (hoveredPowerIndex >= 0 && hoveredPowerIndex < context.powerManager().powers().size) {
            DivinePower power = context.powerManager().powers().get(hoveredPowerIndex);
            int cooldown = context.powerManager().cooldownRemaining(power.id());
            font.setColor(UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, power.displayName() + " [" + power.hotkey() + "]", x, y);
            font.setColor(UiTheme.TEXT_INFO);
            font.draw(spriteBatch, power.targetType() + "  Radius " + power.range() + "  Mana " + (int) power.manaCost(), x, y - ui(16f));
            font.setColor(UiTheme.TEXT_MUTED);
            // The description is limited to about 52 characters' width so it stays inside the
            // fixed-width card.
            font.draw(spriteBatch, clip(power.description(), 52), x, y - ui(33f));
            font.draw(spriteBatch, "Cooldown " + power.cooldownTicks() + "  Rest " + cooldown, x, y - ui(50f));
        } else {
            // Hovered control values not listed below draw nothing after the color change.
            font.setColor(UiTheme.TEXT_PRIMARY);
            if (hoveredControlAction == UiLayout.CONTROL_PAUSE) {
                font.draw(spriteBatch, "Pause / Fortsetzen", x, y);
                font.setColor(UiTheme.TEXT_MUTED);
                font.draw(spriteBatch, "Haelt die Simulation an oder setzt sie fort.", x, y - ui(18f));
            } else if (hoveredControlAction == UiLayout.CONTROL_SPEED_DOWN) {
                font.draw(spriteBatch, "Tempo reduzieren", x, y);
                font.setColor(UiTheme.TEXT_MUTED);
                font.draw(spriteBatch, "Springt nur noch zwischen 5x, 3x, 2x und 1x.", x, y - ui(18f));
            } else if (hoveredControlAction == UiLayout.CONTROL_SPEED_UP) {
                font.draw(spriteBatch, "Tempo erhoehen", x, y);
                font.setColor(UiTheme.TEXT_MUTED);
                font.draw(spriteBatch, "Erlaubte Stufen: 1x, 2x, 3x und maximal 5x.", x, y - ui(18f));
            } else if (hoveredControlAction == UiLayout.CONTROL_SETTINGS) {
                font.draw(spriteBatch, "Einstellungen", x, y);
                font.setColor(UiTheme.TEXT_MUTED);
                font.draw(spriteBatch, "Oeffnet das pixelige Settings-Menue mit Apply/Cancel.", x, y - ui(18f));
            }
        }
    }

    /**
     * Dims the full screen, then draws the pause panel and one plain button per PauseMenuAction in
     * enum order.
     */
    private void drawPauseMenuBackground() {
        float[] bounds = UiLayout.pauseMenuBounds(width, height);
        // A 70% dark overlay pushes the world and sidebar back behind the modal.
        shapeRenderer.setColor(0.01f, 0.02f, 0.03f, 0.70f);
        shapeRenderer.rect(0f, 0f, width, height);
        uiPainter.panel(bounds[0], bounds[1], bounds[2], bounds[3], UiTheme.HELP_BG, UiTheme.HELP_BORDER);
        for (PauseMenuAction action : PauseMenuAction.values()) {
            float[] button = UiLayout.pauseMenuActionBounds(width, height, action);
            uiPainter.button(button[0], button[1], button[2], button[3], PixelUiPainter.ButtonState.DEFAULT, false);
        }
    }

    /**
     * Heading, a two-line note, then each action's label centered on the button painted for it.
     */
    private void drawPauseMenuText() {
        float[] bounds = UiLayout.pauseMenuBounds(width, height);
        float x = bounds[0] + ui(22f);
        float top = bounds[1] + bounds[3] - ui(24f);
        drawWrappedText("Pause", x, top, bounds[2] - ui(44f), UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY, 1);
        drawWrappedText("Simulation angehalten. Rueckkehr ins Hauptmenue entlaedt die laufende Welt sauber.", x, top - ui(30f), bounds[2] - ui(44f), UiTextStyle.SMALL, UiTheme.TEXT_MUTED, 2);
        for (PauseMenuAction action : PauseMenuAction.values()) {
            float[] button = UiLayout.pauseMenuActionBounds(width, height, action);
            drawCenteredText(action.label(), button[0], button[1], button[2], button[3], UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        }
    }

    /**
     * Places a fixed 320 × 92 card, both scaled, down and to the right of the pointer while
     * keeping it on screen.
     */
    private float[] tooltipBounds() {
        float tooltipWidth = ui(320f);
        float tooltipHeight = ui(92f);
        // The right edge stays 12 scaled pixels inside the window: at width 1280 and scale 1,
        // pointer x 1100 gives min(948, 1118) = 948.
        float x = Math.min(width - tooltipWidth - ui(12f), Gdx.input.getX() + ui(18f));
        // The pointer y is flipped to UI space and the card hangs below it, but never lower than
        // 18 scaled pixels from the bottom.
        float y = Math.max(ui(18f), height - Gdx.input.getY() - tooltipHeight - ui(18f));
        return new float[]{x, y, tooltipWidth, tooltipHeight};
    }

    /**
     * Paints the settings modal: dim overlay, panel, category tabs, option rows with arrow
     * buttons, action buttons and a close button. It also configures the option list scroll before
     * any text is drawn.
     */
    private void drawSettingsMenuBackground(ClientSettings menuSettings, SettingsMenuCategory settingsCategory, boolean settingsDirty, SettingsMenuCategory hoveredSettingsCategory, SettingsMenuOption hoveredSettingsOption, SettingsMenuAction hoveredSettingsAction) {
        float[] bounds = UiLayout.settingsPanelBounds(width, height, resolvedUiScale);
        float[] sidebar = UiLayout.settingsSidebarBounds(width, height, resolvedUiScale);
        float[] content = UiLayout.settingsContentBounds(width, height, resolvedUiScale);
        float[] listBounds = UiLayout.settingsContentListBounds(width, height, resolvedUiScale);
        float[] footer = UiLayout.settingsFooterBounds(width, height, resolvedUiScale);
        // The settings menu never shrinks below 0.75 of its design size, even when the UI scale is
        // smaller.
        float scale = Math.max(0.75f, resolvedUiScale);
        SettingsMenuOption[] options = SettingsMenuOption.forCategory(settingsCategory);
        float rowHeight = UiLayout.SETTINGS_ROW_HEIGHT * scale;
        float rowGap = UiLayout.settingsRowGap(scale);
        // Content height is rows plus the gaps between them: 5 options are 5 rows and 4 gaps, and
        // an empty category gives 0.
        float contentHeight = options.length <= 0 ? 0f : options.length * rowHeight + Math.max(0, options.length - 1) * rowGap;
        // Must run before drawSettingsMenuText reads the offset, so both passes use the same
        // configured range.
        settingsScroll.configure(listBounds[3], contentHeight);
        shapeRenderer.setColor(0.01f, 0.02f, 0.03f, 0.66f);
        shapeRenderer.rect(0f, 0f, width, height);
        uiPainter.panel(bounds[0], bounds[1], bounds[2], bounds[3], UiTheme.HELP_BG, UiTheme.HELP_BORDER);
        uiPainter.card(sidebar[0], sidebar[1], sidebar[2], sidebar[3], UiTheme.INSPECTOR_CARD_ALT_BG, UiTheme.SIDE_PANEL_BORDER, UiTheme.TEXT_INFO);
        uiPainter.card(content[0], content[1], content[2], content[3], UiTheme.INSPECTOR_CARD_BG, UiTheme.SIDE_PANEL_BORDER, UiTheme.TEXT_ACCENT);
        uiPainter.card(footer[0], footer[1], footer[2], footer[3], UiTheme.INSPECTOR_CARD_ALT_BG, UiTheme.SIDE_PANEL_BORDER, UiTheme.TEXT_MUTED);
        // One tab per category in enum order, marked active for the current category and hovered
        // for the one under the pointer.
        for (int i = 0; i < SettingsMenuCategory.values().length; i++) {
            SettingsMenuCategory category = SettingsMenuCategory.values()[i];
            float[] tabBounds = UiLayout.settingsCategoryBounds(width, height, resolvedUiScale, i);
            uiPainter.tab(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3], category == settingsCategory, category == hoveredSettingsCategory);
        }
        for (int i = 0; i < options.length; i++) {
            SettingsMenuOption option = options[i];
            float[] row = UiLayout.settingsOptionBounds(width, height, resolvedUiScale, settingsCategory, i, settingsScroll.offset());
            // Rows lying fully above or below the list area are skipped; the text pass relies on a
            // scissor clip instead.
            if (row[1] + row[3] < listBounds[1] || row[1] > listBounds[1] + listBounds[3]) {
                continue;
            }
            uiPainter.card(row[0], row[1], row[2], row[3], option == hoveredSettingsOption ? UiTheme.TAB_HOVER_BG : UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER, option == hoveredSettingsOption ? UiTheme.TEXT_INFO : UiTheme.TOP_SECTION_BORDER);
            float[] left = UiLayout.settingsDirectionButtonBounds(width, height, resolvedUiScale, settingsCategory, i, false, settingsScroll.offset());
            float[] right = UiLayout.settingsDirectionButtonBounds(width, height, resolvedUiScale, settingsCategory, i, true, settingsScroll.offset());
            // On/off options grey out the left button, since they are switched only with the right
            // one.
            boolean toggle = isBooleanOption(option);
            uiPainter.button(left[0], left[1], left[2], left[3], toggle ? PixelUiPainter.ButtonState.DISABLED : PixelUiPainter.ButtonState.DEFAULT, false);
            uiPainter.button(right[0], right[1], right[2], right[3], PixelUiPainter.ButtonState.DEFAULT, false);
        }
        for (SettingsMenuAction action : SettingsMenuAction.values()) {
            float[] actionBounds = UiLayout.settingsActionBounds(width, height, resolvedUiScale, action);
            // Apply is drawn highlighted only while the draft differs from the applied settings.
            boolean selected = action == SettingsMenuAction.APPLY && settingsDirty;
            uiPainter.button(actionBounds[0], actionBounds[1], actionBounds[2], actionBounds[3], action == hoveredSettingsAction ? PixelUiPainter.ButtonState.HOVER : PixelUiPainter.ButtonState.DEFAULT, selected);
        }
        // Close button placed at the panel's top-right corner; drawSettingsMenuText draws its "X"
        // inside it using the same scale factor.
        uiPainter.button(bounds[0] + bounds[2] - 64f * scale, bounds[1] + bounds[3] - 40f * scale, 44f * scale, 24f * scale, PixelUiPainter.ButtonState.DEFAULT, false);
    }

    /**
     * Writes the settings text over the shapes from drawSettingsMenuBackground: heading and draft
     * state, category tabs, the clipped option list, action labels and a footer hint, then the
     * list's scroll bar.
     */
    private void drawSettingsMenuText(ClientSettings menuSettings, SettingsMenuCategory settingsCategory, boolean settingsDirty, SettingsMenuOption hoveredSettingsOption) {
        float[] bounds = UiLayout.settingsPanelBounds(width, height, resolvedUiScale);
        float[] content = UiLayout.settingsContentBounds(width, height, resolvedUiScale);
        float[] listBounds = UiLayout.settingsContentListBounds(width, height, resolvedUiScale);
        float[] footer = UiLayout.settingsFooterBounds(width, height, resolvedUiScale);
        float scale = Math.max(0.75f, resolvedUiScale);
        setTextStyle(UiTextStyle.HEADING);
        font.setColor(UiTheme.TEXT_PRIMARY);
        // Offsets are multiplied by the floored scale, not by ui(), so they track the panel
        // geometry, which uses the same floor.
        font.draw(spriteBatch, "Settings", bounds[0] + 18f * scale, bounds[1] + bounds[3] - 18f * scale);
        drawWrappedText("Pixelige Menues mit Kategorien, Entwurf und Apply/Cancel.", bounds[0] + 18f * scale, bounds[1] + bounds[3] - 38f * scale, bounds[2] - 120f * scale, UiTextStyle.SMALL, UiTheme.TEXT_MUTED, 2);
        setTextStyle(UiTextStyle.SMALL);
        // The dirty flag switches both the text and its color between pending changes and no open
        // draft.
        font.setColor(settingsDirty ? UiTheme.TEXT_WARNING : UiTheme.TEXT_DIM);
        font.draw(spriteBatch, settingsDirty ? "Aenderungen ausstehend" : "Kein offener Entwurf", bounds[0] + 18f * scale, bounds[1] + bounds[3] - 72f * scale);
        restoreBaseTextStyle();
        font.setColor(UiTheme.TEXT_PRIMARY);
        // Sits inside the close button painted at 64 scaled pixels from the right edge.
        font.draw(spriteBatch, "X", bounds[0] + bounds[2] - 46f * scale, bounds[1] + bounds[3] - 21f * scale);
        // Each tab shows its label near the top and a one-line description near the bottom, both
        // ellipsized to the tab width less 20 scaled pixels.
        for (int i = 0; i < SettingsMenuCategory.values().length; i++) {
            SettingsMenuCategory category = SettingsMenuCategory.values()[i];
            float[] tabBounds = UiLayout.settingsCategoryBounds(width, height, resolvedUiScale, i);
            setTextStyle(UiTextStyle.SECTION);
            font.setColor(category == settingsCategory ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, category.label(), tabBounds[2] - 20f * scale), tabBounds[0] + 10f * scale, tabBounds[1] + tabBounds[3] - 18f * scale);
            setTextStyle(UiTextStyle.SMALL);
            font.setColor(UiTheme.TEXT_DIM);
            font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, category.description(), tabBounds[2] - 20f * scale), tabBounds[0] + 10f * scale, tabBounds[1] + 18f * scale);
            restoreBaseTextStyle();
        }
        setTextStyle(UiTextStyle.HEADING);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, settingsCategory.label(), content[0] + 10f * scale, content[1] + content[3] - 16f * scale);
        drawWrappedText(settingsCategory.description(), content[0] + 10f * scale, content[1] + content[3] - 38f * scale, content[2] - 20f * scale, UiTextStyle.SMALL, UiTheme.TEXT_MUTED, 2);
        // Clips option text to the list area, since rows scrolled partly out of view must not draw
        // over the header or footer.
        Rectangle scissors = new Rectangle();
        Rectangle clipArea = new Rectangle(listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
        ScissorStack.calculateScissors(uiCamera, spriteBatch.getTransformMatrix(), clipArea, scissors);
        // Flushing before the push makes glyphs queued earlier render unclipped; the flush after
        // the rows makes their glyphs render clipped before the pop.
        spriteBatch.flush();
        // When the scissor area is empty the push fails and no rows are drawn at all.
        if (ScissorStack.pushScissors(scissors)) {
            SettingsMenuOption[] options = SettingsMenuOption.forCategory(settingsCategory);
            for (int i = 0; i < options.length; i++) {
                SettingsMenuOption option = options[i];
                float[] row = UiLayout.settingsOptionBounds(width, height, resolvedUiScale, settingsCategory, i, settingsScroll.offset());
                float[] left = UiLayout.settingsDirectionButtonBounds(width, height, resolvedUiScale, settingsCategory, i, false, settingsScroll.offset());
                float[] right = UiLayout.settingsDirectionButtonBounds(width, height, resolvedUiScale, settingsCategory, i, true, settingsScroll.offset());
                // The title baseline sits 15 scaled pixels below the row top, and the value text
                // shares that baseline.
                float titleY = row[1] + row[3] - 15f * scale;
                float rowX = row[0] + 12f * scale;
                float bodyRight = left[0] - 10f * scale;
                // The value gets at least 42 scaled pixels or 24% of the row width: a 400-pixel
                // row at scale 1 allows 96.
                float valueMaxWidth = Math.max(42f * scale, row[2] * 0.24f);
                String valueText = UiTextUtil.ellipsize(font, glyphLayout, settingValue(menuSettings, option), valueMaxWidth);
                setTextStyle(UiTextStyle.VALUE);
                glyphLayout.setText(font, valueText);
                // The value is right-aligned against the left arrow button but never starts left
                // of 46% of the row width.
                float valueX = Math.max(rowX + row[2] * 0.46f, bodyRight - glyphLayout.width);
                // Label and description take the space left of the value, never less than 48
                // scaled pixels.
                float bodyWidth = Math.max(48f * scale, valueX - rowX - 10f * scale);
                String labelText = UiTextUtil.ellipsize(font, glyphLayout, option.label(), bodyWidth);
                String descriptionText = UiTextUtil.ellipsize(font, glyphLayout, option.description(), bodyWidth);
                setTextStyle(UiTextStyle.SECTION);
                font.setColor(option == hoveredSettingsOption ? UiTheme.TEXT_INFO : UiTheme.TEXT_PRIMARY);
                font.draw(spriteBatch, labelText, rowX, titleY);
                setTextStyle(UiTextStyle.SMALL);
                font.setColor(UiTheme.TEXT_DIM);
                font.draw(spriteBatch, descriptionText, rowX, row[1] + 18f * scale);
                setTextStyle(UiTextStyle.VALUE);
                font.setColor(UiTheme.TEXT_ACCENT);
                font.draw(spriteBatch, valueText, valueX, titleY);
                font.setColor(isBooleanOption(option) ? UiTheme.TEXT_DIM : UiTheme.TEXT_MUTED);
                // Toggle rows show a dash on the disabled left button and the word "toggle" on the
                // right; other rows show arrows.
                font.draw(spriteBatch, isBooleanOption(option) ? "-" : "<", left[0] + 12f * scale, left[1] + 19f * scale);
                font.setColor(UiTheme.TEXT_MUTED);
                font.draw(spriteBatch, isBooleanOption(option) ? "toggle" : ">", right[0] + (isBooleanOption(option) ? 4f : 12f) * scale, right[1] + 19f * scale);
                restoreBaseTextStyle();
            }
            spriteBatch.flush();
            ScissorStack.popScissors();
        }
        // Action labels sit at a fixed inset from each button's lower-left corner. Apply is
        // accented while changes are pending, matching its highlighted button.
        for (SettingsMenuAction action : SettingsMenuAction.values()) {
            float[] actionBounds = UiLayout.settingsActionBounds(width, height, resolvedUiScale, action);
            font.setColor(action == SettingsMenuAction.APPLY && settingsDirty ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, action.label(), actionBounds[0] + 14f * scale, actionBounds[1] + 22f * scale);
        }
        // The footer hint may use the space up to the Cancel button, but at least 80 scaled
        // pixels.
        float[] cancelBounds = UiLayout.settingsActionBounds(width, height, resolvedUiScale, SettingsMenuAction.CANCEL);
        float footerTextWidth = Math.max(80f * scale, cancelBounds[0] - footer[0] - 18f * scale);
        setTextStyle(UiTextStyle.SMALL);
        font.setColor(UiTheme.TEXT_DIM);
        font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, "Apply uebernimmt. Cancel verwirft. Reset setzt die aktuelle Kategorie zurueck.", footerTextWidth), footer[0] + 10f * scale, footer[1] + footer[3] * 0.58f);
        restoreBaseTextStyle();
        // Drawn after the scissor is popped so the bar is not clipped.
        drawScrollBar(listBounds, settingsScroll);
    }

    /**
     * Formats the current value of one option from the given settings, normally the draft. The
     * switch has no default branch, so a new option constant needs a case here to compile.
     */
    private String settingValue(ClientSettings target, SettingsMenuOption option) {
        return switch (option) {
            case TEXTURE_SIZE -> qualityLabel(target.textureSize);
            case ENTITY_TEXTURE_SIZE -> qualityLabel(target.entityTextureSize);
            case WINDOW_MODE -> target.windowMode.label();
            case MUSIC_VOLUME -> target.musicVolume + "%";
            case SFX_VOLUME -> target.sfxVolume + "%";
            case ANIMAL_SPAWN_RATE -> percentageLabel(target.animalSpawnRate);
            case REPRODUCTION_RATE -> percentageLabel(target.reproductionRate);
            case HUMAN_SURVIVAL -> difficultyLabel(target.humanSurvivalDifficulty);
            case HUNGER_SEVERITY -> severityLabel(target.hungerSeverity);
            case DISEASE_SEVERITY -> severityLabel(target.diseaseSeverity);
            case PEACEFUL_POPULATION -> target.peacefulPopulationMode ? "AN" : "AUS";
            case UI_SCALE -> target.uiScaleMode.label();
            case FONT_SIZE -> target.fontScalePercent + "%";
            case VSYNC -> target.vSync ? "AN" : "AUS";
            case SHOW_BORDERS -> target.showBorderOverlay ? "AN" : "AUS";
            case SHOW_DEBUG -> target.showDebugInfo ? "AN" : "AUS";
        };
    }

    /**
     * Options that only switch on and off; these change the look of their row's buttons and
     * labels.
     */
    private boolean isBooleanOption(SettingsMenuOption option) {
        return switch (option) {
            case PEACEFUL_POPULATION, VSYNC, SHOW_BORDERS, SHOW_DEBUG -> true;
            default -> false;
        };
    }

    /**
     * Named presets for 16, 32 and 48 pixels; any other size, such as 64, is shown as "Ultra /
     * 64".
     */
    private String qualityLabel(int pixels) {
        return switch (pixels) {
            case 16 -> "Low / 16";
            case 32 -> "Medium / 32";
            case 48 -> "High / 48";
            default -> "Ultra / " + pixels;
        };
    }

    /**
     * Appends a percent sign: 150 becomes "150%".
     */
    private String percentageLabel(int value) {
        return value + "%";
    }

    /**
     * At or below 80 is easy, at or above 120 is hard, and values between are normal: 100 gives
     * "Normal / 100%".
     */
    private String difficultyLabel(int value) {
        if (value <= 80) {
            return "Leicht / " + value + "%";
        }
        if (value >= 120) {
            return "Hart / " + value + "%";
        }
        return "Normal / " + value + "%";
    }

    /**
     * Bands at 75 and 125: 75 is low, 125 is high, and 100 is normal.
     */
    private String severityLabel(int value) {
        if (value <= 75) {
            return "Niedrig / " + value + "%";
        }
        if (value >= 125) {
            return "Hoch / " + value + "%";
        }
        return "Normal / " + value + "%";
    }

    /**
     * Active overrides hover, so a paused pause button stays in its active look while the pointer
     * is over it.
     */
    private void drawControlButton(float x, float y, float w, float h, boolean active, boolean hovered) {
        uiPainter.button(x, y, w, h, active ? PixelUiPainter.ButtonState.ACTIVE : (hovered ? PixelUiPainter.ButtonState.HOVER : PixelUiPainter.ButtonState.DEFAULT), active);
    }

    /**
     * Heading-size title for a top card, drawn at the given baseline.
     */
    private void drawTopCardHeading(String title, float x, float y) {
        setTextStyle(UiTextStyle.HEADING);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, title, x, y);
        restoreBaseTextStyle();
    }

    /**
     * Title plus a subtitle one SMALL line height below, ellipsized to 264 scaled pixels.
     */
    private void drawCardTitle(String title, String subtitle, float x, float y) {
        setTextStyle(UiTextStyle.HEADING);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, title, x, y);
        setTextStyle(UiTextStyle.SMALL);
        font.setColor(UiTheme.TEXT_DIM);
        font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, subtitle, 264f * resolvedUiScale), x, y - typography.lineHeight(UiTextStyle.SMALL, resolvedFontScale));
        restoreBaseTextStyle();
    }

    /**
     * Label on the left and the integer value 86 scaled pixels to its right, in the given color.
     */
    private void drawStatLine(String label, int value, float x, float y, Color valueColor) {
        setTextStyle(UiTextStyle.SMALL);
        font.setColor(UiTheme.TEXT_DIM);
        font.draw(spriteBatch, label, x, y);
        setTextStyle(UiTextStyle.VALUE);
        font.setColor(valueColor);
        font.draw(spriteBatch, Integer.toString(value), x + ui(86f), y);
        restoreBaseTextStyle();
    }

    /**
     * Label and value in one row; a null value is shown as "-", and the value is ellipsized to 210
     * scaled pixels.
     */
    private void drawCompactRow(String label, String value, float x, float y, Color valueColor) {
        setTextStyle(UiTextStyle.LABEL);
        font.setColor(UiTheme.TEXT_DIM);
        font.draw(spriteBatch, label, x, y);
        setTextStyle(UiTextStyle.VALUE);
        font.setColor(valueColor);
        font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, value != null ? value : "-", ui(210f)), x + ui(106f), y);
        restoreBaseTextStyle();
    }

    /**
     * Standalone meter drawn outside a vertical layout. It ends the batch to draw the bar with
     * shapes, then begins it again so the surrounding text pass can continue.
     */
    private void drawMeter(float x, float y, float width, String label, float ratio, Color fill, String value) {
        setTextStyle(UiTextStyle.SMALL);
        font.setColor(UiTheme.TEXT_DIM);
        font.draw(spriteBatch, label, x, y + lineHeight(UiTextStyle.SMALL));
        setTextStyle(UiTextStyle.VALUE);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, value, x + width - ui(72f), y + lineHeight(UiTextStyle.SMALL));
        restoreBaseTextStyle();
        spriteBatch.end();

        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        uiPainter.progressBar(x, y - ui(3f), width, ui(10f), ratio, fill, fill);
        shapeRenderer.end();

        spriteBatch.begin();
    }

    /**
     * Draws frame rate and texture settings as text, then switches to line shapes to outline the
     * sidebar, its tabs, the log and, with settings open, the settings regions. The batch is begun
     * again before returning.
     */
    private void drawDebugInfo(boolean settingsMenuOpen) {
        font.setColor(UiTheme.TEXT_INFO);
        font.draw(spriteBatch, "FPS " + Gdx.graphics.getFramesPerSecond() + "  UI " + trimSpeed(resolvedUiScale) + "x", ui(14f), ui(66f));
        font.draw(spriteBatch, "Tex " + settings.textureSize + " / Entity " + settings.entityTextureSize, ui(14f), ui(80f));
        spriteBatch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0.18f, 0.85f, 1f, 0.95f);
        float[] sidebarPanel = UiLayout.sidebarPanelBounds(width, height);
        float[] sidebarContent = sidebarContentBounds();
        shapeRenderer.rect(sidebarPanel[0], sidebarPanel[1], sidebarPanel[2], sidebarPanel[3]);
        shapeRenderer.rect(sidebarContent[0], sidebarContent[1], sidebarContent[2], sidebarContent[3]);
        for (int i = 0; i < SidebarPanelTab.values().length; i++) {
            float[] bounds = UiLayout.sidebarTabBounds(width, height, i);
            shapeRenderer.rect(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
        float[] log = logPanelBounds();
        shapeRenderer.setColor(0.95f, 0.72f, 0.20f, 0.95f);
        shapeRenderer.rect(log[0], log[1], log[2], log[3]);
        if (settingsMenuOpen) {
            float[] panel = UiLayout.settingsPanelBounds(width, height, resolvedUiScale);
            float[] sidebar = UiLayout.settingsSidebarBounds(width, height, resolvedUiScale);
            float[] content = UiLayout.settingsContentBounds(width, height, resolvedUiScale);
            float[] footer = UiLayout.settingsFooterBounds(width, height, resolvedUiScale);
            shapeRenderer.setColor(0.60f, 1f, 0.45f, 0.95f);
            shapeRenderer.rect(panel[0], panel[1], panel[2], panel[3]);
            shapeRenderer.rect(sidebar[0], sidebar[1], sidebar[2], sidebar[3]);
            shapeRenderer.rect(content[0], content[1], content[2], content[3]);
            shapeRenderer.rect(footer[0], footer[1], footer[2], footer[3]);
        }
        shapeRenderer.end();
        spriteBatch.begin();
    }

    /**
     * Shows the home village's name, or its raw id when no entity with that id exists.
     */
    private String resolveVillageName(SimulationContext context, HumanEntity human) {
        var village = context.entityManager().getById(human.homeVillageId());
        return village != null ? village.name() : human.homeVillageId();
    }

    /**
     * Looks the id up and returns the entity only when it is a village; any other kind, or no
     * match, gives null.
     */
    private VillageEntity resolveVillage(SimulationContext context, String villageId) {
        BaseEntity village = context.entityManager().getById(villageId);
        return village instanceof VillageEntity ? (VillageEntity) village : null;
    }

    /**
     * Same pattern as resolveVillage, for humans.
     */
    private HumanEntity resolveHuman(EntityManager entityManager, String humanId) {
        BaseEntity entity = entityManager.getById(humanId);
        return entity instanceof HumanEntity ? (HumanEntity) entity : null;
    }

    /**
     * Turns a missing info object, missing lines, an absent key or a blank value into "-".
     */
    private String safeValue(SelectionInfo info, String key) {
        if (info == null || info.lines() == null) {
            return "-";
        }
        String value = info.lines().get(key);
        return value == null || value.isBlank() ? "-" : value;
    }

    /**
     * No capital id gives "-"; an id with no matching entity gives the raw id.
     */
    private String resolveCapitalName(SimulationContext context, Kingdom kingdom) {
        if (kingdom.capitalVillageId() == null) {
            return "-";
        }
        BaseEntity capital = context.entityManager().getById(kingdom.capitalVillageId());
        return capital != null ? capital.name() : kingdom.capitalVillageId();
    }

    /**
     * Short German kind label used as the selection subtitle. The switch covers every kind without
     * a default, so a new kind needs a case here to compile.
     */
    private String selectionTitle(BaseEntity entity) {
        return switch (entity.kind()) {
            case HUMAN -> "Person";
            case VILLAGE -> "Siedlung";
            case ANIMAL -> "Tier";
            case TREE -> "Objekt";
        };
    }

    /**
     * Approximates a character budget as a pixel width of 6.4 pixels per character at the current
     * font scale, never less than 28: 26 characters at scale 1 allow 166.4 pixels.
     */
    private String clip(String text, int maxChars) {
        if (text == null) {
            return "-";
        }
        float maxWidth = Math.max(28f, maxChars * 6.4f * resolvedFontScale);
        return UiTextUtil.ellipsize(font, glyphLayout, text, maxWidth);
    }

    /**
     * Labels for the subtab row of tabs that have one, in enum declaration order; other tabs get
     * an empty array, which hides the row.
     */
    private String[] subtabLabels(SidebarPanelTab tab) {
        return switch (tab) {
            case HUMANS -> Arrays.stream(HumanInspectorTab.values()).map(HumanInspectorTab::label).toArray(String[]::new);
            case VILLAGES -> Arrays.stream(VillageInspectorTab.values()).map(VillageInspectorTab::label).toArray(String[]::new);
            case BUILDINGS -> Arrays.stream(BuildingInspectorTab.values()).map(BuildingInspectorTab::label).toArray(String[]::new);
            case KINGDOMS -> Arrays.stream(KingdomInspectorTab.values()).map(KingdomInspectorTab::label).toArray(String[]::new);
            default -> new String[0];
        };
    }

    /**
     * The ordinal doubles as the index into subtabLabels, since both follow declaration order;
     * tabs without subtabs give -1, so no subtab is marked active.
     */
    private int activeSubtabIndex(SidebarPanelTab activeSidebarTab, BuildingInspectorTab buildingInspectorTab, HumanInspectorTab humanInspectorTab, VillageInspectorTab villageInspectorTab, KingdomInspectorTab kingdomInspectorTab) {
        return switch (activeSidebarTab) {
            case HUMANS -> humanInspectorTab.ordinal();
            case VILLAGES -> villageInspectorTab.ordinal();
            case BUILDINGS -> buildingInspectorTab.ordinal();
            case KINGDOMS -> kingdomInspectorTab.ordinal();
            default -> -1;
        };
    }

    /**
     * Converts a design pixel value to the current UI scale: 28 at scale 1.5 becomes 42.
     */
    private float ui(float base) {
        return base * resolvedUiScale;
    }

    /**
     * Log area in the lower-left corner. Its width is the world view width less 28 scaled pixels,
     * clamped to 320..620 scaled pixels: a 500-pixel view gives 472, a 300-pixel view gives 320.
     */
    private float[] logPanelBounds() {
        float[] worldViewport = UiLayout.worldViewportBounds(width, height);
        float widthValue = Math.max(ui(320f), Math.min(ui(620f), worldViewport[2] - ui(28f)));
        float heightValue = ui(152f);
        return new float[]{ui(12f), ui(12f), widthValue, heightValue};
    }

    private float[] sidebarContentBounds() {
        return UiLayout.sidebarContentBounds(width, height);
    }

    /**
     * Tells UiLayout whether a subtab row occupies part of the sidebar, so the body can leave room
     * for it.
     */
    private float[] sidebarBodyBounds(SidebarPanelTab tab) {
        return UiLayout.sidebarBodyBounds(width, height, subtabLabels(tab).length > 0);
    }

    /**
     * Maps each tab to its scroll region. The switch is exhaustive, so adding a tab needs a case
     * here as well as in tabAccent.
     */
    private UiScrollRegion sidebarScrollRegion(SidebarPanelTab tab) {
        return switch (tab) {
            case SELECTION, BUILDINGS, HUMANS, VILLAGES -> inspectorScroll;
            case KINGDOMS -> kingdomScroll;
            case LAWS -> worldRulesScroll;
            case WORLD -> eventsScroll;
        };
    }

    /**
     * Accent color of the sidebar content card for each tab.
     */
    private Color tabAccent(SidebarPanelTab tab) {
        return switch (tab) {
            case SELECTION, HUMANS, VILLAGES -> UiTheme.TEXT_INFO;
            case BUILDINGS -> UiTheme.TEXT_WARNING;
            case KINGDOMS -> UiTheme.TEXT_ACCENT;
            case LAWS -> UiTheme.TEXT_WARNING;
            case WORLD -> UiTheme.TEXT_MUTED;
        };
    }

    /**
     * Insets the bounds by the panel padding on all four sides, so width and height each shrink by
     * twice the padding.
     */
    private float[] panelContentBounds(float[] panelBounds) {
        float pad = spacing.panelPadding(resolvedUiScale);
        return new float[]{
                panelBounds[0] + pad,
                panelBounds[1] + pad,
                panelBounds[2] - pad * 2f,
                panelBounds[3] - pad * 2f
        };
    }

    /**
     * Inclusive hit test of a top-origin screen point against bottom-origin bounds; points exactly
     * on an edge count as inside.
     */
    private boolean containsScreen(int screenX, int screenY, float[] bounds) {
        float yBottomOrigin = height - screenY;
        return screenX >= bounds[0]
                && screenX <= bounds[0] + bounds[2]
                && yBottomOrigin >= bounds[1]
                && yBottomOrigin <= bounds[1] + bounds[3];
    }

    private float lineHeight(UiTextStyle style) {
        return typography.lineHeight(style, resolvedFontScale);
    }

    /**
     * Two-pass panel renderer. The content is first laid out without drawing to learn its height,
     * the scroll region is sized from that, and the content is then drawn under a scissor clip
     * shifted by the scroll offset. Returns the measured height.
     */
    private float renderScrollablePanel(float[] panelBounds, UiScrollRegion scrollRegion, PanelContentRenderer renderer) {
        float[] contentBounds = panelContentBounds(panelBounds);
        // The measuring layout starts at y 0 because only consumed heights matter in this pass;
        // nothing is drawn and no click targets are added.
        UiVerticalLayout measure = new UiVerticalLayout(contentBounds[0], 0f, contentBounds[2]);
        float contentHeight = renderer.render(measure, false);
        // The scroll range is sized from this frame's measured content, so text that grows or
        // shrinks adjusts the range at once.
        scrollRegion.configure(contentBounds[3], contentHeight);

        Rectangle scissors = new Rectangle();
        Rectangle clipArea = new Rectangle(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
        ScissorStack.calculateScissors(uiCamera, spriteBatch.getTransformMatrix(), clipArea, scissors);
        // Flushes unclipped glyphs queued earlier so the scissor applies only to this panel's
        // text.
        spriteBatch.flush();
        if (ScissorStack.pushScissors(scissors)) {
            // Recorded for layoutInspectorLink, which trims link hit areas to this rectangle
            // during the draw pass.
            panelClipArea = clipArea;
            // The cursor starts at the content top raised by the offset, so scrolling by 40 shifts
            // every row up by 40 and brings lower rows into view.
            UiVerticalLayout drawLayout = new UiVerticalLayout(contentBounds[0], contentBounds[1] + contentBounds[3] + scrollRegion.offset(), contentBounds[2]);
            renderer.render(drawLayout, true);
            spriteBatch.flush();
            ScissorStack.popScissors();
        }
        // Drawn after the pop so the bar stays visible along the panel's right edge.
        drawScrollBar(contentBounds, scrollRegion);
        return contentHeight;
    }

    /**
     * Draws a thin track with a thumb on the right inner edge, and nothing when there is at most
     * half a pixel to scroll. The batch is ended and begun again around the shape pass.
     */
    private void drawScrollBar(float[] contentBounds, UiScrollRegion scrollRegion) {
        if (scrollRegion.maxOffset() <= 0.5f) {
            return;
        }
        spriteBatch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        float trackX = contentBounds[0] + contentBounds[2] - ui(4f);
        float trackY = contentBounds[1];
        float trackH = contentBounds[3];
        // Thumb height is the visible share of the content, but at least 26 scaled pixels: a
        // 200-pixel track with 300 pixels of overflow gives 200 × 200 / 500 = 80.
        float thumbH = Math.max(ui(26f), trackH * (trackH / Math.max(trackH, trackH + scrollRegion.maxOffset())));
        float progress = scrollRegion.maxOffset() <= 0f ? 0f : scrollRegion.offset() / scrollRegion.maxOffset();
        // Offset 0 puts the thumb at the top of the track and the maximum offset puts it at the
        // bottom, because UI y grows upward.
        float thumbY = trackY + (trackH - thumbH) * (1f - progress);
        shapeRenderer.setColor(UiTheme.DIVIDER);
        shapeRenderer.rect(trackX, trackY, ui(3f), trackH);
        shapeRenderer.setColor(UiTheme.TEXT_INFO);
        shapeRenderer.rect(trackX, thumbY, ui(3f), thumbH);
        shapeRenderer.end();
        spriteBatch.begin();
    }

    /**
     * Wraps text to the width and line limit, draws each line one line height lower than the last,
     * and returns the y below the final line.
     */
    private float drawWrappedText(String text, float x, float y, float maxWidth, UiTextStyle style, Color color, int maxLines) {
        setTextStyle(style);
        font.setColor(color);
        for (String line : UiTextUtil.wrap(font, glyphLayout, text, maxWidth, maxLines)) {
            font.draw(spriteBatch, line, x, y);
            y -= lineHeight(style);
        }
        restoreBaseTextStyle();
        return y;
    }

    /**
     * Ellipsizes to the box width less 12 scaled pixels, never below 1, then centers the text
     * horizontally.
     */
    private void drawCenteredText(String text, float x, float y, float width, float height, UiTextStyle style, Color color) {
        setTextStyle(style);
        font.setColor(color);
        String line = UiTextUtil.ellipsize(font, glyphLayout, text, Math.max(1f, width - ui(12f)));
        glyphLayout.setText(font, line);
        float textWidth = glyphLayout.width;
        float drawX = x + (width - textWidth) * 0.5f;
        // Centers vertically by raising the baseline by 72% of a line height, roughly the height
        // of a capital letter.
        float drawY = y + (height + lineHeight(style) * 0.72f) * 0.5f;
        font.draw(spriteBatch, line, drawX, drawY);
        restoreBaseTextStyle();
    }

    /**
     * Core of the vertical layout: wraps the text at the layout width, draws it only when asked,
     * and consumes the same height in both passes so the measured and drawn layouts agree.
     */
    private float layoutWrapped(UiVerticalLayout layout, String text, UiTextStyle style, Color color, int maxLines, boolean draw) {
        // Wrapping is measured at the style's scale, then reset, so the line breaks match what the
        // draw pass will render.
        setTextStyle(style);
        List<String> lines = UiTextUtil.wrap(font, glyphLayout, text, layout.width(), maxLines);
        restoreBaseTextStyle();
        // At least one line of height is reserved, so an empty or null-wrapped text still advances
        // the cursor.
        float blockHeight = Math.max(1, lines.size()) * lineHeight(style);
        if (draw) {
            setTextStyle(style);
            font.setColor(color);
            float drawY = layout.cursorY();
            for (String line : lines) {
                font.draw(spriteBatch, line, layout.x(), drawY);
                drawY -= lineHeight(style);
            }
            restoreBaseTextStyle();
        }
        // The cursor advances even when nothing is drawn; the measuring pass depends on this.
        layout.consume(blockHeight);
        return blockHeight;
    }

    /**
     * Section heading of one SECTION line plus a compact gap, consumed in both passes.
     */
    private float layoutSection(UiVerticalLayout layout, String title, boolean draw) {
        if (draw) {
            setTextStyle(UiTextStyle.SECTION);
            font.setColor(UiTheme.TEXT_INFO);
            font.draw(spriteBatch, title, layout.x(), layout.cursorY());
            restoreBaseTextStyle();
        }
        float used = lineHeight(UiTextStyle.SECTION) + spacing.compactGap(resolvedUiScale);
        layout.consume(used);
        return used;
    }

    /**
     * Two-column row: the label wraps to at most two lines in the label column and the value to at
     * most three in the value column. Null label or value becomes "-".
     */
    private float layoutKeyValue(UiVerticalLayout layout, UiKeyValueLayout keyValueLayout, String label, String value, Color valueColor, boolean draw) {
        String safeLabel = label != null ? label : "-";
        String safeValue = value != null ? value : "-";
        setTextStyle(UiTextStyle.LABEL);
        List<String> labelLines = UiTextUtil.wrap(font, glyphLayout, safeLabel, keyValueLayout.labelWidth(), 2);
        restoreBaseTextStyle();
        setTextStyle(UiTextStyle.VALUE);
        List<String> valueLines = UiTextUtil.wrap(font, glyphLayout, safeValue, keyValueLayout.valueWidth(layout.width()), 3);
        restoreBaseTextStyle();
        float labelHeight = Math.max(1, labelLines.size()) * lineHeight(UiTextStyle.LABEL);
        float valueHeight = Math.max(1, valueLines.size()) * lineHeight(UiTextStyle.VALUE);
        float rowHeight = Math.max(labelHeight, valueHeight);
        if (draw) {
            float labelY = layout.cursorY();
            setTextStyle(UiTextStyle.LABEL);
            font.setColor(UiTheme.TEXT_DIM);
            for (String line : labelLines) {
                font.draw(spriteBatch, line, layout.x(), labelY);
                labelY -= lineHeight(UiTextStyle.LABEL);
            }
            // Both columns start at the same cursor y, so they are top-aligned regardless of which
            // one wraps.
            float valueY = layout.cursorY();
            setTextStyle(UiTextStyle.VALUE);
            font.setColor(valueColor);
            float valueX = keyValueLayout.valueX(layout.x());
            for (String line : valueLines) {
                font.draw(spriteBatch, line, valueX, valueY);
                valueY -= lineHeight(UiTextStyle.VALUE);
            }
            restoreBaseTextStyle();
        }
        layout.consume(rowHeight);
        return rowHeight;
    }

    /**
     * Draws a filled button strip with ellipsized text and registers its visible part as a click
     * target carrying the action type and target id. In the measuring pass it only consumes
     * height.
     */
    private float layoutInspectorLink(UiVerticalLayout layout, String text, InspectorLinkActionType actionType, String targetId, Color color, boolean draw) {
        float height = lineHeight(UiTextStyle.VALUE) + ui(10f);
        // The strip reaches 4 scaled pixels above the cursor and extends one value line plus 10
        // scaled pixels downward, framing text drawn at the cursor baseline.
        float y = layout.cursorY() - height + ui(4f);
        if (draw) {
            // Ending the batch flushes text queued before the strip; the batch is begun again
            // before the link text so the text lands on top of it.
            spriteBatch.end();
            shapeRenderer.setProjectionMatrix(uiCamera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(UiTheme.BUTTON_BG);
            shapeRenderer.rect(layout.x(), y, layout.width() - ui(10f), height);
            shapeRenderer.end();
            spriteBatch.begin();
            setTextStyle(UiTextStyle.VALUE);
            font.setColor(color);
            font.draw(spriteBatch, UiTextUtil.ellipsize(font, glyphLayout, text, layout.width() - ui(24f)), layout.x() + ui(8f), layout.cursorY());
            restoreBaseTextStyle();
            // Only the part of the link inside the panel's visible area can be clicked
            float top = Math.min(y + height, panelClipArea.y + panelClipArea.height);
            float bottom = Math.max(y, panelClipArea.y);
            if (top > bottom) {
                inspectorClickTargets.add(new InspectorClickTarget(actionType, targetId, layout.x(), bottom, layout.width() - ui(10f), top - bottom));
            }
        }
        layout.consume(height);
        return height;
    }

    /**
     * Meter block: label and value on one SMALL line, a 6-pixel gap, then a 10-pixel bar, all
     * scaled; the same height is consumed in both passes.
     */
    private float layoutMeter(UiVerticalLayout layout, String label, float ratio, Color fill, String value, boolean draw) {
        float textRowHeight = lineHeight(UiTextStyle.SMALL);
        float barHeight = ui(10f);
        float blockHeight = textRowHeight + ui(6f) + barHeight;
        if (draw) {
            setTextStyle(UiTextStyle.SMALL);
            font.setColor(UiTheme.TEXT_DIM);
            font.draw(spriteBatch, label, layout.x(), layout.cursorY());
            setTextStyle(UiTextStyle.VALUE);
            font.setColor(UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, value, layout.x() + layout.width() - ui(74f), layout.cursorY());
            restoreBaseTextStyle();
            spriteBatch.end();
            shapeRenderer.setProjectionMatrix(uiCamera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // The bar starts one text line plus 2 scaled pixels below the cursor, inside the
            // consumed block.
            uiPainter.progressBar(layout.x(), layout.cursorY() - textRowHeight - ui(2f) - barHeight, layout.width(), barHeight, ratio, fill, fill);
            shapeRenderer.end();
            spriteBatch.begin();
        }
        layout.consume(blockHeight);
        return blockHeight;
    }

    /**
     * Section label drawn at a fixed position; returns the y for the next element, one section gap
     * lower.
     */
    private float drawSectionLabel(String title, float x, float y) {
        setTextStyle(UiTextStyle.SECTION);
        font.setColor(UiTheme.TEXT_INFO);
        font.draw(spriteBatch, title, x, y);
        restoreBaseTextStyle();
        return y - typography.sectionGap(resolvedUiScale);
    }

    /**
     * Chooses a log color from keywords in the message. Groups are checked in a fixed order, so a
     * message containing both a war keyword and a healing keyword is shown as an alert.
     */
    private Color messageColor(String text) {
        if (text == null) {
            return UiTheme.TEXT_MUTED;
        }
        // Lowercasing uses the default locale, so matching is case-insensitive for these ASCII
        // keywords.
        String normalized = text.toLowerCase();
        if (normalized.contains("krieg") || normalized.contains("revolt") || normalized.contains("rebell")
                || normalized.contains("meteor") || normalized.contains("feuer")) {
            return UiTheme.TEXT_ALERT;
        }
        if (normalized.contains("krank") || normalized.contains("plague") || normalized.contains("duerre")) {
            return UiTheme.TEXT_WARNING;
        }
        if (normalized.contains("save") || normalized.contains("geladen") || normalized.contains("autosave")) {
            return UiTheme.TEXT_INFO;
        }
        if (normalized.contains("segen") || normalized.contains("heil") || normalized.contains("wunder")) {
            return UiTheme.TEXT_GOOD;
        }
        return UiTheme.TEXT_MUTED;
    }

    /**
     * Scales the shared font for one style. Callers pair it with restoreBaseTextStyle so later
     * text does not inherit the multiplier.
     */
    private void setTextStyle(UiTextStyle style) {
        font.getData().setScale(resolvedFontScale * style.multiplier());
    }

    /**
     * Back to the frame's base font scale.
     */
    private void restoreBaseTextStyle() {
        font.getData().setScale(resolvedFontScale);
    }

    /**
     * Whole numbers lose the decimal ("1"), others keep one decimal with a point: 1.5 gives "1.5".
     */
    private String trimSpeed(float value) {
        int full = (int) value;
        if (Math.abs(value - full) < 0.001f) {
            return Integer.toString(full);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Maps the absolute month count to an epoch. Four fixed spans end at months 45, 110, 190 and
     * 300; after that, every further 160 months form a new block of the same final epoch.
     */
    private EpochInfo epochInfo(SimulationContext context) {
        int totalMonths = context.worldCalendar().absoluteMonthIndex();
        if (totalMonths < 45) {
            return buildEpoch("Epoche des Erwachens", context, totalMonths, 0, 45);
        }
        if (totalMonths < 110) {
            return buildEpoch("Epoche der Pioniere", context, totalMonths, 45, 110);
        }
        if (totalMonths < 190) {
            return buildEpoch("Epoche der Reiche", context, totalMonths, 110, 190);
        }
        if (totalMonths < 300) {
            return buildEpoch("Epoche der Umbrueche", context, totalMonths, 190, 300);
        }
        // Month 520 gives block (520 − 300) / 160 = 1, so the block runs from 460 to 620.
        int block = (totalMonths - 300) / 160;
        int start = 300 + block * 160;
        int end = start + 160;
        return buildEpoch("Epoche der Legenden", context, totalMonths, start, end);
    }

    /**
     * Fills the epoch card: name, current calendar date, months until the span ends and progress
     * through it.
     */
    private EpochInfo buildEpoch(String name, SimulationContext context, int totalMonths, int startMonth, int endMonth) {
        EpochInfo info = new EpochInfo();
        info.name = name;
        info.year = context.worldCalendar().year();
        info.month = context.worldCalendar().monthOfYear();
        info.monthsToNext = Math.max(0, endMonth - totalMonths);
        // Progress is clamped to 0..1, and the span width is floored at 1 to avoid dividing by
        // zero: month 520 in 460..620 gives 60 / 160 = 0.375.
        info.progress = Math.max(0f, Math.min(1f, (float) (totalMonths - startMonth) / Math.max(1, endMonth - startMonth)));
        return info;
    }

    /**
     * Counts population, buildings, animals, vegetation, deaths and an infection estimate across
     * the world. The result is reused for up to eight ticks because a full entity and tile scan
     * each frame is costly.
     */
    private UiStatsSnapshot statsSnapshot(SimulationContext context) {
        long tick = context.tickClock().tick();
        // Recounts once the tick has advanced by eight: a count made at tick 100 is reused through
        // tick 107 and redone at 108. The sentinel check comes first so the subtraction cannot
        // overflow.
        if (cachedStatsTick != Long.MIN_VALUE && tick - cachedStatsTick < 8L) {
            return cachedStats;
        }
        UiStatsSnapshot snapshot = new UiStatsSnapshot();
        int woundedHumans = 0;
        // Dead entities are skipped, so they add nothing to any count.
        for (BaseEntity entity : context.entityManager().all()) {
            if (!entity.alive()) {
                continue;
            }
            if (entity instanceof VillageEntity village) {
                snapshot.population += village.getPopulation();
                // Buildings are summed across the houses, farms, workshops, temples and
                // watchtowers counters plus eight further building types looked up by count.
                snapshot.buildings += village.housesCount() + village.farmsCount() + village.workshopsCount()
                        + village.templesCount() + village.watchtowersCount()
                        + village.count(BuildingType.STOREHOUSE)
                        + village.count(BuildingType.MARKET)
                        + village.count(BuildingType.SCHOOL)
                        + village.count(BuildingType.LIBRARY)
                        + village.count(BuildingType.BARRACKS)
                        + village.count(BuildingType.HOSPITAL)
                        + village.count(BuildingType.POWER_PLANT)
                        + village.count(BuildingType.AIRFIELD);
            } else if (entity instanceof AnimalEntity) {
                snapshot.creatures++;
            } else if (entity instanceof TreeEntity) {
                snapshot.vegetation++;
            } else if (entity instanceof HumanEntity human && human.health() < human.maxHealth() * 0.75f) {
                woundedHumans++;
            }
        }
        int vegetationTiles = 0;
        // Samples every second column and row, a quarter of the tiles: a 100 × 100 world checks
        // 2,500 cells.
        for (int y = 0; y < context.world().height(); y += 2) {
            for (int x = 0; x < context.world().width(); x += 2) {
                WorldCell cell = context.world().cell(x, y);
                if (cell != null && (cell.tileType() == TileType.FOREST || cell.tileType() == TileType.SWAMP || cell.tileType() == TileType.GRASS)) {
                    vegetationTiles++;
                }
            }
        }
        // Each sampled forest, swamp or grass tile adds 2, so 1,000 sampled hits add 2,000 on top
        // of the tree count.
        snapshot.vegetation += vegetationTiles * 2;
        snapshot.deaths = context.entityManager().totalDeaths();
        boolean diseaseActive = false;
        // Disease counts as active if any active event id contains "disease" or "plague", ignoring
        // case; the first match ends the search.
        for (WorldEvent event : context.eventManager().activeEvents()) {
            String id = event.id().toLowerCase();
            if (id.contains("disease") || id.contains("plague")) {
                diseaseActive = true;
                break;
            }
        }
        // While disease is active the estimate is the larger of wounded humans and a twelfth of
        // population: 240 people with 15 wounded gives 20. Otherwise it is zero.
        snapshot.infected = diseaseActive ? Math.max(woundedHumans, snapshot.population / 12) : 0;
        cachedStats = snapshot;
        cachedStatsTick = tick;
        return snapshot;
    }

    /**
     * Content callback for scrollable panels. It must consume the same height whether draw is
     * false or true, because the measured value sizes the scroll range for the drawn pass.
     */
    @FunctionalInterface
    private interface PanelContentRenderer {
        float render(UiVerticalLayout layout, boolean draw);
    }

    /**
     * Epoch card values for one frame, built by buildEpoch.
     */
    private static final class EpochInfo {
        String name;
        int year;
        int month;
        int monthsToNext;
        /**
         * Fraction of the current epoch span elapsed, clamped to 0..1.
         */
        float progress;
    }

    /**
     * Counts shown on the statistics card; an instance is shared across frames while the cache in
     * statsSnapshot is valid.
     */
    private static final class UiStatsSnapshot {
        int population;
        int creatures;
        int deaths;
        int infected;
        int buildings;
        /**
         * Tree entities plus twice the sampled vegetation tiles, so it is a weighted estimate
         * rather than an exact count.
         */
        int vegetation;
    }
}
