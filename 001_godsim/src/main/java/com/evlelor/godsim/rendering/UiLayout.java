package com.evlelor.godsim.rendering;

public final class UiLayout {
    public static final int CONTROL_NONE = -1;
    public static final int CONTROL_PAUSE = 0;
    public static final int CONTROL_SPEED_DOWN = 1;
    public static final int CONTROL_SPEED_UP = 2;
    public static final int CONTROL_SETTINGS = 3;

    public static final float TOP_BAR_HEIGHT = 86f;
    public static final float PANEL_WIDTH = 356f;
    public static final float TOP_PADDING = 8f;
    public static final float SECTION_GAP = 8f;
    public static final float CONTROLS_WIDTH = 224f;
    public static final float EPOCH_WIDTH = 230f;
    public static final float STATS_WIDTH = 246f;
    public static final float POWER_SLOT_SIZE = 34f;
    public static final float POWER_SLOT_GAP = 4f;
    public static final int POWER_ROWS = 2;

    public static final float SETTINGS_PANEL_WIDTH = 428f;
    public static final float SETTINGS_PANEL_MIN_HEIGHT = 408f;
    public static final float SETTINGS_ROW_HEIGHT = 34f;

    private UiLayout() {
    }

    public static float topBarY(int screenHeight) {
        return screenHeight - TOP_BAR_HEIGHT;
    }

    public static float controlsX() {
        return TOP_PADDING;
    }

    public static float controlsY(int screenHeight) {
        return topBarY(screenHeight) + 6f;
    }

    public static float controlsHeight() {
        return 74f;
    }

    public static float powersX() {
        return controlsX() + CONTROLS_WIDTH + SECTION_GAP;
    }

    public static float statsX(int screenWidth) {
        return screenWidth - TOP_PADDING - STATS_WIDTH;
    }

    public static float epochX(int screenWidth) {
        return statsX(screenWidth) - SECTION_GAP - EPOCH_WIDTH;
    }

    public static float sectionY(int screenHeight) {
        return topBarY(screenHeight) + 6f;
    }

    public static float sectionHeight() {
        return 74f;
    }

    public static float powersWidth(int screenWidth) {
        return Math.max(120f, epochX(screenWidth) - SECTION_GAP - powersX());
    }

    public static float powerGridX() {
        return powersX() + 8f;
    }

    public static float powerGridY(int screenHeight) {
        return topBarY(screenHeight) + 11f;
    }

    public static float powerGridWidth(int screenWidth) {
        return Math.max(100f, powersWidth(screenWidth) - 16f);
    }

    public static int powerColumns(int screenWidth) {
        float available = powerGridWidth(screenWidth);
        return Math.max(1, (int) ((available + POWER_SLOT_GAP) / (POWER_SLOT_SIZE + POWER_SLOT_GAP)));
    }

    public static int visiblePowerCount(int screenWidth) {
        return Math.max(1, powerColumns(screenWidth) * POWER_ROWS);
    }

    public static int powerStartIndex(int powerCount, int selectedIndex, int visibleCount) {
        if (powerCount <= visibleCount) {
            return 0;
        }
        int center = selectedIndex - (visibleCount / 2);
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
        float gridW = columns * POWER_SLOT_SIZE + (columns - 1) * POWER_SLOT_GAP;
        float gridH = POWER_ROWS * POWER_SLOT_SIZE + (POWER_ROWS - 1) * POWER_SLOT_GAP;
        if (screenX < gridX || screenX > gridX + gridW || yBottomOrigin < gridY || yBottomOrigin > gridY + gridH) {
            return CONTROL_NONE;
        }

        int visibleCount = visiblePowerCount(screenWidth);
        int startIndex = powerStartIndex(powerCount, selectedIndex, visibleCount);
        int endExclusive = Math.min(powerCount, startIndex + visibleCount);
        for (int i = startIndex; i < endExclusive; i++) {
            int local = i - startIndex;
            int col = local % columns;
            int row = local / columns;
            float x = gridX + col * (POWER_SLOT_SIZE + POWER_SLOT_GAP);
            float y = gridY + (POWER_ROWS - 1 - row) * (POWER_SLOT_SIZE + POWER_SLOT_GAP);
            if (screenX >= x && screenX <= x + POWER_SLOT_SIZE && yBottomOrigin >= y && yBottomOrigin <= y + POWER_SLOT_SIZE) {
                return i;
            }
        }
        return CONTROL_NONE;
    }

