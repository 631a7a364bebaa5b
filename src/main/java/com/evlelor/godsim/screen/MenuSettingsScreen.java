/*
 * Lets the player edit a private copy of the client settings, grouped by category, and hands that
 * copy to the game only when Apply is clicked. Rendering and input handling rebuild the same
 * layout rectangles from uiScale and the viewport size, so click areas match what was drawn. Both
 * share the draft, the selected category, the scroll offset and the status text. Option rows stack
 * downward from the top of the list area and are shifted by optionScroll; rows scrolled fully out
 * of view get zero height and are skipped by drawing and clicking. Each arrow click changes one
 * draft field in adjustOption and then re-sanitizes the draft.
 */
package com.evlelor.godsim.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.evlelor.godsim.GodSimulatorGame;
import com.evlelor.godsim.config.ClientSettings;
import com.evlelor.godsim.config.TextureScaleOption;
import com.evlelor.godsim.rendering.SettingsMenuCategory;
import com.evlelor.godsim.rendering.SettingsMenuOption;
import com.evlelor.godsim.rendering.UiTextStyle;
import com.evlelor.godsim.rendering.UiTheme;

public final class MenuSettingsScreen extends AbstractFrontendScreen {
    /**
     * Working copy that the arrow buttons edit. It is replaced by a fresh copy after Apply and by
     * new defaults on Reset.
     */
    private ClientSettings draft;
    private SettingsMenuCategory category = SettingsMenuCategory.GRAPHICS;
    private String statusText = "Entwurf aktiv";
    /**
     * Pixel offset added to every row's y, so larger values move the rows up to reveal later
     * options. The scroll handler and each render clamp it to the range 0 to maxOptionScroll().
     */
    private float optionScroll = 0f;

    public MenuSettingsScreen(GodSimulatorGame game) {
        super(game);
        // A copy, so edits leave the game's live settings untouched until Apply.
        this.draft = game.clientSettings().copy();
    }

