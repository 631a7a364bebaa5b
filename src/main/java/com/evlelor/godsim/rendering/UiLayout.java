/*
 * Computes screen rectangles for the in-game HUD and menus, and maps pointer positions back to the
 * control under them. Each rectangle is a float array of x, y, width, height with the origin at
 * the bottom-left, while the hit tests take pointer coordinates counted from the top and flip them
 * with screenHeight - screenY before testing. Most sizes are base pixel values multiplied by the
 * shared static scale from setScale, so that must be set before layout is queried; the
 * settings-panel methods use their own uiScale argument instead. Nested regions are built by
 * calling the enclosing region's method and insetting it, and each hit test checks the same
 * rectangles its bounds method returns.
 */
package com.evlelor.godsim.rendering;

public final class UiLayout {
    /**
     * Codes returned by topControlActionAt; CONTROL_NONE means the point missed the controls panel
     * or fell between its buttons.
     */
    public static final int CONTROL_NONE = -1;
    public static final int CONTROL_PAUSE = 0;
    public static final int CONTROL_SPEED_DOWN = 1;
    public static final int CONTROL_SPEED_UP = 2;
    public static final int CONTROL_SETTINGS = 3;
    /**
     * The power grid always has this many rows, so only the column count varies with screen width
     * and the visible slot count is columns times two.
     */
    public static final int POWER_ROWS = 2;

    /**
     * Base sizes in pixels at scale 1; every getter below multiplies its value by the current
     * scale.
     */
    private static final float BASE_TOP_BAR_HEIGHT = 160f;
    private static final float BASE_PANEL_WIDTH = 356f;
    private static final float BASE_TOP_PADDING = 12f;
    private static final float BASE_SECTION_GAP = 12f;
    private static final float BASE_CONTROLS_WIDTH = 286f;
    private static final float BASE_EPOCH_WIDTH = 278f;
    private static final float BASE_STATS_WIDTH = 288f;
    private static final float BASE_POWER_SLOT_SIZE = 40f;
    private static final float BASE_POWER_SLOT_GAP = 6f;
    private static final float BASE_SIDEBAR_INNER_PAD = 14f;
    private static final float BASE_SIDEBAR_TAB_HEIGHT = 34f;
    private static final float BASE_SIDEBAR_TAB_GAP = 6f;
    private static final float BASE_SIDEBAR_CONTENT_GAP = 8f;
    private static final float BASE_SIDEBAR_SUBTAB_HEIGHT = 28f;
    private static final float BASE_SIDEBAR_SUBTAB_GAP = 5f;

    /**
     * These stay unscaled here; the settings methods multiply them by their own clamped uiScale,
     * not by the static scale field.
     */
    public static final float SETTINGS_PANEL_WIDTH = 684f;
    public static final float SETTINGS_PANEL_MIN_HEIGHT = 520f;
    public static final float SETTINGS_SIDEBAR_WIDTH = 176f;
    public static final float SETTINGS_ROW_HEIGHT = 56f;
    public static final float SETTINGS_TAB_HEIGHT = 70f;
    public static final float SETTINGS_FOOTER_HEIGHT = 56f;

    /**
     * Shared by every scaled getter, so rectangles computed before and after a setScale call won't
     * line up with each other.
     */
    private static float scale = 1f;

    private UiLayout() {
    }

    public static void setScale(float uiScale) {
        // Clamped to 0.85..1.35, so setScale(2f) stores 1.35 and setScale(0.5f) stores 0.85.
        scale = Math.max(0.85f, Math.min(1.35f, uiScale));
    }

    public static float scale() {
        return scale;
    }

    public static float topBarHeight() {
        return BASE_TOP_BAR_HEIGHT * scale;
    }

    /**
     * The preferred width is capped at 24% of the screen but never drops below 236 times scale; at
     * scale 1 a 1920 wide screen gets 356, a 1280 wide screen gets 307.2, and an 800 wide screen
     * gets 236.
     */
    public static float panelWidth(int screenWidth) {
        float preferred = BASE_PANEL_WIDTH * scale;
        float min = 236f * scale;
        float max = Math.max(min, screenWidth * 0.24f);
        return Math.max(min, Math.min(preferred, max));
    }