    public static int topControlActionAt(int screenX, int screenY, int screenWidth, int screenHeight) {
        float yBottomOrigin = screenHeight - screenY;
        float panelX = controlsX();
        float panelY = controlsY(screenHeight);
        float panelH = controlsHeight();
        if (screenX < panelX || screenX > panelX + CONTROLS_WIDTH || yBottomOrigin < panelY || yBottomOrigin > panelY + panelH) {
            return CONTROL_NONE;
        }

        float buttonY = panelY + panelH - 42f;
        if (contains(screenX, yBottomOrigin, panelX + 8f, buttonY, 34f, 34f)) {
            return CONTROL_PAUSE;
        }
        if (contains(screenX, yBottomOrigin, panelX + 50f, buttonY, 24f, 34f)) {
            return CONTROL_SPEED_DOWN;
        }
        if (contains(screenX, yBottomOrigin, panelX + 79f, buttonY, 24f, 34f)) {
            return CONTROL_SPEED_UP;
        }
        if (contains(screenX, yBottomOrigin, panelX + 112f, buttonY, 54f, 34f)) {
            return CONTROL_SETTINGS;
        }
        return CONTROL_NONE;
    }

    public static float[] settingsPanelBounds(int screenWidth, int screenHeight, float uiScale) {
        float scale = Math.max(0.75f, uiScale);
        float width = SETTINGS_PANEL_WIDTH * scale;
        float contentHeight = 110f + (SettingsMenuOption.values().length * 40f) + 18f;
        float height = Math.max(SETTINGS_PANEL_MIN_HEIGHT, contentHeight) * scale;
        float x = (screenWidth - width) * 0.5f;
        float y = (screenHeight - height) * 0.5f;
        return new float[] {x, y, width, height};
    }

    public static SettingsMenuOption settingsOptionAt(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        float[] bounds = settingsPanelBounds(screenWidth, screenHeight, uiScale);
        float x = bounds[0];
        float y = bounds[1];
        float width = bounds[2];
        float height = bounds[3];
        if (!contains(screenX, yBottomOrigin, x, y, width, height)) {
            return null;
        }

        float rowsTop = y + height - 86f * uiScale;
        SettingsMenuOption[] options = SettingsMenuOption.values();
        for (int i = 0; i < options.length; i++) {
            float rowY = rowsTop - i * (34f * uiScale + 6f * uiScale);
            if (contains(screenX, yBottomOrigin, x + 16f * uiScale, rowY, width - 32f * uiScale, 34f * uiScale)) {
                return options[i];
            }
        }
        return null;
    }

    public static int settingsDirectionAt(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        float[] bounds = settingsPanelBounds(screenWidth, screenHeight, uiScale);
        float x = bounds[0];
        float y = bounds[1];
        float width = bounds[2];
        float height = bounds[3];
        float rowsTop = y + height - 86f * uiScale;
        SettingsMenuOption[] options = SettingsMenuOption.values();
        for (int i = 0; i < options.length; i++) {
            float rowY = rowsTop - i * (34f * uiScale + 6f * uiScale);
            if (!contains(screenX, yBottomOrigin, x + 16f * uiScale, rowY, width - 32f * uiScale, 34f * uiScale)) {
                continue;
            }
            float leftButtonX = x + width - 108f * uiScale;
            float rightButtonX = x + width - 54f * uiScale;
            if (contains(screenX, yBottomOrigin, leftButtonX, rowY + 4f * uiScale, 34f * uiScale, 26f * uiScale)) {
                return -1;
            }
            if (contains(screenX, yBottomOrigin, rightButtonX, rowY + 4f * uiScale, 34f * uiScale, 26f * uiScale)) {
                return 1;
            }
            return 1;
        }
        return 0;
    }

    public static boolean settingsCloseHit(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        float[] bounds = settingsPanelBounds(screenWidth, screenHeight, uiScale);
        float x = bounds[0];
        float y = bounds[1];
        float width = bounds[2];
        float height = bounds[3];
        return contains(screenX, yBottomOrigin, x + width - 62f * uiScale, y + height - 40f * uiScale, 44f * uiScale, 24f * uiScale);
    }

    public static boolean settingsInsidePanel(int screenX, int screenY, int screenWidth, int screenHeight, float uiScale) {
        float yBottomOrigin = screenHeight - screenY;
        float[] bounds = settingsPanelBounds(screenWidth, screenHeight, uiScale);
        return contains(screenX, yBottomOrigin, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    private static boolean contains(float px, float py, float x, float y, float w, float h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }
}