    @Override
    protected InputAdapter createInputAdapter() {
        return new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.ESCAPE) {
                    // Leaves without applying, so the draft is discarded just as with Cancel.
                    game.showMainMenu();
                    return true;
                }
                if (keycode == Input.Keys.TAB) {
                    // Steps forward and wraps from the last category to the first. Scroll is reset
                    // because the new category's list has a different height.
                    category = nextCategory(1);
                    optionScroll = 0f;
                    return true;
                }
                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                Rectangle list = optionListArea();
                float mx = MouseInput.mouseX();
                float my = MouseInput.mouseY(viewportHeight);
                if (list.contains(mx, my)) {
                    // One wheel step moves 48 pixels times uiScale. For example, uiScale 1.5 and
                    // amountY 1 adds 72. The clamp stops scrolling past either end of the content.
                    optionScroll = MathUtils.clamp(optionScroll + amountY * 48f * uiScale, 0f, maxOptionScroll());
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (button != Input.Buttons.LEFT) {
                    return false;
                }
                // Category buttons are tested before option rows and footer buttons, so the first
                // hit wins.
                for (SettingsMenuCategory menuCategory : SettingsMenuCategory.values()) {
                    if (hit(categoryButton(menuCategory), screenX, screenY)) {
                        category = menuCategory;
                        optionScroll = 0f;
                        return true;
                    }
                }

                SettingsMenuOption[] options = SettingsMenuOption.forCategory(category);
                for (int i = 0; i < options.length; i++) {
                    Rectangle row = optionRow(i);
                    // Rows scrolled out of view have zero height. Clicks outside the list area are
                    // ignored, so arrow buttons on a partly visible row cannot be pressed where
                    // they stick out past the list.
                    if (row.height <= 0f || !hit(optionListArea(), screenX, screenY)) {
                        continue;
                    }
                    if (hit(optionLeftButton(row), screenX, screenY)) {
                        adjustOption(options[i], -1);
                        return true;
                    }
                    if (hit(optionRightButton(row), screenX, screenY)) {
                        adjustOption(options[i], 1);
                        return true;
                    }
                }

                if (hit(applyButton(), screenX, screenY)) {
                    // After applying, the draft is re-copied from the game, so it shows whatever
                    // values the game now holds.
                    game.applyClientSettings(draft);
                    draft = game.clientSettings().copy();
                    statusText = "Einstellungen angewendet";
                    return true;
                }
                if (hit(cancelButton(), screenX, screenY)) {
                    game.showMainMenu();
                    return true;
                }
                if (hit(resetButton(), screenX, screenY)) {
                    // Only the draft is reset. The game keeps its current settings until Apply is
                    // clicked.
                    draft = new ClientSettings();
                    draft.sanitize();
                    optionScroll = 0f;
                    statusText = "Standardwerte geladen";
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void render(float delta) {
        clearScreen();
        // Milliseconds modulo 100000, divided by 1000, give a time in seconds from 0 up to 100
        // that wraps every 100 seconds.
        drawBackground(System.currentTimeMillis() % 100000L / 1000f);

        Rectangle root = rootPanel();
        Rectangle header = headerPanel(root);
        Rectangle sidebar = sidebarPanel(root);
        Rectangle content = contentPanel(root);
        Rectangle footer = footerPanel(root);
        Rectangle listArea = optionListArea();
        SettingsMenuOption[] options = SettingsMenuOption.forCategory(category);
        // Clamped again each frame because a change in viewport size, uiScale or category can
        // shrink the scroll range below the stored offset.
        optionScroll = MathUtils.clamp(optionScroll, 0f, maxOptionScroll());

        // All shapes are drawn in one pass before the text pass, so labels sit on top of their
        // backgrounds.
        beginShapeFilled();
        painter.panel(root.x, root.y, root.width, root.height, UiTheme.SIDE_PANEL_BG, UiTheme.SIDE_PANEL_BORDER);
        painter.panel(header.x, header.y, header.width, header.height, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER);
        painter.panel(sidebar.x, sidebar.y, sidebar.width, sidebar.height, UiTheme.SIDE_PANEL_BG, UiTheme.SIDE_PANEL_BORDER);
        painter.panel(content.x, content.y, content.width, content.height, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER);
        painter.panel(footer.x, footer.y, footer.width, footer.height, UiTheme.TOP_SECTION_BG, UiTheme.TOP_SECTION_BORDER);

        for (SettingsMenuCategory menuCategory : SettingsMenuCategory.values()) {
            drawButtonBackground(categoryButton(menuCategory), menuCategory == category, false);
        }

        for (int i = 0; i < options.length; i++) {
            Rectangle row = optionRow(i);
            if (row.height <= 0f) {
                continue;
            }
            painter.card(row.x, row.y, row.width, row.height, UiTheme.INSPECTOR_CARD_BG, UiTheme.SIDE_PANEL_BORDER, UiTheme.TEXT_INFO);
            drawButtonBackground(optionLeftButton(row), false, false);
            drawButtonBackground(optionRightButton(row), false, false);
        }

        drawButtonBackground(applyButton(), true, false);
        drawButtonBackground(cancelButton(), false, false);
        drawButtonBackground(resetButton(), false, false);
        // Drawn inside the shape pass because drawScrollbar uses shapeRenderer directly.
        drawScrollbar(listArea, options.length > 0);
        endShapes();

        beginText();
        drawText("Settings", header.x + 20f * uiScale, header.y + header.height - 20f * uiScale, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY);
        drawWrappedText(statusText, header.x + 20f * uiScale, header.y + header.height - 50f * uiScale, header.width - 40f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 2);

        for (SettingsMenuCategory menuCategory : SettingsMenuCategory.values()) {
            Rectangle rect = categoryButton(menuCategory);
            float textX = rect.x + 16f * uiScale;
            float topY = rect.y + rect.height - 18f * uiScale;
            // drawWrappedText returns the y below the text it drew, and the description starts 6
            // scaled pixels under that.
            float nextY = drawWrappedText(menuCategory.label(), textX, topY, rect.width - 28f * uiScale, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY, 2);
            drawWrappedText(menuCategory.description(), textX, nextY - 6f * uiScale, rect.width - 28f * uiScale, UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2);
        }

        drawText(category.label(), content.x + 24f * uiScale, content.y + content.height - 26f * uiScale, UiTextStyle.HEADING, UiTheme.TEXT_PRIMARY);
        drawWrappedText(category.description(), content.x + 24f * uiScale, content.y + content.height - 56f * uiScale, content.width - 48f * uiScale, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 3);

        for (int i = 0; i < options.length; i++) {
            SettingsMenuOption option = options[i];
            Rectangle row = optionRow(i);
            if (row.height <= 0f) {
                continue;
            }
            float contentX = row.x + 18f * uiScale;
            float topY = row.y + row.height - 18f * uiScale;
            // Keeps 250 scaled pixels on the right for the value and arrow buttons. Since a row is
            // list width minus 20, this matches the list width minus 270 that optionRowHeight
            // measures with, so the drawn text fits the height that was computed.
            float descriptionWidth = Math.max(80f * uiScale, row.width - 250f * uiScale);
            float nextY = drawWrappedText(option.label(), contentX, topY, descriptionWidth, UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY, 2);
            drawWrappedText(option.description(), contentX, nextY - 6f * uiScale, descriptionWidth, UiTextStyle.LABEL, UiTheme.TEXT_MUTED, 3);
            // Centered horizontally in valueRect, with its baseline at 62 percent of the row
            // height.
            drawCenteredText(settingValue(option), valueRect(row), row.y + row.height * 0.62f, UiTextStyle.VALUE, UiTheme.TEXT_ACCENT);
            drawButtonLabel(optionLeftButton(row), "<", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
            drawButtonLabel(optionRightButton(row), ">", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        }

        drawButtonLabel(applyButton(), "Apply", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        drawButtonLabel(cancelButton(), "Cancel", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        drawButtonLabel(resetButton(), "Reset", UiTextStyle.SECTION, UiTheme.TEXT_PRIMARY);
        // The help text ends 36 scaled pixels before the Reset button and is never narrower than
        // 120.
        drawWrappedText("Apply uebernimmt den Entwurf. Cancel verwirft ihn. Reset setzt die sichtbaren Menuewerte zurueck.",
                footer.x + 18f * uiScale, footer.y + footer.height - 18f * uiScale,
                Math.max(120f * uiScale, resetButton().x - footer.x - 36f * uiScale),
                UiTextStyle.SMALL, UiTheme.TEXT_DIM, 2);
        endText();
    }

    private Rectangle rootPanel() {
        float margin = 36f * uiScale;
        // A 36-pixel margin on every side, scaled.
        return rect(margin, margin, viewportWidth - margin * 2f, viewportHeight - margin * 2f);
    }

    private Rectangle headerPanel(Rectangle root) {
        float height = 74f * uiScale;
        return rect(root.x, root.y + root.height - height, root.width, height);
    }

    private Rectangle sidebarPanel(Rectangle root) {
        // Width is 252 scaled pixels or 24 percent of the root, whichever is smaller. The panel
        // starts 74 above the root bottom and ends 72 below its top. For example, at uiScale 1
        // with a root height of 600, it spans y 74 to 528 above the root.
        float width = Math.min(252f * uiScale, root.width * 0.24f);
        return rect(root.x, root.y + 74f * uiScale, width, root.height - 146f * uiScale);
    }

    private Rectangle contentPanel(Rectangle root) {
        Rectangle sidebar = sidebarPanel(root);
        // The content panel begins 18 scaled pixels right of the sidebar and runs to the root's
        // right edge.
        float x = sidebar.x + sidebar.width + 18f * uiScale;
        return rect(x, root.y + 74f * uiScale, root.x + root.width - x, root.height - 146f * uiScale);
    }

    private Rectangle footerPanel(Rectangle root) {
        return rect(root.x, root.y, root.width, 58f * uiScale);
    }

    private Rectangle optionListArea() {
        Rectangle content = contentPanel(rootPanel());
        // Inset 18 on the sides and 16 at the bottom, leaving 74 scaled pixels at the top for the
        // category heading and description.
        return rect(content.x + 18f * uiScale, content.y + 16f * uiScale, content.width - 36f * uiScale, content.height - 90f * uiScale);
    }

    private Rectangle categoryButton(SettingsMenuCategory menuCategory) {
        Rectangle sidebar = sidebarPanel(rootPanel());
        int index = menuCategory.ordinal();
        float x = sidebar.x + 16f * uiScale;
        float h = categoryButtonHeight();
        float gap = 12f * uiScale;
        // Buttons stack down from 22 below the sidebar top. For example, with h 88 and gap 12,
        // index 2 gets y = top - 22 - 264 - 24 = top - 310.
        float y = sidebar.y + sidebar.height - 22f * uiScale - (index + 1) * h - index * gap;
        return rect(x, y, sidebar.width - 32f * uiScale, h);
    }

    private float categoryButtonHeight() {
        // Every button shares one height, at least 88, grown to the tallest category's wrapped
        // title and description plus 32 padding. The measuring width of sidebar minus 60 equals
        // the button width minus the 28 used when drawing.
        float maxHeight = 88f * uiScale;
        for (SettingsMenuCategory menuCategory : SettingsMenuCategory.values()) {
            float width = Math.max(100f * uiScale, sidebarPanel(rootPanel()).width - 60f * uiScale);
            float titleHeight = wrappedHeight(menuCategory.label(), width, UiTextStyle.SECTION, 2);
            float descHeight = wrappedHeight(menuCategory.description(), width, UiTextStyle.SMALL, 2);
            maxHeight = Math.max(maxHeight, titleHeight + descHeight + 32f * uiScale);
        }
        return maxHeight;
    }

    private Rectangle optionRow(int index) {
        Rectangle list = optionListArea();
        // The index must lie within the current category's options or the array access throws.
        SettingsMenuOption option = SettingsMenuOption.forCategory(category)[index];
        float rowHeight = optionRowHeight(option);
        // List top, minus this row's height, minus the earlier rows and gaps, plus scroll. For
        // example, with list top 500, first row 86 and scroll 0, y is 414.
        float y = list.y + list.height - rowHeight - cumulativeOptionOffset(index) + optionScroll;
        // Rows scrolled out of the list area get zero height and are skipped.
        if (y + rowHeight < list.y || y > list.y + list.height) {
            // The row is 20 pixels narrower than the list to leave room for the scrollbar at its
            // right edge. The zero height is what render and touchDown check.
            return rect(list.x, y, list.width - 20f * uiScale, 0f);
        }
        return rect(list.x, y, list.width - 20f * uiScale, rowHeight);
    }

    private float cumulativeOptionOffset(int index) {
        SettingsMenuOption[] options = SettingsMenuOption.forCategory(category);
        float offset = 0f;
        for (int i = 0; i < index; i++) {
            // Each earlier row adds its own height plus a 12 scaled pixel gap.
            offset += optionRowHeight(options[i]) + 12f * uiScale;
        }
        return offset;
    }

    private float totalOptionContentHeight() {
        SettingsMenuOption[] options = SettingsMenuOption.forCategory(category);
        float height = 0f;
        for (int i = 0; i < options.length; i++) {
            height += optionRowHeight(options[i]);
            // Gaps go only between rows. For example, three rows of 86 at uiScale 1 total 258 + 24
            // = 282.
            if (i < options.length - 1) {
                height += 12f * uiScale;
            }
        }
        return height;
    }

    private float maxOptionScroll() {
        Rectangle list = optionListArea();
        // Zero when the content fits. For example, content 282 in a list of 200 allows 82 pixels
        // of scroll.
        return Math.max(0f, totalOptionContentHeight() - list.height);
    }

    private float optionRowHeight(SettingsMenuOption option) {
        Rectangle list = optionListArea();
        float descriptionWidth = Math.max(80f * uiScale, list.width - 270f * uiScale);
        float titleHeight = wrappedHeight(option.label(), descriptionWidth, UiTextStyle.SECTION, 2);
        float descHeight = wrappedHeight(option.description(), descriptionWidth, UiTextStyle.LABEL, 3);
        // Title and description are wrapped to the same width the renderer uses, plus 34 padding,
        // with a minimum of 86.
        return Math.max(86f * uiScale, titleHeight + descHeight + 34f * uiScale);
    }

    private Rectangle valueRect(Rectangle row) {
        // An 84-wide box from 194 to 110 scaled pixels left of the row's right edge, inset 14 at
        // top and bottom, leaving a gap before the left arrow.
        return rect(row.x + row.width - 194f * uiScale, row.y + 14f * uiScale, 84f * uiScale, row.height - 28f * uiScale);
    }

    private Rectangle optionLeftButton(Rectangle row) {
        // Left arrow 96 from the right edge and right arrow 52 from it. Both are 34 by 36 and
        // vertically centered, with 10 pixels between them.
        return rect(row.x + row.width - 96f * uiScale, row.y + row.height * 0.5f - 18f * uiScale, 34f * uiScale, 36f * uiScale);
    }

    private Rectangle optionRightButton(Rectangle row) {
        return rect(row.x + row.width - 52f * uiScale, row.y + row.height * 0.5f - 18f * uiScale, 34f * uiScale, 36f * uiScale);
    }

    private Rectangle applyButton() {
        Rectangle footer = footerPanel(rootPanel());
        // Footer buttons are each 150 wide and step left by 172: Apply at 176, Cancel at 348 and
        // Reset at 520 from the footer's right edge.
        return rect(footer.x + footer.width - 176f * uiScale, footer.y + 10f * uiScale, 150f * uiScale, footer.height - 20f * uiScale);
    }

    private Rectangle cancelButton() {
        Rectangle footer = footerPanel(rootPanel());
        return rect(footer.x + footer.width - 348f * uiScale, footer.y + 10f * uiScale, 150f * uiScale, footer.height - 20f * uiScale);
    }

    private Rectangle resetButton() {
        Rectangle footer = footerPanel(rootPanel());
        return rect(footer.x + footer.width - 520f * uiScale, footer.y + 10f * uiScale, 150f * uiScale, footer.height - 20f * uiScale);
    }

    private void drawScrollbar(Rectangle listArea, boolean visible) {
        if (!visible) {
            return;
        }
        float maxScroll = maxOptionScroll();
        // No scrollbar when the scroll range is under half a pixel. This also keeps the progress
        // division below away from zero.
        if (maxScroll <= 0.5f) {
            return;
        }
        float trackX = listArea.x + listArea.width - 10f * uiScale;
        float trackY = listArea.y;
        float trackH = listArea.height;
        shapeRenderer.setColor(UiTheme.BAR_BG);
        shapeRenderer.rect(trackX, trackY, 6f * uiScale, trackH);
        // Thumb size follows the visible fraction of the content, with a minimum of 28. For
        // example, a list of 200 over content of 400 gives a thumb of 100.
        float thumbH = Math.max(28f * uiScale, trackH * (listArea.height / totalOptionContentHeight()));
        float progress = optionScroll / maxScroll;
        // Progress 0 puts the thumb at the top of the track and progress 1 at the bottom, matching
        // rows that move up as scroll grows.
        float thumbY = trackY + (trackH - thumbH) * (1f - progress);
        shapeRenderer.setColor(UiTheme.TEXT_ACCENT);
        shapeRenderer.rect(trackX + 1f * uiScale, thumbY, 4f * uiScale, thumbH);
    }

    private SettingsMenuCategory nextCategory(int direction) {
        SettingsMenuCategory[] values = SettingsMenuCategory.values();
        // signum makes any positive direction step forward once and any negative one step back,
        // with wrapping at both ends.
        int index = category.ordinal() + Integer.signum(direction);
        if (index < 0) {
            index = values.length - 1;
        } else if (index >= values.length) {
            index = 0;
        }
        return values[index];
    }

    private void adjustOption(SettingsMenuOption option, int direction) {
        switch (option) {
            case TEXTURE_SIZE:
                // The pixel count goes through TextureScaleOption to step, then back to pixels.
                draft.textureSize = TextureScaleOption.fromPixels(draft.textureSize).next(direction).pixels();
                break;
            case ENTITY_TEXTURE_SIZE:
                draft.entityTextureSize = TextureScaleOption.fromPixels(draft.entityTextureSize).next(direction).pixels();
                break;
            case WINDOW_MODE:
                draft.windowMode = draft.windowMode.next(direction);
                break;
            case UI_SCALE:
                draft.uiScaleMode = draft.uiScaleMode.next(direction);
                break;
            case FONT_SIZE:
                draft.fontScalePercent = cycleInt(draft.fontScalePercent, new int[]{80, 90, 100, 110, 120, 130, 140}, direction);
                break;
            case VSYNC:
                // Toggles ignore direction, so both arrows flip the value.
                draft.vSync = !draft.vSync;
                break;
            case MUSIC_VOLUME:
                draft.musicVolume = stepVolume(draft.musicVolume, direction);
                break;
            case SFX_VOLUME:
                draft.sfxVolume = stepVolume(draft.sfxVolume, direction);
                break;
            case ANIMAL_SPAWN_RATE:
                draft.animalSpawnRate = cycleInt(draft.animalSpawnRate, new int[]{50, 75, 100, 125, 150}, direction);
                break;
            case REPRODUCTION_RATE:
                draft.reproductionRate = cycleInt(draft.reproductionRate, new int[]{75, 100, 125, 150}, direction);
                break;
            case HUMAN_SURVIVAL:
                draft.humanSurvivalDifficulty = cycleInt(draft.humanSurvivalDifficulty, new int[]{80, 90, 100, 110, 120}, direction);
                break;
            case HUNGER_SEVERITY:
                draft.hungerSeverity = cycleInt(draft.hungerSeverity, new int[]{75, 90, 100, 110, 125}, direction);
                break;
            case DISEASE_SEVERITY:
                draft.diseaseSeverity = cycleInt(draft.diseaseSeverity, new int[]{75, 90, 100, 110, 125}, direction);
                break;
            case PEACEFUL_POPULATION:
                draft.peacefulPopulationMode = !draft.peacefulPopulationMode;
                break;
            case SHOW_BORDERS:
                draft.showBorderOverlay = !draft.showBorderOverlay;
                break;
            case SHOW_DEBUG:
                draft.showDebugInfo = !draft.showDebugInfo;
                break;
        }
        // Sanitize runs after every change, so any bounds it enforces also apply to values set by
        // the steps above.
        draft.sanitize();
        statusText = option.label() + " angepasst";
    }

    // Snaps to the closest listed value, then steps cyclically in the given direction.
    private int cycleInt(int current, int[] values, int direction) {
        // Ties keep the earlier index because the comparison is strict. For example, 95 in
        // {80,...,140} snaps to 90, and +1 then gives 100. From 140, +1 wraps to 80.
        int index = 0;
        int bestDelta = Integer.MAX_VALUE;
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

    private int stepVolume(int value, int direction) {
        // Steps of 10, clamped to 0 to 100 with no wrap. For example, 95 + 10 gives 100 and 5 - 10
        // gives 0.
        return Math.max(0, Math.min(100, value + Integer.signum(direction) * 10));
    }

    private String settingValue(SettingsMenuOption option) {
        return switch (option) {
            // Shows the enum constant's name with "SIZE_" removed and "px" appended.
            case TEXTURE_SIZE -> TextureScaleOption.fromPixels(draft.textureSize).name().replace("SIZE_", "") + "px";
            case ENTITY_TEXTURE_SIZE -> TextureScaleOption.fromPixels(draft.entityTextureSize).name().replace("SIZE_", "") + "px";
            case WINDOW_MODE -> draft.windowMode.label();
            case UI_SCALE -> draft.uiScaleMode.label();
            case FONT_SIZE -> draft.fontScalePercent + "%";
            // The same two labels are used for every on/off option below.
            case VSYNC -> draft.vSync ? "An" : "Aus";
            case MUSIC_VOLUME -> draft.musicVolume + "%";
            case SFX_VOLUME -> draft.sfxVolume + "%";
            case ANIMAL_SPAWN_RATE -> draft.animalSpawnRate + "%";
            case REPRODUCTION_RATE -> draft.reproductionRate + "%";
            case HUMAN_SURVIVAL -> draft.humanSurvivalDifficulty + "%";
            case HUNGER_SEVERITY -> draft.hungerSeverity + "%";
            case DISEASE_SEVERITY -> draft.diseaseSeverity + "%";
            case PEACEFUL_POPULATION -> draft.peacefulPopulationMode ? "An" : "Aus";
            case SHOW_BORDERS -> draft.showBorderOverlay ? "An" : "Aus";
            case SHOW_DEBUG -> draft.showDebugInfo ? "An" : "Aus";
        };
    }

    private static final class MouseInput {
        static float mouseX() {
            return Gdx.input.getX();
        }

        // Converts the top-left input origin to the bottom-left drawing origin.
        static float mouseY(int viewportHeight) {
            // Gdx.input.getY() counts down from the top of the window, while the layout counts up
            // from the bottom.
            return viewportHeight - Gdx.input.getY();
        }
    }
}
