package com.evlelor.godsim.rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evlelor.godsim.asset.AssetService;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.entities.AnimalEntity;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.TreeEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entity.BaseEntity;
import com.evlelor.godsim.entity.SelectionInfo;
import com.evlelor.godsim.events.WorldEvent;
import com.evlelor.godsim.kingdom.DiplomacyState;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.powers.DivinePower;
import com.evlelor.godsim.powers.PowerManager;
import com.evlelor.godsim.simulation.GameMessageLog;
import com.evlelor.godsim.simulation.Season;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.simulation.TimeFormatter;
import com.evlelor.godsim.tiles.TileType;
import com.evlelor.godsim.world.WorldCell;
import com.evlelor.godsim.worldlaw.WorldLaw;

import java.util.Locale;
import java.util.Map;

public final class UiRenderer {
    private final OrthographicCamera uiCamera;
    private final ShapeRenderer shapeRenderer;
    private final SpriteBatch spriteBatch;
    private BitmapFont font;
    private final AssetService assetService;
    private final ClientSettings settings;

    private final HelpOverlayRenderer helpOverlayRenderer = new HelpOverlayRenderer();

    private int width;
    private int height;
    private long cachedStatsTick = Long.MIN_VALUE;
    private UiStatsSnapshot cachedStats = new UiStatsSnapshot();

    public UiRenderer(OrthographicCamera uiCamera, ShapeRenderer shapeRenderer, SpriteBatch spriteBatch, BitmapFont font, AssetService assetService, ClientSettings settings) {
        this.uiCamera = uiCamera;
        this.shapeRenderer = shapeRenderer;
        this.spriteBatch = spriteBatch;
        this.font = font;
        this.assetService = assetService;
        this.settings = settings;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        uiCamera.setToOrtho(false, width, height);
        uiCamera.update();
    }

    public void render(SimulationContext context, BaseEntity selectedEntity, BaseEntity hoveredEntity, Kingdom selectedKingdom, boolean followSelection, boolean settingsMenuOpen, Integer selectedTileX, Integer selectedTileY, Integer hoverTileX, Integer hoverTileY, String statusText, boolean paused, String simulationSpeedLabel) {
        if (assetService.defaultFont() != null && assetService.defaultFont() != font) {
            font = assetService.defaultFont();
        }
        font.getData().setScale(settings.uiScale);
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        spriteBatch.setProjectionMatrix(uiCamera.combined);

        int hoveredPowerIndex = UiLayout.powerIndexAt(Gdx.input.getX(), Gdx.input.getY(), height, width, context.powerManager().powers().size, context.powerManager().selectedIndex());
        int hoveredControlAction = UiLayout.topControlActionAt(Gdx.input.getX(), Gdx.input.getY(), width, height);
        EpochInfo epoch = epochInfo(context);
        UiStatsSnapshot stats = statsSnapshot(context);

        drawPanels(context, hoveredPowerIndex, hoveredControlAction, paused, epoch, settingsMenuOpen);
        drawTexts(context, selectedEntity, hoveredEntity, selectedKingdom, followSelection, settingsMenuOpen, selectedTileX, selectedTileY, hoverTileX, hoverTileY, statusText, hoveredPowerIndex, hoveredControlAction, paused, simulationSpeedLabel, epoch, stats);
    }