    public static float topPadding() {
        return BASE_TOP_PADDING * scale;
    }

    public static float sectionGap() {
        return BASE_SECTION_GAP * scale;
    }

    public static float controlsWidth() {
        return BASE_CONTROLS_WIDTH * scale;
    }

    public static float epochWidth() {
        return BASE_EPOCH_WIDTH * scale;
    }

    public static float statsWidth() {
        return BASE_STATS_WIDTH * scale;
    }

    public static float powerSlotSize() {
        return BASE_POWER_SLOT_SIZE * scale;
    }

    public static float powerSlotGap() {
        return BASE_POWER_SLOT_GAP * scale;
    }

    public static float sidebarInnerPad() {
        return BASE_SIDEBAR_INNER_PAD * scale;
    }

    public static float sidebarTabHeight() {
        return BASE_SIDEBAR_TAB_HEIGHT * scale;
    }

    public static float sidebarTabGap() {
        return BASE_SIDEBAR_TAB_GAP * scale;
    }

    public static float sidebarContentGap() {
        return BASE_SIDEBAR_CONTENT_GAP * scale;
    }

    public static float sidebarSubtabHeight() {
        return BASE_SIDEBAR_SUBTAB_HEIGHT * scale;
    }

    public static float sidebarSubtabGap() {
        return BASE_SIDEBAR_SUBTAB_GAP * scale;
    }

    /**
     * With y growing upward, the top bar occupies the strip from this y to screenHeight.
     */
    public static float topBarY(int screenHeight) {
        return screenHeight - topBarHeight();
    }

    /**
     * The world view fills the full height on the left, up to the sidebar's left edge, and is
     * never narrower than 220 times scale; at 1280 by 720 and scale 1 it is {0, 0, 972.8, 720}.
     */
    public static float[] worldViewportBounds(int screenWidth, int screenHeight) {
        float sidebarWidth = panelWidth(screenWidth);
        return new float[]{0f, 0f, Math.max(220f * scale, screenWidth - sidebarWidth), screenHeight};
    }

    /**
     * Converts a logical rectangle to backbuffer pixels by scaling each axis separately and
     * rounding; with logical 1280 by 720 and a 2560 by 1440 backbuffer, {0, 0, 972.8, 720} becomes
     * {0, 0, 1946, 1440}.
     */
    public static int[] toBackbufferBounds(
            float[] logicalBounds,
            int logicalScreenWidth,
            int logicalScreenHeight,
            int backbufferWidth,
            int backbufferHeight
    ) {
        if (logicalBounds == null || logicalBounds.length < 4) {
            // Without a usable rectangle the whole backbuffer is returned, with each size at least
            // 1.
            return new int[]{0, 0, Math.max(1, backbufferWidth), Math.max(1, backbufferHeight)};
        }
        // A zero or negative logical size leaves that axis at factor 1 rather than dividing by it.
        float scaleX = logicalScreenWidth <= 0 ? 1f : (float) backbufferWidth / (float) logicalScreenWidth;
        float scaleY = logicalScreenHeight <= 0 ? 1f : (float) backbufferHeight / (float) logicalScreenHeight;
        return new int[]{
                Math.round(logicalBounds[0] * scaleX),
                Math.round(logicalBounds[1] * scaleY),
                Math.max(1, Math.round(logicalBounds[2] * scaleX)),
                Math.max(1, Math.round(logicalBounds[3] * scaleY))
        };
    }

    /**
     * The sidebar hugs the right edge and stops below the top bar; at 1280 by 720 and scale 1 it
     * is {972.8, 0, 307.2, 560}.
     */
    public static float[] sidebarPanelBounds(int screenWidth, int screenHeight) {
        float sidebarWidth = panelWidth(screenWidth);
        return new float[]{screenWidth - sidebarWidth, 0f, sidebarWidth, screenHeight - topBarHeight()};
    }

    public static float[] sidebarInnerBounds(int screenWidth, int screenHeight) {
        float[] panel = sidebarPanelBounds(screenWidth, screenHeight);
        // Insetting by the pad on all sides removes twice the pad from each size, giving {986.8,
        // 14, 279.2, 532} for the example panel.
        float pad = sidebarInnerPad();
        return new float[]{
                panel[0] + pad,
                panel[1] + pad,
                panel[2] - pad * 2f,
                panel[3] - pad * 2f
        };
    }

