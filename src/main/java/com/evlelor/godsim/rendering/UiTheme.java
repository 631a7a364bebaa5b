/*
 * Holds the UI palette as libGDX Color constants with RGBA components from 0 to 1. The fields are
 * final but Color objects are mutable, so calling set or a similar method on one changes it for
 * everything that draws with it; copy a constant before tinting it.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.Color;

public final class UiTheme {
    /**
     * Alpha below 1 lets the shadow darken what lies under a panel rather than hide it.
     */
    public static final Color PANEL_SHADOW = new Color(0.01f, 0.015f, 0.025f, 0.48f);

    /**
     * Panel, log, tooltip and help backgrounds use alpha from 0.94 to 0.98, so what lies behind
     * shows through faintly, and each border is brighter than its fill so edges stay visible.
     */
    public static final Color TOP_BAR_BG = new Color(0.045f, 0.08f, 0.11f, 0.96f);
    public static final Color TOP_BAR_BORDER = new Color(0.23f, 0.42f, 0.54f, 0.96f);
    public static final Color TOP_SECTION_BG = new Color(0.06f, 0.11f, 0.15f, 0.94f);
    public static final Color TOP_SECTION_BORDER = new Color(0.19f, 0.33f, 0.44f, 0.95f);
    public static final Color SIDE_PANEL_BG = new Color(0.055f, 0.09f, 0.125f, 0.95f);
    public static final Color SIDE_PANEL_BORDER = new Color(0.22f, 0.36f, 0.47f, 0.98f);
    public static final Color INSPECTOR_CARD_BG = new Color(0.08f, 0.12f, 0.17f, 0.94f);
    /**
     * A slightly darker variant of INSPECTOR_CARD_BG.
     */
    public static final Color INSPECTOR_CARD_ALT_BG = new Color(0.065f, 0.10f, 0.145f, 0.94f);
    public static final Color LOG_PANEL_BG = new Color(0.05f, 0.07f, 0.10f, 0.94f);
    public static final Color LOG_PANEL_BORDER = new Color(0.18f, 0.29f, 0.38f, 0.96f);
    public static final Color TOOLTIP_BG = new Color(0.055f, 0.08f, 0.11f, 0.98f);
    public static final Color TOOLTIP_BORDER = new Color(0.32f, 0.52f, 0.66f, 0.98f);
    public static final Color HELP_BG = new Color(0.06f, 0.10f, 0.14f, 0.96f);
    public static final Color HELP_BORDER = new Color(0.36f, 0.59f, 0.74f, 0.98f);

    /**
     * Slot, button and tab colours are fully opaque; a selected slot switches to a green fill with
     * a bright green border.
     */
    public static final Color SLOT_BG = new Color(0.10f, 0.15f, 0.21f, 1f);
    public static final Color SLOT_BORDER = new Color(0.19f, 0.31f, 0.40f, 1f);
    public static final Color SLOT_HOVER_BG = new Color(0.15f, 0.22f, 0.30f, 1f);
    public static final Color SLOT_SELECTED_BG = new Color(0.16f, 0.28f, 0.20f, 1f);
    public static final Color SLOT_SELECTED_BORDER = new Color(0.47f, 0.87f, 0.54f, 1f);

    public static final Color BUTTON_BG = new Color(0.11f, 0.17f, 0.22f, 1f);
    public static final Color BUTTON_BORDER = new Color(0.22f, 0.34f, 0.44f, 1f);
    public static final Color BUTTON_HOVER_BG = new Color(0.16f, 0.24f, 0.31f, 1f);
    public static final Color BUTTON_HOVER_BORDER = new Color(0.34f, 0.53f, 0.65f, 1f);
    /**
     * The active button border nearly matches SLOT_SELECTED_BORDER and TAB_ACTIVE_BORDER, while
     * the selected state uses a gold border plus a translucent glow at alpha 0.62.
     */
    public static final Color BUTTON_ACTIVE_BG = new Color(0.18f, 0.33f, 0.24f, 1f);
    public static final Color BUTTON_ACTIVE_BORDER = new Color(0.48f, 0.88f, 0.56f, 1f);
    /**
     * Disabled colours are darker than the normal button colours.
     */
    public static final Color BUTTON_DISABLED_BG = new Color(0.08f, 0.10f, 0.13f, 1f);
    public static final Color BUTTON_DISABLED_BORDER = new Color(0.14f, 0.18f, 0.22f, 1f);
    public static final Color BUTTON_SELECTED_BORDER = new Color(0.94f, 0.82f, 0.43f, 1f);
    public static final Color BUTTON_SELECTED_GLOW = new Color(0.95f, 0.84f, 0.45f, 0.62f);

    public static final Color TAB_BG = new Color(0.075f, 0.11f, 0.15f, 1f);
    public static final Color TAB_HOVER_BG = new Color(0.11f, 0.17f, 0.22f, 1f);
    public static final Color TAB_ACTIVE_BG = new Color(0.12f, 0.20f, 0.24f, 1f);
    public static final Color TAB_BORDER = new Color(0.20f, 0.32f, 0.42f, 1f);
    public static final Color TAB_ACTIVE_BORDER = new Color(0.48f, 0.87f, 0.54f, 1f);

    /**
     * Bar track, border and one opaque fill colour per tracked value.
     */
    public static final Color BAR_BG = new Color(0.08f, 0.11f, 0.13f, 1f);
    public static final Color BAR_MANA = new Color(0.28f, 0.75f, 0.92f, 1f);
    public static final Color BAR_BORDER = new Color(0.20f, 0.35f, 0.43f, 1f);
    public static final Color BAR_EPOCH = new Color(0.88f, 0.75f, 0.31f, 1f);
    public static final Color BAR_HEALTH = new Color(0.49f, 0.88f, 0.52f, 1f);
    public static final Color BAR_HUNGER = new Color(0.95f, 0.74f, 0.36f, 1f);
    public static final Color BAR_FEAR = new Color(0.95f, 0.49f, 0.43f, 1f);
    public static final Color BAR_FAITH = new Color(0.71f, 0.82f, 0.97f, 1f);

    public static final Color DIVIDER = new Color(0.13f, 0.21f, 0.28f, 1f);

    /**
     * All text colours are opaque and step down in brightness from TEXT_PRIMARY to TEXT_MUTED to
     * TEXT_DIM; the remaining five are accent and status tints.
     */
    public static final Color TEXT_PRIMARY = new Color(0.94f, 0.97f, 1f, 1f);
    public static final Color TEXT_MUTED = new Color(0.73f, 0.82f, 0.89f, 1f);
    public static final Color TEXT_DIM = new Color(0.58f, 0.68f, 0.75f, 1f);
    public static final Color TEXT_ACCENT = new Color(0.66f, 0.94f, 0.72f, 1f);
    public static final Color TEXT_WARNING = new Color(1f, 0.78f, 0.57f, 1f);
    public static final Color TEXT_GOOD = new Color(0.63f, 0.96f, 0.67f, 1f);
    public static final Color TEXT_ALERT = new Color(1f, 0.55f, 0.45f, 1f);
    public static final Color TEXT_INFO = new Color(0.65f, 0.88f, 1f, 1f);

    /**
     * Only holds constants, so it cannot be instantiated.
     */
    private UiTheme() {
    }
}