    private void drawPanels(SimulationContext context, int hoveredPowerIndex, int hoveredControlAction, boolean paused, EpochInfo epoch, boolean settingsMenuOpen) {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.setColor(UiTheme.TOP_BAR_BG);
        shapeRenderer.rect(0, height - 86, width, 86);

        shapeRenderer.setColor(UiTheme.TOP_BAR_BORDER);
        shapeRenderer.rect(0, height - 86, width, 2);

        float sectionY = UiLayout.sectionY(height);
        float sectionH = UiLayout.sectionHeight();
        drawSection(UiLayout.controlsX(), sectionY, 224, sectionH);
        drawSection(UiLayout.powersX(), sectionY, UiLayout.powersWidth(width), sectionH);
        drawSection(UiLayout.epochX(width), sectionY, 230, sectionH);
        drawSection(UiLayout.statsX(width), sectionY, 246, sectionH);

        shapeRenderer.setColor(UiTheme.SIDE_PANEL_BG);
        shapeRenderer.rect(width - 356, 0, 356, height - 86);

        shapeRenderer.setColor(UiTheme.SIDE_PANEL_BORDER);
        shapeRenderer.rect(width - 356, 0, 2, height - 86);

        float feedW = Math.max(220f, Math.min(620f, width - 356 - 20));
        shapeRenderer.setColor(UiTheme.LOG_PANEL_BG);
        shapeRenderer.rect(10, 58, feedW, 110);
        shapeRenderer.setColor(UiTheme.LOG_PANEL_BORDER);
        shapeRenderer.rect(10, 58, feedW, 2);

        float manaRatio = context.powerManager().maxMana() <= 0f ? 0f : (context.powerManager().mana() / context.powerManager().maxMana());
        manaRatio = Math.max(0f, Math.min(1f, manaRatio));
        float cx = UiLayout.controlsX();
        float cy = UiLayout.controlsY(height);
        shapeRenderer.setColor(UiTheme.BAR_BG);
        shapeRenderer.rect(cx + 8, cy + 8, 208, 10);
        shapeRenderer.setColor(UiTheme.BAR_MANA);
        shapeRenderer.rect(cx + 8, cy + 8, 208 * manaRatio, 10);
        shapeRenderer.setColor(UiTheme.BAR_BORDER);
        shapeRenderer.rect(cx + 8, cy + 8, 208, 1.5f);

        float ex = UiLayout.epochX(width);
        float epochBarW = 212f;
        shapeRenderer.setColor(UiTheme.BAR_BG);
        shapeRenderer.rect(ex + 9, cy + 10, epochBarW, 9);
        shapeRenderer.setColor(UiTheme.BAR_EPOCH);
        shapeRenderer.rect(ex + 9, cy + 10, epochBarW * epoch.progress, 9);
        shapeRenderer.setColor(UiTheme.BAR_BORDER);
        shapeRenderer.rect(ex + 9, cy + 10, epochBarW, 1.3f);

        float buttonY = cy + sectionH - 42f;
        drawControlButton(cx + 8, buttonY, 34, 34, paused, hoveredControlAction == 0);
        drawControlButton(cx + 50, buttonY, 24, 34, false, hoveredControlAction == 1);
        drawControlButton(cx + 79, buttonY, 24, 34, false, hoveredControlAction == 2);
        drawControlButton(cx + 112, buttonY, 54, 34, settingsMenuOpen, hoveredControlAction == 3);

        PowerManager powerManager = context.powerManager();
        int columns = UiLayout.powerColumns(width);
        int visibleCount = UiLayout.visiblePowerCount(width);
        int startIndex = UiLayout.powerStartIndex(powerManager.powers().size, powerManager.selectedIndex(), visibleCount);
        int endExclusive = Math.min(powerManager.powers().size, startIndex + visibleCount);
        for (int i = startIndex; i < endExclusive; i++) {
            DivinePower power = powerManager.powers().get(i);
            int local = i - startIndex;
            int col = local % columns;
            int row = local / columns;
            float x = UiLayout.powerGridX() + col * 38f;
            float y = UiLayout.powerGridY(height) + (1 - row) * 38f;
            boolean selected = i == powerManager.selectedIndex();
            boolean hovered = i == hoveredPowerIndex;
            shapeRenderer.setColor(selected ? UiTheme.SLOT_SELECTED_BG : hovered ? UiTheme.SLOT_HOVER_BG : UiTheme.SLOT_BG);
            shapeRenderer.rect(x, y, 34, 34);

            shapeRenderer.setColor(selected ? UiTheme.SLOT_SELECTED_BORDER : UiTheme.SLOT_BORDER);
            shapeRenderer.rect(x, y, 34, 1.8f);
            shapeRenderer.rect(x, y, 1.8f, 34);
            shapeRenderer.rect(x + 34 - 1.8f, y, 1.8f, 34);
            shapeRenderer.rect(x, y + 34 - 1.8f, 34, 1.8f);

            int cooldown = powerManager.cooldownRemaining(power.id());
            if (cooldown > 0) {
                float ratio = cooldown / (float) Math.max(1, power.cooldownTicks());
                shapeRenderer.setColor(0.04f, 0.05f, 0.06f, 0.55f);
                shapeRenderer.rect(x, y, 34, 34 * ratio);
            }
            shapeRenderer.setColor(0.03f, 0.05f, 0.07f, 0.7f);
            shapeRenderer.rect(x + 3, y + 3, 28, 28);
        }

        shapeRenderer.setColor(0.09f, 0.14f, 0.20f, 0.94f);
        shapeRenderer.rect(width - 356 + 12, 16, 332, 402);
        shapeRenderer.setColor(UiTheme.SIDE_PANEL_BORDER);
        shapeRenderer.rect(width - 356 + 12, 416, 332, 2);

        if (settings.showPowerTooltips && (hoveredPowerIndex >= 0 || hoveredControlAction != -1)) {
            float[] tooltip = tooltipBounds();
            shapeRenderer.setColor(UiTheme.TOOLTIP_BG);
            shapeRenderer.rect(tooltip[0], tooltip[1], tooltip[2], tooltip[3]);
            shapeRenderer.setColor(UiTheme.TOOLTIP_BORDER);
            shapeRenderer.rect(tooltip[0], tooltip[1], tooltip[2], 1.5f);
            shapeRenderer.rect(tooltip[0], tooltip[1] + tooltip[3] - 1.5f, tooltip[2], 1.5f);
            shapeRenderer.rect(tooltip[0], tooltip[1], 1.5f, tooltip[3]);
            shapeRenderer.rect(tooltip[0] + tooltip[2] - 1.5f, tooltip[1], 1.5f, tooltip[3]);
        }

        if (settings.showHelpOverlay) {
            helpOverlayRenderer.drawBackground(shapeRenderer, width, height);
        }
        if (settingsMenuOpen) {
            drawSettingsMenuBackground();
        }
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawSection(float x, float y, float w, float h) {
        shapeRenderer.setColor(UiTheme.TOP_SECTION_BG);
        shapeRenderer.rect(x, y, w, h);
        shapeRenderer.setColor(UiTheme.TOP_SECTION_BORDER);
        shapeRenderer.rect(x, y, w, 1.4f);
        shapeRenderer.rect(x, y + h - 1.4f, w, 1.4f);
        shapeRenderer.rect(x, y, 1.4f, h);
        shapeRenderer.rect(x + w - 1.4f, y, 1.4f, h);
    }

    private void drawControlButton(float x, float y, float w, float h, boolean active, boolean hovered) {
        if (active) {
            shapeRenderer.setColor(UiTheme.CONTROL_BUTTON_ACTIVE);
        } else if (hovered) {
            shapeRenderer.setColor(UiTheme.CONTROL_BUTTON_HOVER);
        } else {
            shapeRenderer.setColor(UiTheme.CONTROL_BUTTON_BG);
        }
        shapeRenderer.rect(x, y, w, h);
        shapeRenderer.setColor(UiTheme.SLOT_BORDER);
        shapeRenderer.rect(x, y, w, 1.2f);
        shapeRenderer.rect(x, y + h - 1.2f, w, 1.2f);
        shapeRenderer.rect(x, y, 1.2f, h);
        shapeRenderer.rect(x + w - 1.2f, y, 1.2f, h);
    }

    private void drawTexts(SimulationContext context, BaseEntity selectedEntity, BaseEntity hoveredEntity, Kingdom selectedKingdom, boolean followSelection, boolean settingsMenuOpen, Integer selectedTileX, Integer selectedTileY, Integer hoverTileX, Integer hoverTileY, String statusText, int hoveredPowerIndex, int hoveredControlAction, boolean paused, String simulationSpeedLabel, EpochInfo epoch, UiStatsSnapshot stats) {
        spriteBatch.begin();
        float cx = UiLayout.controlsX();
        float cy = UiLayout.controlsY(height);
        float ch = UiLayout.controlsHeight();
        float buttonY = cy + ch - 19f;
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Kontrolle", cx + 8, cy + ch - 4f);
        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, paused ? ">" : "||", cx + 20, buttonY);
        font.draw(spriteBatch, "-", cx + 58, buttonY);
        font.draw(spriteBatch, "+", cx + 86, buttonY);
        font.draw(spriteBatch, "SET", cx + 121, buttonY);
        font.draw(spriteBatch, simulationSpeedLabel, cx + 174, buttonY);
        font.draw(spriteBatch, "Mana " + (int) context.powerManager().mana() + "/" + (int) context.powerManager().maxMana(), cx + 8, cy + 30);
        font.draw(spriteBatch, "Textur " + settings.textureSize + "px", cx + 8, cy + 17);
        font.draw(spriteBatch, "Entity " + settings.entityTextureSize + "px", cx + 110, cy + 17);

        Season season = context.seasonCycle().currentSeason(context.worldCalendar());
        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, TimeFormatter.formatMonthYear(context.worldCalendar()), cx + 8, cy + 44);
        font.draw(spriteBatch, context.weatherSystem().weather() + " / " + season, cx + 8, cy + 57);