    public static float[] sidebarTabStripBounds(int screenWidth, int screenHeight) {
        float[] inner = sidebarInnerBounds(screenWidth, screenHeight);
        float tabHeight = sidebarTabHeight();
        // The tab strip sits at the top of the inner area, so its y is the inner top minus the tab
        // height: 14 + 532 - 34 = 512 in the example.
        return new float[]{inner[0], inner[1] + inner[3] - tabHeight, inner[2], tabHeight};
    }

    public static float[] sidebarContentBounds(int screenWidth, int screenHeight) {
        float[] inner = sidebarInnerBounds(screenWidth, screenHeight);
        float[] tabs = sidebarTabStripBounds(screenWidth, screenHeight);
        return new float[]{
                inner[0],
                inner[1],
                inner[2],
                Math.max(48f * scale, tabs[1] - inner[1] - sidebarContentGap())
        };
    }

    public static float[] sidebarSubtabStripBounds(int screenWidth, int screenHeight) {
        float[] content = sidebarContentBounds(screenWidth, screenHeight);
        float subtabHeight = sidebarSubtabHeight();
        // The subtab strip takes the top of the content area, under the main tabs.
        return new float[]{content[0], content[1] + content[3] - subtabHeight, content[2], subtabHeight};
    }

    public static float[] sidebarBodyBounds(int screenWidth, int screenHeight, boolean hasSubtabs) {
        float[] content = sidebarContentBounds(screenWidth, screenHeight);
        // Without subtabs the body is the whole content area, and the same array from
        // sidebarContentBounds is returned.
        if (!hasSubtabs) {
            return content;
        }
        float[] subtabs = sidebarSubtabStripBounds(screenWidth, screenHeight);
        return new float[]{
                content[0],
                content[1],
                content[2],
                Math.max(40f * scale, subtabs[1] - content[1] - sidebarContentGap())
        };
    }

    public static float[] sidebarTabBounds(int screenWidth, int screenHeight, int index) {
        SidebarPanelTab[] tabs = SidebarPanelTab.values();
        // Out-of-range indexes yield null, which the hit test skips.
        if (index < 0 || index >= tabs.length) {
            return null;
        }
        float[] strip = sidebarTabStripBounds(screenWidth, screenHeight);
        float gap = sidebarTabGap();
        // The strip is split into equal widths after removing one gap between each pair of
        // neighbouring tabs; a 279.2 wide strip split three ways with gap 6 gives width 89.07 per
        // tab.
        float width = (strip[2] - gap * (tabs.length - 1)) / tabs.length;
        float x = strip[0] + index * (width + gap);
        return new float[]{x, strip[1], width, strip[3]};
    }