        float pX = UiLayout.powersX();
        float pY = UiLayout.sectionY(height);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Kraefte", pX + 8, pY + UiLayout.sectionHeight() - 4f);
        int columns = UiLayout.powerColumns(width);
        int visibleCount = UiLayout.visiblePowerCount(width);
        int startIndex = UiLayout.powerStartIndex(context.powerManager().powers().size, context.powerManager().selectedIndex(), visibleCount);
        int endExclusive = Math.min(context.powerManager().powers().size, startIndex + visibleCount);
        for (int i = startIndex; i < endExclusive; i++) {
            DivinePower power = context.powerManager().powers().get(i);
            int local = i - startIndex;
            int col = local % columns;
            int row = local / columns;
            float x = UiLayout.powerGridX() + col * 38f;
            float y = UiLayout.powerGridY(height) + (1 - row) * 38f;
            Texture icon = assetService.powerIcon(power.iconId());
            if (icon != null) {
                spriteBatch.setColor(1f, 1f, 1f, 1f);
                spriteBatch.draw(icon, x + 6, y + 6, 22, 22);
            }
            font.setColor(i == context.powerManager().selectedIndex() ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, String.valueOf(power.hotkey()), x + 3, y + 11);
            if (i == hoveredPowerIndex || i == context.powerManager().selectedIndex()) {
                font.setColor(UiTheme.TEXT_MUTED);
                font.draw(spriteBatch, power.iconId().toUpperCase(), x + 3, y + 34 - 3);
            }
        }
        if (context.powerManager().powers().size > visibleCount) {
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, (startIndex + 1) + "-" + endExclusive + "/" + context.powerManager().powers().size + " (Q/E)", pX + 8, pY + 11);
        }

        float ex = UiLayout.epochX(width);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Epoche", ex + 8, pY + UiLayout.sectionHeight() - 4f);
        font.setColor(UiTheme.TEXT_ACCENT);
        font.draw(spriteBatch, epoch.name, ex + 8, pY + UiLayout.sectionHeight() - 18f);
        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, TimeFormatter.formatMonthYear(epoch.year, epoch.month), ex + 8, pY + 33);
        font.draw(spriteBatch, "Naechste Epoche in " + TimeFormatter.formatRemainingMonths(epoch.monthsToNext), ex + 8, pY + 20);

        float sx = UiLayout.statsX(width);
        float sy = pY + UiLayout.sectionHeight() - 4f;
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Statistiken", sx + 8, sy);
        drawStatLine("Population", stats.population, sx + 8, sy - 14f, UiTheme.TEXT_PRIMARY);
        drawStatLine("Creatures", stats.creatures, sx + 8, sy - 27f, UiTheme.TEXT_MUTED);
        drawStatLine("Deaths", stats.deaths, sx + 8, sy - 40f, UiTheme.TEXT_ALERT);
        drawStatLine("Infected", stats.infected, sx + 8, sy - 53f, stats.infected > 0 ? UiTheme.TEXT_WARNING : UiTheme.TEXT_GOOD);
        drawStatLine("Buildings", stats.buildings, sx + 122, sy - 14f, UiTheme.TEXT_MUTED);
        drawStatLine("Vegetation", stats.vegetation, sx + 122, sy - 27f, UiTheme.TEXT_GOOD);

        DivinePower selectedPower = context.powerManager().selected();
        if (selectedPower != null) {
            font.setColor(UiTheme.TEXT_ACCENT);
            font.draw(spriteBatch, "Aktiv: " + selectedPower.displayName() + "  Ziel " + selectedPower.targetType() + "  Reichweite " + selectedPower.range(), 14, 184);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, selectedPower.description(), 14, 168);
        }

        float infoX = width - 356f + 20f;
        float currentInfoY = height - 86f - 16f;
        if (selectedKingdom != null) {
            currentInfoY = drawSelectedKingdom(context, selectedKingdom, infoX, currentInfoY);
            currentInfoY -= 14f;
        }
        if (selectedEntity != null) {
            if (selectedEntity instanceof HumanEntity human) {
                currentInfoY = drawSelectedHuman(human, infoX, currentInfoY, followSelection);
            } else {
                SelectionInfo info = selectedEntity.selectionInfo();
                font.setColor(UiTheme.TEXT_PRIMARY);
                font.draw(spriteBatch, "Auswahl: " + info.title(), infoX, currentInfoY);
                float rowY = currentInfoY - 20f;
                for (Map.Entry<String, String> entry : info.lines().entrySet()) {
                    font.setColor(UiTheme.TEXT_MUTED);
                    font.draw(spriteBatch, entry.getKey() + ": " + entry.getValue(), infoX, rowY);
                    rowY -= 16f;
                    if (rowY < 210f) {
                        break;
                    }
                }
                currentInfoY = rowY;
            }
        } else if (selectedTileX != null && selectedTileY != null) {
            WorldCell cell = context.world().cell(selectedTileX, selectedTileY);
            if (cell != null) {
                font.setColor(UiTheme.TEXT_PRIMARY);
                font.draw(spriteBatch, "Tile (" + selectedTileX + ", " + selectedTileY + ")", infoX, currentInfoY);
                font.setColor(UiTheme.TEXT_MUTED);
                font.draw(spriteBatch, "Biome: " + cell.biomeType(), infoX, currentInfoY - 20);
                font.draw(spriteBatch, "Typ: " + cell.tileType(), infoX, currentInfoY - 36);
                font.draw(spriteBatch, "Fruchtbarkeit: " + (int) (cell.fertility() * 100) + "%", infoX, currentInfoY - 52);
                font.draw(spriteBatch, "Feuchte: " + (int) (cell.moisture() * 100) + "%", infoX, currentInfoY - 68);
                font.draw(spriteBatch, "Feuer: " + (int) (cell.fire() * 100) + "%", infoX, currentInfoY - 84);
                if (context.kingdomManager() != null) {
                    Kingdom owner = context.kingdomManager().ownerAt(selectedTileX, selectedTileY);
                    font.draw(spriteBatch, "Reich: " + (owner != null ? owner.name() : "-"), infoX, currentInfoY - 100);
                }
                font.draw(spriteBatch, "Fokus: Taste F", infoX, currentInfoY - 116);
            }
            currentInfoY -= 136;
        }

        if (hoveredEntity instanceof HumanEntity hoveredHuman && hoveredEntity != selectedEntity) {
            font.setColor(UiTheme.TEXT_WARNING);
            font.draw(spriteBatch, "Hover: " + hoveredHuman.name() + " / " + hoveredHuman.professionValue().getDisplayName(), 14, 148);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, hoveredHuman.currentGoalValue(), 14, 132);
        } else if (hoverTileX != null && hoverTileY != null && context.world().inBounds(hoverTileX, hoverTileY)) {
            WorldCell hover = context.world().cell(hoverTileX, hoverTileY);
            if (hover != null) {
                font.setColor(UiTheme.TEXT_WARNING);
                font.draw(spriteBatch, "Hover: (" + hoverTileX + ", " + hoverTileY + ") " + hover.tileType() + " / " + hover.biomeType(), 14, 148);
            }
        }

        float lawsY = Math.min(currentInfoY - 10f, height - 86f - 220f);
        drawWorldLaws(context, infoX, lawsY);

        float infoBlockHeight = 164f;
        float kingdomY = Math.max(180f, lawsY - infoBlockHeight);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Reiche", infoX, kingdomY);
        float y = kingdomY - 16f;
        int shownKingdoms = 0;
        if (context.kingdomManager() != null) {
            for (Kingdom kingdom : context.kingdomManager().kingdoms()) {
                font.setColor(selectedKingdom != null && kingdom.id().equals(selectedKingdom.id()) ? UiTheme.TEXT_ACCENT : UiTheme.TEXT_MUTED);
                String line = "- " + kingdom.name() + " P" + kingdom.population() + " T" + kingdom.territoryTiles() + " M" + kingdom.militaryStrength();
                font.draw(spriteBatch, line, infoX, y);
                y -= 14f;
                shownKingdoms++;
                if (shownKingdoms >= 4) {
                    break;
                }
            }
        }
        if (shownKingdoms == 0) {
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "- keine", infoX, y);
            y -= 14f;
        }
        if (context.kingdomManager() != null && context.diplomacyManager() != null && context.kingdomManager().kingdoms().size >= 2) {
            Kingdom a = context.kingdomManager().kingdoms().first();
            Kingdom b = context.kingdomManager().kingdoms().get(1);
            DiplomacyState state = context.diplomacyManager().stateBetween(a.id(), b.id());
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "Diplomatie: " + a.name() + " / " + b.name() + " = " + state, infoX, y - 2);
        }

        float eventsY = Math.max(88f, kingdomY - 96f);
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Aktive Events", infoX, eventsY);
        float eventY = eventsY - 16f;
        int eventCount = 0;
        for (WorldEvent event : context.eventManager().activeEvents()) {
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "- " + event.displayName(), infoX, eventY);
            eventY -= 14f;
            eventCount++;
            if (eventCount >= 9) {
                break;
            }
        }
        if (eventCount == 0) {
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "- keine", infoX, eventY);
        }

        float logX = 16f;
        float logY = 152f;
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Welt-Log", logX, logY);
        logY -= 14f;
        int logCount = 0;
        // newest entries first
        for (int i = context.messageLog().entries().size - 1; i >= 0; i--) {
            GameMessageLog.Entry entry = context.messageLog().entries().get(i);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "- " + entry.text(), logX, logY);
            logY -= 13f;
            logCount++;
            if (logCount >= 6) {
                break;
            }
        }

        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, "LMB Kraft  Shift+LMB/RMB Auswahl  MMB Drag  F Fokus  G Folgen  O Settings", 14, 18);
        font.draw(spriteBatch, "WASD Kamera  Q/E Kraft  SPACE Pause  [/] Textur  F2-F10 Laws", 14, 34);
        if (statusText != null && !statusText.isBlank()) {
            font.setColor(UiTheme.TEXT_ACCENT);
            font.draw(spriteBatch, statusText, 14, 50);
        }

        if (settings.showPowerTooltips && (hoveredPowerIndex >= 0 || hoveredControlAction != -1)) {
            drawTooltipText(context, hoveredPowerIndex, hoveredControlAction);
        }
        if (settings.showHelpOverlay) {
            helpOverlayRenderer.drawText(spriteBatch, font, width, height);
        }
        if (settings.showDebugInfo) {
            drawDebugInfo();
        }
        if (settingsMenuOpen) {
            drawSettingsMenuText();
        }

        spriteBatch.setColor(Color.WHITE);
        spriteBatch.end();
    }

    private void drawStatLine(String label, int value, float x, float y, Color valueColor) {
        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, label, x, y);
        font.setColor(valueColor);
        font.draw(spriteBatch, Integer.toString(value), x + 70, y);
    }

    private float drawSelectedHuman(HumanEntity human, float x, float startY, boolean followSelection) {
        SelectionInfo info = human.selectionInfo();
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Person: " + info.title(), x, startY);
        float y = startY - 18f;
        font.setColor(UiTheme.TEXT_ACCENT);
        font.draw(spriteBatch, "F Fokus  G Folgen: " + (followSelection ? "AN" : "AUS"), x, y);
        y -= 18f;
        for (Map.Entry<String, String> entry : info.lines().entrySet()) {
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, entry.getKey() + ": " + entry.getValue(), x, y);
            y -= 15f;
            if (y < 150f) {
                break;
            }
        }
        return y;
    }

    private float drawSelectedKingdom(SimulationContext context, Kingdom kingdom, float x, float startY) {
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Reich: " + kingdom.name(), x, startY);
        float y = startY - 18f;
        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, "Banner: " + kingdom.bannerSymbol(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Kultur: " + kingdom.cultureProfile().name(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Anfuehrer: " + kingdom.leaderProfile().title() + " " + kingdom.leaderProfile().name(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Trait: " + kingdom.leaderProfile().trait(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Pop " + kingdom.population() + "  Staedte " + kingdom.settlementCount() + "  Gebiet " + kingdom.territoryTiles(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Militaer " + kingdom.militaryStrength() + "  Allianzen " + kingdom.allianceCount() + "  Kriege " + kingdom.warCount(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Stabilitaet " + (int) kingdom.stability() + "  Loyalitaet " + (int) kingdom.loyalty(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Glaube " + (int) kingdom.faithStability() + "  Wohlstand " + (int) kingdom.prosperity(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Rebellion " + (int) kingdom.rebellionRisk() + "%  Kriegsmuedigkeit " + (int) kingdom.warWeariness(), x, y);
        y -= 15f;
        font.draw(spriteBatch, "Fokus: Taste F", x, y);
        y -= 16f;
        int relationShown = 0;
        if (context.kingdomManager() != null && context.diplomacyManager() != null) {
            for (Kingdom other : context.kingdomManager().kingdoms()) {
                if (other.id().equals(kingdom.id())) {
                    continue;
                }
                DiplomacyState state = context.diplomacyManager().stateBetween(kingdom.id(), other.id());
                font.draw(spriteBatch, other.name() + ": " + state, x, y);
                y -= 14f;
                relationShown++;
                if (relationShown >= 3) {
                    break;
                }
            }
        }
        return y;
    }

    private void drawWorldLaws(SimulationContext context, float x, float startY) {
        float y = startY;
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "World Laws", x, y);
        y -= 16f;
        WorldLaw[] laws = WorldLaw.values();
        for (int i = 0; i < laws.length; i++) {
            WorldLaw law = laws[i];
            boolean enabled = context.worldLawRegistry().enabled(law);
            font.setColor(enabled ? UiTheme.TEXT_GOOD : UiTheme.TEXT_ALERT);
            font.draw(spriteBatch, "F" + (i + 2) + " " + law.displayName() + ": " + (enabled ? "AN" : "AUS"), x, y);
            y -= 14f;
        }
    }

    private String trimSpeed(float value) {
        int full = (int) value;
        if (Math.abs(value - full) < 0.001f) {
            return Integer.toString(full);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    private void drawTooltipText(SimulationContext context, int hoveredPowerIndex, int hoveredControlAction) {
        float[] tooltip = tooltipBounds();
        float x = tooltip[0] + 10;
        float y = tooltip[1] + tooltip[3] - 10;
        if (hoveredPowerIndex >= 0 && hoveredPowerIndex < context.powerManager().powers().size) {
            DivinePower power = context.powerManager().powers().get(hoveredPowerIndex);
            int cooldown = context.powerManager().cooldownRemaining(power.id());
            font.setColor(UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, power.displayName(), x, y);
            font.setColor(UiTheme.TEXT_INFO);
            font.draw(spriteBatch, power.targetType() + "  Radius " + power.range(), x, y - 16);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "Mana " + (int) power.manaCost() + "  Cooldown " + power.cooldownTicks() + "  Rest " + cooldown, x, y - 32);
            font.draw(spriteBatch, power.description(), x, y - 48);
            return;
        }

        font.setColor(UiTheme.TEXT_PRIMARY);
        if (hoveredControlAction == 0) {
            font.draw(spriteBatch, "Pause / Fortsetzen", x, y);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "Haelt die Simulation an oder setzt sie fort.", x, y - 18);
        } else if (hoveredControlAction == 1) {
            font.draw(spriteBatch, "Tempo reduzieren", x, y);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "Wechselt schrittweise durch 5x, 3x, 2x und 1x.", x, y - 18);
        } else if (hoveredControlAction == 2) {
            font.draw(spriteBatch, "Tempo erhoehen", x, y);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "Erlaubte Stufen: 1x, 2x, 3x und maximal 5x.", x, y - 18);
        } else if (hoveredControlAction == 3) {
            font.draw(spriteBatch, "Einstellungen", x, y);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "Oeffnet das Spielmenue fuer Grafik, Audio und Overlays.", x, y - 18);
        }
    }

    private float[] tooltipBounds() {
        float tooltipWidth = 260f;
        float tooltipHeight = 72f;
        float x = Math.min(width - tooltipWidth - 12f, Gdx.input.getX() + 18f);
        float y = Math.max(18f, height - Gdx.input.getY() - tooltipHeight - 18f);
        return new float[]{x, y, tooltipWidth, tooltipHeight};
    }

    private void drawSettingsMenuBackground() {
        float[] bounds = UiLayout.settingsPanelBounds(width, height, settings.uiScale);
        float x = bounds[0];
        float y = bounds[1];
        float w = bounds[2];
        float h = bounds[3];
        shapeRenderer.setColor(0.01f, 0.02f, 0.03f, 0.62f);
        shapeRenderer.rect(0, 0, width, height);
        shapeRenderer.setColor(UiTheme.HELP_BG);
        shapeRenderer.rect(x, y, w, h);
        shapeRenderer.setColor(UiTheme.HELP_BORDER);
        shapeRenderer.rect(x, y, w, 2f);
        shapeRenderer.rect(x, y + h - 2f, w, 2f);
        shapeRenderer.rect(x, y, 2f, h);
        shapeRenderer.rect(x + w - 2f, y, 2f, h);

        float rowY = y + h - (86f * settings.uiScale);
        for (int i = 0; i < SettingsMenuOption.values().length; i++) {
            float drawY = rowY - i * ((34f * settings.uiScale) + (6f * settings.uiScale));
            shapeRenderer.setColor(UiTheme.TOP_SECTION_BG);
            shapeRenderer.rect(x + 16f * settings.uiScale, drawY, w - 32f * settings.uiScale, 34f * settings.uiScale);
            shapeRenderer.setColor(UiTheme.TOP_SECTION_BORDER);
            shapeRenderer.rect(x + 16f * settings.uiScale, drawY, w - 32f * settings.uiScale, 1.2f);

            float leftButtonX = x + w - 108f * settings.uiScale;
            float rightButtonX = x + w - 54f * settings.uiScale;
            drawControlButton(leftButtonX, drawY + 4f * settings.uiScale, 34f * settings.uiScale, 26f * settings.uiScale, false, false);
            drawControlButton(rightButtonX, drawY + 4f * settings.uiScale, 34f * settings.uiScale, 26f * settings.uiScale, false, false);
        }

        float closeX = x + w - 62f * settings.uiScale;
        float closeY = y + h - 40f * settings.uiScale;
        drawControlButton(closeX, closeY, 44f * settings.uiScale, 24f * settings.uiScale, false, false);
    }

    private void drawSettingsMenuText() {
        float[] bounds = UiLayout.settingsPanelBounds(width, height, settings.uiScale);
        float x = bounds[0];
        float y = bounds[1];
        float w = bounds[2];
        float h = bounds[3];
        font.setColor(UiTheme.TEXT_PRIMARY);
        font.draw(spriteBatch, "Einstellungen", x + 18f * settings.uiScale, y + h - 16f * settings.uiScale);
        font.setColor(UiTheme.TEXT_MUTED);
        font.draw(spriteBatch, "Grafik, Balance und Anzeige direkt im Spiel anpassen", x + 18f * settings.uiScale, y + h - 34f * settings.uiScale);
        font.draw(spriteBatch, "X", x + w - 45f * settings.uiScale, y + h - 22f * settings.uiScale);

        float rowY = y + h - 64f * settings.uiScale;
        for (SettingsMenuOption option : SettingsMenuOption.values()) {
            font.setColor(UiTheme.TEXT_PRIMARY);
            font.draw(spriteBatch, option.label(), x + 24f * settings.uiScale, rowY);
            font.setColor(UiTheme.TEXT_INFO);
            font.draw(spriteBatch, settingValue(option), x + 210f * settings.uiScale, rowY);
            font.setColor(UiTheme.TEXT_MUTED);
            font.draw(spriteBatch, "<", x + w - 95f * settings.uiScale, rowY);
            font.draw(spriteBatch, ">", x + w - 41f * settings.uiScale, rowY);
            rowY -= (34f * settings.uiScale) + (6f * settings.uiScale);
        }
    }

    private String settingValue(SettingsMenuOption option) {
        return switch (option) {
            case TEXTURE_SIZE -> qualityLabel(settings.textureSize);
            case ENTITY_TEXTURE_SIZE -> qualityLabel(settings.entityTextureSize);
            case FULLSCREEN -> settings.fullscreen ? "AN" : "AUS";
            case MUSIC_VOLUME -> settings.musicVolume + "%";
            case SFX_VOLUME -> settings.sfxVolume + "%";
            case ANIMAL_SPAWN_RATE -> percentageLabel(settings.animalSpawnRate);
            case REPRODUCTION_RATE -> percentageLabel(settings.reproductionRate);
            case HUMAN_SURVIVAL -> difficultyLabel(settings.humanSurvivalDifficulty);
            case HUNGER_SEVERITY -> severityLabel(settings.hungerSeverity);
            case DISEASE_SEVERITY -> severityLabel(settings.diseaseSeverity);
            case PEACEFUL_POPULATION -> settings.peacefulPopulationMode ? "AN" : "AUS";
            case UI_SCALE -> trimSpeed(settings.uiScale) + "x";
            case VSYNC -> settings.vSync ? "AN" : "AUS";
            case SHOW_BORDERS -> settings.showBorderOverlay ? "AN" : "AUS";
            case SHOW_DEBUG -> settings.showDebugInfo ? "AN" : "AUS";
        };
    }

    private String qualityLabel(int pixels) {
        return switch (pixels) {
            case 16 -> "Low / 16";
            case 32 -> "Medium / 32";
            case 48 -> "High / 48";
            default -> "Ultra / " + pixels;
        };
    }

    private String percentageLabel(int value) {
        return value + "%";
    }

    private String difficultyLabel(int value) {
        if (value <= 80) {
            return "Leicht / " + value + "%";
        }
        if (value >= 120) {
            return "Hart / " + value + "%";
        }
        return "Normal / " + value + "%";
    }

    private String severityLabel(int value) {
        if (value <= 75) {
            return "Niedrig / " + value + "%";
        }
        if (value >= 125) {
            return "Hoch / " + value + "%";
        }
        return "Normal / " + value + "%";
    }

    private void drawDebugInfo() {
        font.setColor(UiTheme.TEXT_INFO);
        font.draw(spriteBatch, "FPS " + Gdx.graphics.getFramesPerSecond() + "  UI " + trimSpeed(settings.uiScale) + "x", 14f, 68f);
        font.draw(spriteBatch, "Tex " + settings.textureSize + " / Entity " + settings.entityTextureSize, 14f, 82f);
    }

    private EpochInfo epochInfo(SimulationContext context) {
        int totalMonths = context.worldCalendar().absoluteMonthIndex();
        if (totalMonths < 45) return buildEpoch("Epoche des Erwachens", context, totalMonths, 0, 45);
        if (totalMonths < 110) return buildEpoch("Epoche der Pioniere", context, totalMonths, 45, 110);
        if (totalMonths < 190) return buildEpoch("Epoche der Reiche", context, totalMonths, 110, 190);
        if (totalMonths < 300) return buildEpoch("Epoche der Umbrueche", context, totalMonths, 190, 300);
        // after the fixed epochs, repeat legend epochs of 160 months each
        int block = (totalMonths - 300) / 160;
        int start = 300 + block * 160;
        int end = start + 160;
        return buildEpoch("Epoche der Legenden", context, totalMonths, start, end);
    }

    private EpochInfo buildEpoch(String name, SimulationContext context, int totalMonths, int startMonth, int endMonth) {
        EpochInfo info = new EpochInfo();
        info.name = name;
        info.year = context.worldCalendar().year();
        info.month = context.worldCalendar().monthOfYear();
        info.monthsToNext = Math.max(0, endMonth - totalMonths);
        info.progress = Math.max(0f, Math.min(1f, (totalMonths - startMonth) / (float) Math.max(1, endMonth - startMonth)));
        return info;
    }

    private UiStatsSnapshot statsSnapshot(SimulationContext context) {
        long tick = context.tickClock().tick();
        // stats are recomputed at most every 8 ticks
        if (cachedStatsTick != Long.MIN_VALUE && tick - cachedStatsTick < 8) {
            return cachedStats;
        }
        UiStatsSnapshot snapshot = new UiStatsSnapshot();
        int woundedHumans = 0;
        for (BaseEntity entity : context.entityManager().all()) {
            if (!entity.alive()) {
                continue;
            }
            if (entity instanceof VillageEntity village) {
                snapshot.population += village.getPopulation();
                snapshot.buildings += village.housesCount() + village.farmsCount() + village.workshopsCount() + village.templesCount() + village.watchtowersCount();
            } else if (entity instanceof AnimalEntity) {
                snapshot.creatures += 1;
            } else if (entity instanceof TreeEntity) {
                snapshot.vegetation += 1;
            } else if (entity instanceof HumanEntity human) {
                if (human.health() < human.maxHealth() * 0.75f) {
                    woundedHumans += 1;
                }
            }
        }
        // sample every second tile in both directions and scale the count
        int vegetationTiles = 0;
        for (int y = 0; y < context.world().height(); y += 2) {
            for (int x = 0; x < context.world().width(); x += 2) {
                WorldCell cell = context.world().cell(x, y);
                if (cell != null && (cell.tileType() == TileType.FOREST || cell.tileType() == TileType.SWAMP || cell.tileType() == TileType.GRASS)) {
                    vegetationTiles++;
                }
            }
        }
        snapshot.vegetation += vegetationTiles * 2;
        snapshot.deaths = context.entityManager().totalDeaths();
        boolean diseaseActive = false;
        for (WorldEvent event : context.eventManager().activeEvents()) {
            String id = event.id().toLowerCase();
            if (id.contains("disease") || id.contains("plague")) {
                diseaseActive = true;
                break;
            }
        }
        snapshot.infected = diseaseActive ? Math.max(woundedHumans, snapshot.population / 12) : 0;
        cachedStats = snapshot;
        cachedStatsTick = tick;
        return snapshot;
    }

    private static final class EpochInfo {
        String name;
        int year;
        int month;
        int monthsToNext;
        float progress;
    }

    private static final class UiStatsSnapshot {
        int population;
        int creatures;
        int deaths;
        int infected;
        int buildings;
        int vegetation;
    }
}