    /**
     * Returns the tab under the pointer, or null when the pointer misses every tab.
     */
    public static SidebarPanelTab sidebarTabAt(int screenX, int screenY, int screenWidth, int screenHeight) {
        float yBottomOrigin = screenHeight - screenY;
        SidebarPanelTab[] tabs = SidebarPanelTab.values();
        for (int i = 0; i < tabs.length; i++) {
            float[] bounds = sidebarTabBounds(screenWidth, screenHeight, i);
            if (bounds != null && contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3])) {
                return tabs[i];
            }
        }
        return null;
    }

    public static float[] sidebarSubtabBounds(int screenWidth, int screenHeight, int count, int index) {
        // A zero count would divide by zero when splitting the strip, so it returns null before
        // that.
        if (count <= 0 || index < 0 || index >= count) {
            return null;
        }
        float[] strip = sidebarSubtabStripBounds(screenWidth, screenHeight);
        float gap = sidebarSubtabGap();
        float width = (strip[2] - gap * (count - 1)) / count;
        float x = strip[0] + index * (width + gap);
        return new float[]{x, strip[1], width, strip[3]};
    }

    /**
     * Returns the subtab index under the pointer, or -1 for a miss or a non-positive count.
     */
    public static int sidebarSubtabAt(int screenX, int screenY, int screenWidth, int screenHeight, int count) {
        if (count <= 0) {
            return -1;
        }
        float yBottomOrigin = screenHeight - screenY;
        for (int i = 0; i < count; i++) {
            float[] bounds = sidebarSubtabBounds(screenWidth, screenHeight, count, i);
            if (bounds != null && contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3])) {
                return i;
            }
        }
        return -1;
    }

    public static float controlsX() {
        return topPadding();
    }

    public static float controlsY(int screenHeight) {
        // The controls panel is inset 8 times scale from the top bar's bottom, and controlsHeight
        // removes that inset from both ends.
        return topBarY(screenHeight) + 8f * scale;
    }

    public static float controlsHeight() {
        return topBarHeight() - 16f * scale;
    }

    public static float controlsButtonY(int screenHeight) {
        // The button row sits 74 times scale below the panel top; at 720 high and scale 1 that is
        // 568 + 144 - 74 = 638.
        return controlsY(screenHeight) + controlsHeight() - 74f * scale;
    }

    /**
     * Left to right the top bar holds controls, powers, epoch and stats; controls and powers are
     * placed from the left edge, stats and epoch from the right edge.
     */
    public static float powersX() {
        return controlsX() + controlsWidth() + sectionGap();
    }

    public static float statsX(int screenWidth) {
        // At scale 1 on a 1920 wide screen stats starts at 1920 - 12 - 288 = 1620, and epochX
        // below gives 1620 - 12 - 278 = 1330.
        return screenWidth - topPadding() - statsWidth();
    }

    public static float epochX(int screenWidth) {
        return statsX(screenWidth) - sectionGap() - epochWidth();
    }

    public static float sectionY(int screenHeight) {
        return topBarY(screenHeight) + 8f * scale;
    }

    public static float sectionHeight() {
        return topBarHeight() - 16f * scale;
    }

    public static float powersWidth(int screenWidth) {
        // The powers section fills the space between controls and epoch, 1330 - 12 - 310 = 1008 in
        // the 1920 example, but never less than 140 times scale even if it then overlaps the epoch
        // section.
        return Math.max(140f * scale, epochX(screenWidth) - sectionGap() - powersX());
    }

    public static float powerGridX() {
        return powersX() + 10f * scale;
    }

    public static float powerGridY(int screenHeight) {
        return topBarY(screenHeight) + 34f * scale;
    }

    public static float powerGridWidth(int screenWidth) {
        return Math.max(112f * scale, powersWidth(screenWidth) - 20f * scale);
    }

    public static int powerColumns(int screenWidth) {
        float available = powerGridWidth(screenWidth);
        // Adding one gap to the width counts n slots with only n - 1 gaps between them; a 988 wide
        // grid with 40 slots and 6 gaps fits (988 + 6) / 46 = 21.6, so 21 columns, and at least 1
        // even when nothing fits.
        return Math.max(1, (int) ((available + powerSlotGap()) / (powerSlotSize() + powerSlotGap())));
    }

    public static int visiblePowerCount(int screenWidth) {
        return Math.max(1, powerColumns(screenWidth) * POWER_ROWS);
    }

    /**
     * Picks the first visible power so the selection sits near the middle of a scrolling window;
     * with 30 powers and 14 visible, selection 20 starts at 13, selection 28 is held at the last
     * full window starting at 16, and selection 3 starts at 0.
     */
    public static int powerStartIndex(int powerCount, int selectedIndex, int visibleCount) {
        if (powerCount <= visibleCount) {
            return 0;
        }
        int center = selectedIndex - visibleCount / 2;
        int maxStart = Math.max(0, powerCount - visibleCount);
        if (center < 0) {
            return 0;
        }
        return Math.min(center, maxStart);
    }

    public static int powerIndexAt(int screenX, int screenY, int screenHeight, int screenWidth, int powerCount, int selectedIndex) {
        float yBottomOrigin = screenHeight - screenY;
        float gridX = powerGridX();
        float gridY = powerGridY(screenHeight);
        int columns = powerColumns(screenWidth);
        float slotSize = powerSlotSize();
        float slotGap = powerSlotGap();
        // The grid rectangle spans every column whether or not a power fills it, so a point on an
        // empty slot passes this check and then finds nothing in the loop, returning -1.
        float gridW = columns * slotSize + (columns - 1) * slotGap;
        float gridH = POWER_ROWS * slotSize + (POWER_ROWS - 1) * slotGap;
        if (screenX < gridX || screenX > gridX + gridW || yBottomOrigin < gridY || yBottomOrigin > gridY + gridH) {
            return -1;
        }
        int visibleCount = visiblePowerCount(screenWidth);
        int startIndex = powerStartIndex(powerCount, selectedIndex, visibleCount);
        int endExclusive = Math.min(powerCount, startIndex + visibleCount);
        // Only the visible window is tested, and each index is converted back to its local slot to
        // find its column and row.
        for (int i = startIndex; i < endExclusive; i++) {
            int local = i - startIndex;
            int col = local % columns;
            int row = local / columns;
            float x = gridX + col * (slotSize + slotGap);
            // Row 0 is drawn on the upper row, so its y is raised by one slot plus gap above
            // gridY.
            float y = gridY + (POWER_ROWS - 1 - row) * (slotSize + slotGap);
            if (screenX >= x && screenX <= x + slotSize && yBottomOrigin >= y && yBottomOrigin <= y + slotSize) {
                return i;
            }
        }
        return -1;
    }

    public static int topControlActionAt(int screenX, int screenY, int screenWidth, int screenHeight) {
        float yBottomOrigin = screenHeight - screenY;
        float panelX = controlsX();
        float panelY = controlsY(screenHeight);
        float panelH = controlsHeight();
        // A point outside the whole controls panel returns early without testing the buttons.
        if (screenX < panelX || screenX > panelX + controlsWidth() || yBottomOrigin < panelY || yBottomOrigin > panelY + panelH) {
            return CONTROL_NONE;
        }
        float buttonY = controlsButtonY(screenHeight);
        // The four buttons share one row; at scale 1 pause spans x 10 to 46 past the panel edge,
        // speed down 54 to 80, speed up 85 to 111 and settings 120 to 182, leaving gaps that
        // return CONTROL_NONE.
        if (contains(screenX, yBottomOrigin, panelX + 10f * scale, buttonY, 36f * scale, 36f * scale)) {
            return CONTROL_PAUSE;
        }
        if (contains(screenX, yBottomOrigin, panelX + 54f * scale, buttonY, 26f * scale, 36f * scale)) {
            return CONTROL_SPEED_DOWN;
        }
        if (contains(screenX, yBottomOrigin, panelX + 85f * scale, buttonY, 26f * scale, 36f * scale)) {
            return CONTROL_SPEED_UP;
        }
        if (contains(screenX, yBottomOrigin, panelX + 120f * scale, buttonY, 62f * scale, 36f * scale)) {
            return CONTROL_SETTINGS;
        }
        return CONTROL_NONE;
    }

    public static float[] pauseMenuBounds(int screenWidth, int screenHeight) {
        // The menu is 340 times scale wide but shrinks to leave 48 times scale on each side of a
        // narrow screen, and is centered on both axes; at 1280 by 720 and scale 1 it is {470, 236,
        // 340, 248}.
        float width = Math.min(screenWidth - 96f * scale, 340f * scale);
        float height = 248f * scale;
        float x = (screenWidth - width) * 0.5f;
        float y = (screenHeight - height) * 0.5f;
        return new float[]{x, y, width, height};
    }

    public static float[] pauseMenuActionBounds(int screenWidth, int screenHeight, PauseMenuAction action) {
        float[] bounds = pauseMenuBounds(screenWidth, screenHeight);
        float buttonWidth = bounds[2] - 44f * scale;
        float buttonHeight = 38f * scale;
        // Buttons stack downward from 94 times scale below the menu top; in the example RESUME
        // sits at y 390, SETTINGS 342, MAIN_MENU 294 and QUIT 246, each 38 high and 296 wide.
        float startY = bounds[1] + bounds[3] - 94f * scale;
        float gap = 10f * scale;
        // The switch has no default, so adding a PauseMenuAction constant without a case here
        // stops this from compiling.
        int index = switch (action) {
            case RESUME -> 0;
            case SETTINGS -> 1;
            case MAIN_MENU -> 2;
            case QUIT -> 3;
        };
        return new float[]{bounds[0] + 22f * scale, startY - index * (buttonHeight + gap), buttonWidth, buttonHeight};
    }

    /**
     * Returns the action whose button holds the pointer, or null; pauseMenuInside tests the whole
     * menu instead.
     */
    public static PauseMenuAction pauseMenuActionAt(int screenX, int screenY, int screenWidth, int screenHeight) {
        float yBottomOrigin = screenHeight - screenY;
        for (PauseMenuAction action : PauseMenuAction.values()) {
            float[] bounds = pauseMenuActionBounds(screenWidth, screenHeight, action);
            if (contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3])) {
                return action;
            }
        }
        return null;
    }

    public static boolean pauseMenuInside(int screenX, int screenY, int screenWidth, int screenHeight) {
        float[] bounds = pauseMenuBounds(screenWidth, screenHeight);
        return contains(screenX, screenHeight - screenY, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * The panel is tall enough for the category with the most options; at scale 1 the content
     * needs 78 + 56 + 28 + 64 per row, so five rows give 482 and keep the 520 minimum while six
     * rows give 546.
     */
    public static float[] settingsPanelBounds(int screenWidth, int screenHeight, float uiScale) {
        // Only the lower limit is applied to uiScale here, and this local scale hides the static
        // field for the rest of the method.
        float scale = Math.max(0.85f, uiScale);
        float width = SETTINGS_PANEL_WIDTH * scale;
        int maxRows = 0;
        for (SettingsMenuCategory category : SettingsMenuCategory.values()) {
            maxRows = Math.max(maxRows, category.options().length);
        }
        float contentHeight = settingsHeaderHeight(scale)
                + settingsFooterHeight(scale)
                + 28f * scale
                + maxRows * (SETTINGS_ROW_HEIGHT * scale + 8f * scale);
        float height = Math.max(SETTINGS_PANEL_MIN_HEIGHT * scale, contentHeight);
        float x = (screenWidth - width) * 0.5f;
        float y = (screenHeight - height) * 0.5f;
        return new float[]{x, y, width, height};
    }

    public static float settingsHeaderHeight(float scale) {
        return 78f * scale;
    }

    public static float settingsFooterHeight(float scale) {
        return SETTINGS_FOOTER_HEIGHT * scale;
    }

    public static float settingsContentHeaderHeight(float scale) {
        return 72f * scale;
    }

    public static float settingsRowGap(float scale) {
        return 8f * scale;
    }

    public static float[] settingsSidebarBounds(int screenWidth, int screenHeight, float uiScale) {
        float scale = Math.max(0.85f, uiScale);
        float[] panel = settingsPanelBounds(screenWidth, screenHeight, scale);
        float x = panel[0] + 18f * scale;
        // The sidebar sits above the footer and below the header with 18 times scale of margin
        // each way, so for a 520 high panel at scale 1 it is 520 - 78 - 56 - 36 = 350 tall.
        float y = panel[1] + settingsFooterHeight(scale) + 18f * scale;
        float h = panel[3] - settingsHeaderHeight(scale) - settingsFooterHeight(scale) - 36f * scale;
        return new float[]{x, y, SETTINGS_SIDEBAR_WIDTH * scale, h};
    }

    public static float[] settingsContentBounds(int screenWidth, int screenHeight, float uiScale) {
        float scale = Math.max(0.85f, uiScale);
        float[] panel = settingsPanelBounds(screenWidth, screenHeight, scale);
        float[] sidebar = settingsSidebarBounds(screenWidth, screenHeight, scale);
        // The content area starts 16 times scale right of the sidebar, keeps the sidebar's
        // vertical span and ends 18 times scale short of the panel's right edge.
        float x = sidebar[0] + sidebar[2] + 16f * scale;
        float y = panel[1] + settingsFooterHeight(scale) + 18f * scale;
        float w = panel[0] + panel[2] - x - 18f * scale;
        float h = panel[3] - settingsHeaderHeight(scale) - settingsFooterHeight(scale) - 36f * scale;
        return new float[]{x, y, w, h};
    }

    public static float[] settingsContentListBounds(int screenWidth, int screenHeight, float uiScale) {
        float scale = Math.max(0.85f, uiScale);
        float[] content = settingsContentBounds(screenWidth, screenHeight, scale);
        float x = content[0];
        float y = content[1] + 8f * scale;
        float w = content[2];
        // The list leaves room for a content header at the top and an 8 times scale margin at the
        // bottom; a 350 high content area gives 350 - 72 - 14 = 264, floored at 24 times scale.
        float h = content[3] - settingsContentHeaderHeight(scale) - 14f * scale;
        return new float[]{x, y, w, Math.max(24f * scale, h)};
    }

    public static float[] settingsFooterBounds(int screenWidth, int screenHeight, float uiScale) {
        float scale = Math.max(0.85f, uiScale);
        float[] panel = settingsPanelBounds(screenWidth, screenHeight, scale);
        // The footer is inset 18 times scale from the sides and 16 from the panel bottom, and is
        // 10 shorter than the footer height constant.
        return new float[]{
                panel[0] + 18f * scale,
                panel[1] + 16f * scale,
                panel[2] - 36f * scale,
                settingsFooterHeight(scale) - 10f * scale
        };
    }

    public static float[] settingsCategoryBounds(int screenWidth, int screenHeight, float uiScale, int index) {
        float scale = Math.max(0.85f, uiScale);
        float[] sidebar = settingsSidebarBounds(screenWidth, screenHeight, scale);
        float x = sidebar[0];
        // Category tabs stack downward from the sidebar top with 8 times scale between them; at
        // scale 1 index 0 starts 70 below the top and index 1 starts 148 below. Any index gets a
        // rectangle, even past the last category.
        float y = sidebar[1] + sidebar[3] - (index + 1) * SETTINGS_TAB_HEIGHT * scale - index * 8f * scale;
        return new float[]{x, y, sidebar[2], SETTINGS_TAB_HEIGHT * scale};
    }

    /**
     * Returns the category tab under the pointer, or null.
     */
    public static SettingsMenuCategory settingsCategoryAt(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        for (int i = 0; i < SettingsMenuCategory.values().length; i++) {
            float[] bounds = settingsCategoryBounds(screenWidth, screenHeight, uiScale, i);
            if (contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3])) {
                return SettingsMenuCategory.values()[i];
            }
        }
        return null;
    }

    public static float[] settingsOptionBounds(
            int screenWidth,
            int screenHeight,
            float uiScale,
            SettingsMenuCategory category,
            int index,
            float scrollOffset
    ) {
        float scale = Math.max(0.85f, uiScale);
        float[] content = settingsContentListBounds(screenWidth, screenHeight, scale);
        SettingsMenuOption[] options = SettingsMenuOption.forCategory(category);
        if (index < 0 || index >= options.length) {
            return null;
        }
        float x = content[0];
        float rowHeight = SETTINGS_ROW_HEIGHT * scale;
        float gap = settingsRowGap(scale);
        // Rows hang downward from the list top; a positive scrollOffset lifts every row so later
        // options come into view.
        float y = content[1] + content[3] - rowHeight - index * (rowHeight + gap) + scrollOffset;
        return new float[]{x, y, content[2], SETTINGS_ROW_HEIGHT * scale};
    }

    public static SettingsMenuOption settingsOptionAt(
            int screenX,
            int screenY,
            int screenWidth,
            int screenHeight,
            float uiScale,
            SettingsMenuCategory category,
            float scrollOffset
    ) {
        float yBottomOrigin = screenHeight - screenY;
        SettingsMenuOption[] options = SettingsMenuOption.forCategory(category);
        for (int i = 0; i < options.length; i++) {
            float[] bounds = settingsOptionBounds(screenWidth, screenHeight, uiScale, category, i, scrollOffset);
            if (bounds != null && contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3])) {
                return options[i];
            }
        }
        return null;
    }

    public static float[] settingsDirectionButtonBounds(
            int screenWidth,
            int screenHeight,
            float uiScale,
            SettingsMenuCategory category,
            int index,
            boolean right,
            float scrollOffset
    ) {
        float scale = Math.max(0.85f, uiScale);
        float[] row = settingsOptionBounds(screenWidth, screenHeight, scale, category, index, scrollOffset);
        if (row == null) {
            return null;
        }
        float buttonWidth = 34f * scale;
        float buttonHeight = 28f * scale;
        float y = row[1] + (row[3] - buttonHeight) * 0.5f;
        // Both arrow buttons sit near the row's right end: the left one spans 86 to 52 and the
        // right one 44 to 10 times scale in from that end, vertically centered in the row.
        float x = right
                ? row[0] + row[2] - 44f * scale
                : row[0] + row[2] - 86f * scale;
        return new float[]{x, y, buttonWidth, buttonHeight};
    }

    /**
     * Returns -1 for the left arrow, 1 for the right arrow or elsewhere on a row, and 0 when no
     * row holds the point.
     */
    public static int settingsDirectionAt(
            int screenX,
            int screenY,
            int screenWidth,
            int screenHeight,
            float uiScale,
            SettingsMenuCategory category,
            float scrollOffset
    ) {
        float yBottomOrigin = screenHeight - screenY;
        SettingsMenuOption[] options = SettingsMenuOption.forCategory(category);
        for (int i = 0; i < options.length; i++) {
            float[] row = settingsOptionBounds(screenWidth, screenHeight, uiScale, category, i, scrollOffset);
            // Rows are 8 times scale apart, so at most one row can hold the point and the first
            // match decides the result.
            if (row == null || !contains(screenX, yBottomOrigin, row[0], row[1], row[2], row[3])) {
                continue;
            }
            float[] left = settingsDirectionButtonBounds(screenWidth, screenHeight, uiScale, category, i, false, scrollOffset);
            if (left != null && contains(screenX, yBottomOrigin, left[0], left[1], left[2], left[3])) {
                return -1;
            }
            float[] right = settingsDirectionButtonBounds(screenWidth, screenHeight, uiScale, category, i, true, scrollOffset);
            if (right != null && contains(screenX, yBottomOrigin, right[0], right[1], right[2], right[3])) {
                return 1;
            }
            // A click elsewhere on the row also steps forward
            return 1;
        }
        return 0;
    }

    public static float[] settingsActionBounds(int screenWidth, int screenHeight, float uiScale, SettingsMenuAction action) {
        float scale = Math.max(0.85f, uiScale);
        float[] footer = settingsFooterBounds(screenWidth, screenHeight, scale);
        float buttonWidth = 106f * scale;
        float buttonHeight = 34f * scale;
        float gap = 10f * scale;
        float rightEdge = footer[0] + footer[2];
        // Buttons are right-aligned in the footer: APPLY is rightmost, RESET sits left of it and
        // CANCEL furthest left, each 106 wide with 10 between at scale 1.
        int index = switch (action) {
            case APPLY -> 0;
            case RESET -> 1;
            case CANCEL -> 2;
        };
        float x = rightEdge - buttonWidth - index * (buttonWidth + gap);
        // The button is centered vertically in the footer, 6 above its bottom at scale 1.
        float y = footer[1] + (footer[3] - buttonHeight) * 0.5f;
        return new float[]{x, y, buttonWidth, buttonHeight};
    }

    public static SettingsMenuAction settingsActionAt(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        for (SettingsMenuAction action : SettingsMenuAction.values()) {
            float[] bounds = settingsActionBounds(screenWidth, screenHeight, uiScale, action);
            if (contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3])) {
                return action;
            }
        }
        return null;
    }

    /**
     * The close box is 44 by 24 times uiScale, with its right edge 20 and its top 16 times uiScale
     * inside the panel's top-right corner.
     */
    public static boolean settingsCloseHit(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        float[] bounds = settingsPanelBounds(screenWidth, screenHeight, uiScale);
        return contains(
                screenX,
                yBottomOrigin,
                bounds[0] + bounds[2] - 64f * uiScale,
                bounds[1] + bounds[3] - 40f * uiScale,
                44f * uiScale,
                24f * uiScale
        );
    }

    public static boolean settingsInsidePanel(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        float[] bounds = settingsPanelBounds(screenWidth, screenHeight, uiScale);
        return contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * Edges are inclusive, so a point on a border shared by two rectangles belongs to whichever
     * one a caller tests first.
     */
    private static boolean contains(float px, float py, float x, float y, float w, float h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }
}
