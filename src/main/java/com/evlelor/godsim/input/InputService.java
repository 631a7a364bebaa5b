/*
 * Turns libGDX keyboard, mouse-button, drag and scroll events into calls on an InputActions
 * callback, and steers a smoothed orthographic world camera. A pointer press is first checked
 * against UI regions (pause menu, top controls, settings panel, sidebar, owner UI, power bar),
 * using the screen size and menu state that the owner pushes in through the setters. Only if none
 * of them claims the press is it unprojected into the world to cast or select. update must run
 * once per frame: it applies held movement keys to the target position, eases the camera toward
 * its targets, keeps both inside the world and refreshes hover state. The event handlers only read
 * the mirrored state (selected power, menu flags, tab, category, scroll), so the owner must call
 * the setters after it reacts to an action.
 */
package com.evlelor.godsim.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.evlelor.godsim.rendering.PauseMenuAction;
import com.evlelor.godsim.rendering.SettingsMenuAction;
import com.evlelor.godsim.rendering.SettingsMenuCategory;
import com.evlelor.godsim.rendering.SettingsMenuOption;
import com.evlelor.godsim.rendering.SidebarPanelTab;
import com.evlelor.godsim.rendering.UiLayout;
import com.evlelor.godsim.world.World;

public final class InputService implements InputProcessor {
    /**
     * Callbacks the service invokes. Tile coordinates are world coordinates floored to integers.
     * The two boolean methods report whether the owner consumed the event.
     */
    public interface InputActions {
        void onCastAt(int tileX, int tileY);

        void onSelectAt(float worldX, float worldY, int tileX, int tileY);

        void onSelectPower(int index);

        void onHoverAt(int tileX, int tileY, boolean inBounds);

        void onCancelSelection();

        void onTogglePause();

        void onAdjustSimulationSpeed(int delta);

        void onToggleHelpOverlay();

        void onToggleBorderOverlay();

        void onToggleDecorations();

        void onToggleWeatherEffects();

        void onTogglePowerPreview();

        void onToggleKingdomLabels();

        void onTogglePowerTooltips();

        void onToggleWorldLaw(int index);

        void onCycleTextureSize(int direction);

        void onFocusSelection();

        void onToggleFollowSelection();

        void onToggleSettingsMenu();

        void onTogglePauseMenu();

        void onPauseMenuAction(PauseMenuAction action);

        void onManualCameraPan();

        void onSelectSidebarTab(SidebarPanelTab tab);

        void onSelectSidebarSubTab(int subtabIndex);

        /**
         * Returning true stops the click here, before the power bar and world picking are tried.
         */
        boolean onUiClick(int screenX, int screenY);

        void onSelectSettingsCategory(SettingsMenuCategory category);

        void onSettingsAction(SettingsMenuAction action);

        void onAdjustSetting(SettingsMenuOption option, int direction);

        /**
         * Returning false lets the wheel fall through to camera zoom.
         */
        boolean onUiScroll(int screenX, int screenY, float amountY);
    }

    private final OrthographicCamera worldCamera;
    private final World world;
    private final InputActions actions;
    /**
     * Scratch vector written by unprojectWorld; callers read tmp.x and tmp.y straight after,
     * before any other unprojection.
     */
    private final Vector3 tmp = new Vector3();

    private int screenWidth;
    private int screenHeight;
    private int powerCount;
    private int selectedPowerIndex;
    private boolean settingsMenuOpen;
    private boolean pauseMenuOpen;
    private SidebarPanelTab sidebarTab;
    private int sidebarSubtabCount;
    private SettingsMenuCategory settingsCategory;
    private float settingsScrollOffset;
    private float uiScale;
    /**
     * Set to -1 when the pointer is not over the world viewport, which floors to tile -1 with
     * mouseInBounds false.
     */
    private float mouseWorldX;
    private float mouseWorldY;
    private boolean mouseInBounds;
    private boolean mouseOverUi;

    /**
     * True from a middle-button press until its release; touchDragged pans only while it is set.
     */
    private boolean dragging;
    private int dragLastX;
    private int dragLastY;
    private boolean moveLeftPressed;
    private boolean moveRightPressed;
    private boolean moveUpPressed;
    private boolean moveDownPressed;
    /**
     * Desired camera position and zoom; input changes these, and update eases the real camera
     * toward them.
     */
    private float targetX;
    private float targetY;
    private float targetZoom;

    private float cameraMoveSpeed;
    private float cameraMinZoom;
    private float cameraMaxZoom;
    private float cameraZoomStep;

    public InputService(
            OrthographicCamera worldCamera,
            World world,
            InputActions actions,
            int screenWidth,
            int screenHeight,
            int powerCount,
            float cameraMoveSpeed,
            float cameraMinZoom,
            float cameraMaxZoom,
            float cameraZoomStep
    ) {
        this.worldCamera = worldCamera;
        this.world = world;
        this.actions = actions;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.powerCount = powerCount;
        this.selectedPowerIndex = 0;
        this.settingsMenuOpen = false;
        this.pauseMenuOpen = false;
        this.sidebarTab = SidebarPanelTab.SELECTION;
        this.sidebarSubtabCount = 0;
        this.settingsCategory = SettingsMenuCategory.GRAPHICS;
        this.settingsScrollOffset = 0.0f;
        this.uiScale = 1.0f;
        this.cameraMoveSpeed = cameraMoveSpeed;
        this.cameraMinZoom = cameraMinZoom;
        this.cameraMaxZoom = cameraMaxZoom;
        this.cameraZoomStep = cameraZoomStep;
        this.targetX = worldCamera.position.x;
        this.targetY = worldCamera.position.y;
        this.targetZoom = worldCamera.zoom;
        // Pulls the starting targets inside the world; the camera itself is not moved until the
        // first update.
        clampTargets();
    }

    public void resize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // clampTargets reads the camera's viewport size, not these fields, so the result uses
        // whatever viewport the camera holds at this moment.
        clampTargets();
    }

    public void setPowerCount(int powerCount) {
        this.powerCount = powerCount;
        // Keeps the index in [0, powerCount - 1]; with powerCount 0 the upper bound becomes 0.
        // Example: index 7 with 5 powers becomes 4.
        this.selectedPowerIndex = Math.max(0, Math.min(selectedPowerIndex, Math.max(0, powerCount - 1)));
    }

    public void setSelectedPowerIndex(int selectedPowerIndex) {
        this.selectedPowerIndex = Math.max(0, Math.min(selectedPowerIndex, Math.max(0, powerCount - 1)));
    }

    public void setSettingsMenuOpen(boolean settingsMenuOpen) {
        this.settingsMenuOpen = settingsMenuOpen;
    }

    public void setPauseMenuOpen(boolean pauseMenuOpen) {
        this.pauseMenuOpen = pauseMenuOpen;
    }

    public void setSidebarTab(SidebarPanelTab sidebarTab) {
        this.sidebarTab = sidebarTab != null ? sidebarTab : SidebarPanelTab.SELECTION;
    }

    public void setSidebarSubtabCount(int sidebarSubtabCount) {
        this.sidebarSubtabCount = Math.max(0, sidebarSubtabCount);
    }

    public void setSettingsCategory(SettingsMenuCategory settingsCategory) {
        this.settingsCategory = settingsCategory != null ? settingsCategory : SettingsMenuCategory.GRAPHICS;
    }

    public void setSettingsScrollOffset(float settingsScrollOffset) {
        this.settingsScrollOffset = Math.max(0.0f, settingsScrollOffset);
    }

    public void setUiScale(float uiScale) {
        // Scale has a floor of 0.75 and no ceiling, and is also pushed into UiLayout so the layout
        // hit tests use the same scale.
        this.uiScale = Math.max(0.75f, uiScale);
        UiLayout.setScale(this.uiScale);
    }

    public float mouseWorldX() {
        return mouseWorldX;
    }

    public float mouseWorldY() {
        return mouseWorldY;
    }

    public boolean mouseInBounds() {
        return mouseInBounds;
    }

    public boolean mouseOverUi() {
        return mouseOverUi;
    }

    public void update(float delta) {
        // While either menu is open, held movement keys do not pan the camera.
        boolean keyboardPanAllowed = !settingsMenuOpen && !pauseMenuOpen;
        boolean movedByKeyboard = false;
        // Pan distance scales with zoom so the view moves the same fraction of the screen at any
        // zoom: speed 10, delta 0.016 and zoom 2 give 0.32 world units.
        float speed = cameraMoveSpeed * delta * targetZoom;
        if (keyboardPanAllowed) {
            if (isMoveLeftPressed()) {
                targetX -= speed;
                movedByKeyboard = true;
            }
            if (isMoveRightPressed()) {
                targetX += speed;
                movedByKeyboard = true;
            }
            if (isMoveUpPressed()) {
                targetY += speed;
                movedByKeyboard = true;
            }
            if (isMoveDownPressed()) {
                targetY -= speed;
                movedByKeyboard = true;
            }
        }
        // The owner hears about a manual pan only when a key actually moved the target this frame.
        if (movedByKeyboard) {
            actions.onManualCameraPan();
        }
        clampTargets();

        // Exponential easing: at 60 fps (delta about 0.0167) the camera covers about 16% of the
        // remaining distance per frame; a frame longer than about 0.105 s snaps straight to the
        // target.
        float panLerp = MathUtils.clamp(delta * 9.5f, 0.0f, 1.0f);
        float zoomLerp = MathUtils.clamp(delta * 11.0f, 0.0f, 1.0f);
        worldCamera.position.x = MathUtils.lerp(worldCamera.position.x, targetX, panLerp);
        worldCamera.position.y = MathUtils.lerp(worldCamera.position.y, targetY, panLerp);
        worldCamera.zoom = MathUtils.lerp(worldCamera.zoom, targetZoom, zoomLerp);
        // Clamped again after easing, because the interpolated zoom changes the visible
        // half-extent that the bounds depend on.
        clampCameraToBounds();

        // Hover is recomputed from the polled pointer every frame, so it follows the world under a
        // still cursor while the camera moves.
        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();
        mouseOverUi = isUiHit(mx, my);
        if (!mouseOverUi && screenInWorldViewport(mx, my)) {
            unprojectWorld(mx, my);
            updateMouseWorldState(tmp.x, tmp.y);
        } else {
            clearMouseWorldState();
        }

        // When hover state was cleared, these become -1 and onHoverAt receives inBounds false.
        int tileX = MathUtils.floor(mouseWorldX);
        int tileY = MathUtils.floor(mouseWorldY);
        actions.onHoverAt(tileX, tileY, mouseInBounds);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Movement latches are updated for every key before the bindings below. Movement keys
        // match none of the bindings, so they return false.
        updateMovementKey(keycode, true);

        // NUM_1 through NUM_9 map to indices 0 through 8 and NUM_0 to 9; the index is not checked
        // against powerCount here.
        if (keycode >= Input.Keys.NUM_1 && keycode <= Input.Keys.NUM_9) {
            int index = keycode - Input.Keys.NUM_1;
            actions.onSelectPower(index);
            return true;
        }
        if (keycode == Input.Keys.NUM_0) {
            actions.onSelectPower(9);
            return true;
        }

        // Q and E step from the mirrored selectedPowerIndex and stay within [0, powerCount - 1];
        // with no powers, both send 0.
        if (keycode == Input.Keys.Q) {
            actions.onSelectPower(Math.max(0, selectedPowerIndex - 1));
            return true;
        }
        if (keycode == Input.Keys.E) {
            actions.onSelectPower(Math.min(Math.max(0, powerCount - 1), selectedPowerIndex + 1));
            return true;
        }
        // Escape cancels the settings menu if it is open; otherwise it toggles the pause menu.
        if (keycode == Input.Keys.ESCAPE) {
            if (settingsMenuOpen) {
                actions.onSettingsAction(SettingsMenuAction.CANCEL);
            } else {
                actions.onTogglePauseMenu();
            }
            return true;
        }
        if (keycode == Input.Keys.SPACE) {
            actions.onTogglePause();
            return true;
        }
        if (keycode == Input.Keys.F1) {
            actions.onToggleHelpOverlay();
            return true;
        }
        if (keycode == Input.Keys.O) {
            actions.onToggleSettingsMenu();
            return true;
        }
        if (keycode == Input.Keys.B) {
            actions.onToggleBorderOverlay();
            return true;
        }
        if (keycode == Input.Keys.V) {
            actions.onToggleDecorations();
            return true;
        }
        if (keycode == Input.Keys.M) {
            actions.onToggleWeatherEffects();
            return true;
        }
        if (keycode == Input.Keys.P) {
            actions.onTogglePowerPreview();
            return true;
        }
        if (keycode == Input.Keys.L) {
            actions.onToggleKingdomLabels();
            return true;
        }
        if (keycode == Input.Keys.T) {
            actions.onTogglePowerTooltips();
            return true;
        }
        if (keycode == Input.Keys.F) {
            actions.onFocusSelection();
            return true;
        }
        if (keycode == Input.Keys.G) {
            actions.onToggleFollowSelection();
            return true;
        }
        if (keycode == Input.Keys.LEFT_BRACKET) {
            actions.onCycleTextureSize(-1);
            return true;
        }
        if (keycode == Input.Keys.RIGHT_BRACKET) {
            actions.onCycleTextureSize(1);
            return true;
        }
        // F2 through F10 map to world-law indices 0 through 8.
        if (keycode >= Input.Keys.F2 && keycode <= Input.Keys.F10) {
            actions.onToggleWorldLaw(keycode - Input.Keys.F2);
            return true;
        }
        if (keycode == Input.Keys.MINUS) {
            actions.onAdjustSimulationSpeed(-1);
            return true;
        }
        if (keycode == Input.Keys.EQUALS) {
            actions.onAdjustSimulationSpeed(1);
            return true;
        }
        // Unbound keys are left unconsumed so later processors still receive them.
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        updateMovementKey(keycode, false);
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A middle-button press starts a drag-pan before any UI test, so dragging works over menus
        // too.
        if (button == Input.Buttons.MIDDLE) {
            dragging = true;
            dragLastX = screenX;
            dragLastY = screenY;
            return true;
        }
        if (button == Input.Buttons.LEFT) {
            // With the pause menu open, every left click is consumed, whether or not it lands on a
            // menu button.
            if (pauseMenuOpen) {
                PauseMenuAction pauseAction = UiLayout.pauseMenuActionAt(screenX, screenY, screenWidth, screenHeight);
                if (pauseAction != null) {
                    actions.onPauseMenuAction(pauseAction);
                    return true;
                }
                return true;
            }
            // Top-bar controls are tested before the settings panel, so they still respond while
            // settings is open.
            int controlAction = UiLayout.topControlActionAt(screenX, screenY, screenWidth, screenHeight);
            if (controlAction == UiLayout.CONTROL_PAUSE) {
                actions.onTogglePause();
                return true;
            }
            if (controlAction == UiLayout.CONTROL_SPEED_DOWN) {
                actions.onAdjustSimulationSpeed(-1);
                return true;
            }
            if (controlAction == UiLayout.CONTROL_SPEED_UP) {
                actions.onAdjustSimulationSpeed(1);
                return true;
            }
            if (controlAction == UiLayout.CONTROL_SETTINGS) {
                actions.onToggleSettingsMenu();
                return true;
            }

            // Settings click order: close button, action buttons, category tabs, then option rows.
            // A click outside the panel cancels, and a click inside it on nothing is still
            // consumed.
            if (settingsMenuOpen) {
                if (UiLayout.settingsCloseHit(screenX, screenY, screenWidth, screenHeight, uiScale)) {
                    actions.onSettingsAction(SettingsMenuAction.CANCEL);
                    return true;
                }
                SettingsMenuAction action = UiLayout.settingsActionAt(screenX, screenY, screenWidth, screenHeight, uiScale);
                if (action != null) {
                    actions.onSettingsAction(action);
                    return true;
                }
                SettingsMenuCategory category = UiLayout.settingsCategoryAt(screenX, screenY, screenWidth, screenHeight, uiScale);
                if (category != null) {
                    actions.onSelectSettingsCategory(category);
                    return true;
                }
                SettingsMenuOption option = UiLayout.settingsOptionAt(screenX, screenY, screenWidth, screenHeight, uiScale, settingsCategory, settingsScrollOffset);
                if (option != null) {
                    // The option's direction comes from where in the row the click landed; the
                    // same category and scroll offset are passed so the row geometry matches.
                    actions.onAdjustSetting(option, UiLayout.settingsDirectionAt(screenX, screenY, screenWidth, screenHeight, uiScale, settingsCategory, settingsScrollOffset));
                    return true;
                }
                if (!UiLayout.settingsInsidePanel(screenX, screenY, screenWidth, screenHeight, uiScale)) {
                    actions.onSettingsAction(SettingsMenuAction.CANCEL);
                    return true;
                }
                return true;
            }

            SidebarPanelTab sidebarTab = UiLayout.sidebarTabAt(screenX, screenY, screenWidth, screenHeight);
            if (sidebarTab != null) {
                actions.onSelectSidebarTab(sidebarTab);
                return true;
            }
            int subtab = UiLayout.sidebarSubtabAt(screenX, screenY, screenWidth, screenHeight, sidebarSubtabCount);
            if (subtab >= 0) {
                actions.onSelectSidebarSubTab(subtab);
                return true;
            }
            if (actions.onUiClick(screenX, screenY)) {
                return true;
            }
            int powerIndex = UiLayout.powerIndexAt(screenX, screenY, screenHeight, screenWidth, powerCount, selectedPowerIndex);
            if (powerIndex >= 0) {
                actions.onSelectPower(powerIndex);
                return true;
            }
        }
        // Clicks from other buttons, and left clicks that no UI claimed, are still blocked here by
        // the pause menu or by any UI region.
        if (pauseMenuOpen) {
            return true;
        }
        if (isUiHit(screenX, screenY)) {
            return true;
        }

        // World pick: the press point is unprojected and the stored hover state is overwritten
        // with it.
        unprojectWorld(screenX, screenY);
        updateMouseWorldState(tmp.x, tmp.y);
        int tileX = MathUtils.floor(mouseWorldX);
        int tileY = MathUtils.floor(mouseWorldY);
        boolean inBounds = mouseInBounds;

        if (button == Input.Buttons.LEFT) {
            // Shift + left click selects instead of casting
            if ((Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT)) && inBounds) {
                actions.onSelectAt(mouseWorldX, mouseWorldY, tileX, tileY);
                return true;
            }
            // A left click outside the world returns false.
            if (inBounds) {
                actions.onCastAt(tileX, tileY);
                return true;
            }
            return false;
        }
        // A right click selects inside the world and clears the selection outside it; it is
        // consumed in both cases.
        if (button == Input.Buttons.RIGHT) {
            if (inBounds) {
                actions.onSelectAt(mouseWorldX, mouseWorldY, tileX, tileY);
            } else {
                actions.onCancelSelection();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only a middle-button release ends the drag; other buttons pass through.
        if (button == Input.Buttons.MIDDLE) {
            dragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!dragging) {
            return false;
        }
        // The delta is taken from the previous drag event, then stored, so each event applies only
        // its own movement.
        int dx = screenX - dragLastX;
        int dy = screenY - dragLastY;
        dragLastX = screenX;
        dragLastY = screenY;

        float[] viewport = worldViewportBounds();
        // Pixel delta to world units: viewportWidth * zoom world units span viewport[2] pixels.
        // Example: viewport 40 units, zoom 1, 800 px wide gives 0.05 units per pixel, so 20 px
        // moves 1 unit.
        float worldDx = dx * (worldCamera.viewportWidth * targetZoom / Math.max(1.0f, viewport[2]));
        float worldDy = dy * (worldCamera.viewportHeight * targetZoom / Math.max(1.0f, viewport[3]));
        // x is subtracted and y added because screen y grows downward; this makes the world follow
        // the cursor.
        targetX -= worldDx;
        targetY += worldDy;
        actions.onManualCameraPan();
        clampTargets();
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        // Same hover logic as update; it returns false so other processors also see pointer
        // motion.
        mouseOverUi = isUiHit(screenX, screenY);
        if (!mouseOverUi && screenInWorldViewport(screenX, screenY)) {
            unprojectWorld(screenX, screenY);
            updateMouseWorldState(tmp.x, tmp.y);
        } else {
            clearMouseWorldState();
        }

        int tileX = MathUtils.floor(mouseWorldX);
        int tileY = MathUtils.floor(mouseWorldY);
        actions.onHoverAt(tileX, tileY, mouseInBounds);
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // With the pause menu open, the wheel is swallowed and the zoom does not change.
        if (pauseMenuOpen) {
            return true;
        }
        // UI scrolling gets the wheel first, but only when settings is open or the pointer is over
        // UI.
        if ((settingsMenuOpen || mouseOverUi) && actions.onUiScroll(Gdx.input.getX(), Gdx.input.getY(), amountY)) {
            return true;
        }
        // A positive amountY raises zoom, which shows more of the world. Example: zoom 1, step 0.1
        // and amountY 1 give 1.1 before clamping.
        targetZoom = MathUtils.clamp(targetZoom + amountY * cameraZoomStep, cameraMinZoom, effectiveCameraMaxZoom());
        clampTargets();
        return true;
    }

    /**
     * Moves the camera instantly instead of easing, and leaves zoom unchanged; the target is
     * clamped before the camera copies it.
     */
    public void focusOn(float worldX, float worldY) {
        targetX = worldX;
        targetY = worldY;
        clampTargets();
        worldCamera.position.set(targetX, targetY, 0.0f);
        clampCameraToBounds();
    }

    private void clampTargets() {
        // Zoom is clamped first because the axis limits below depend on it.
        targetZoom = MathUtils.clamp(targetZoom, cameraMinZoom, effectiveCameraMaxZoom());
        targetX = clampAxis(targetX, world.width(), worldCamera.viewportWidth, targetZoom);
        targetY = clampAxis(targetY, world.height(), worldCamera.viewportHeight, targetZoom);
    }

    private void clampCameraToBounds() {
        worldCamera.zoom = MathUtils.clamp(worldCamera.zoom, cameraMinZoom, effectiveCameraMaxZoom());
        worldCamera.position.x = clampAxis(worldCamera.position.x, world.width(), worldCamera.viewportWidth, worldCamera.zoom);
        worldCamera.position.y = clampAxis(worldCamera.position.y, world.height(), worldCamera.viewportHeight, worldCamera.zoom);
    }

    /**
     * Maximum zoom is the larger of the configured maximum and an 8%-padded "whole world fits"
     * zoom capped at 16. Example: world 200x100 with viewport 40x30 gives max(5, 3.33) * 1.08 =
     * 5.4.
     */
    private float effectiveCameraMaxZoom() {
        float fitWidth = world.width() / Math.max(1.0f, worldCamera.viewportWidth);
        float fitHeight = world.height() / Math.max(1.0f, worldCamera.viewportHeight);
        float worldFitZoom = Math.max(fitWidth, fitHeight) * 1.08f;
        return Math.max(cameraMaxZoom, Math.min(16.0f, worldFitZoom));
    }

    /**
     * Keeps the view edges inside [0, worldSize]. Example: viewport 40 at zoom 1 in a 200-wide
     * world gives half 20, so the center stays in [20, 180].
     */
    private float clampAxis(float value, int worldSize, float viewportSize, float zoom) {
        float half = viewportSize * zoom * 0.5f;
        float min = half;
        float max = worldSize - half;
        // View is larger than the world on this axis: keep it centred
        if (min > max) {
            return worldSize * 0.5f;
        }
        return MathUtils.clamp(value, min, max);
    }

    private boolean isUiHit(int screenX, int screenY) {
        // Converts to a bottom-left origin, which is the frame used by the viewport bounds and the
        // top-bar test.
        float yBottomOrigin = screenHeight - screenY;
        // Any open menu counts the whole screen as UI.
        if (settingsMenuOpen) {
            return true;
        }
        if (pauseMenuOpen) {
            return true;
        }
        // Points in the top bar strip count as UI.
        if (yBottomOrigin >= screenHeight - UiLayout.topBarHeight()) {
            return true;
        }
        float[] viewport = worldViewportBounds();
        // Anything outside the world viewport rectangle, such as the sidebar, counts as UI.
        return !contains(screenX, yBottomOrigin, viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    private void updateMouseWorldState(float worldX, float worldY) {
        mouseWorldX = worldX;
        mouseWorldY = worldY;
        int tileX = MathUtils.floor(worldX);
        int tileY = MathUtils.floor(worldY);
        // The in-bounds flag tests the floored tile, so world coordinate 3.7 checks tile 3.
        mouseInBounds = world.inBounds(tileX, tileY);
    }

    private void clearMouseWorldState() {
        mouseWorldX = -1.0f;
        mouseWorldY = -1.0f;
        mouseInBounds = false;
    }

    private void unprojectWorld(int screenX, int screenY) {
        float[] viewport = worldViewportBounds();
        tmp.set(screenX, screenY, 0f);
        // Unprojects inside the world viewport rectangle rather than the full screen, so
        // surrounding UI does not shift the mapping.
        worldCamera.unproject(tmp, (int) viewport[0], (int) viewport[1], (int) viewport[2], (int) viewport[3]);
    }

    private boolean screenInWorldViewport(int screenX, int screenY) {
        float[] viewport = worldViewportBounds();
        // Screen y is flipped to the bottom-left origin before the test; contains is inclusive on
        // all four edges.
        return contains(screenX, screenHeight - screenY, viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    /**
     * Returns x, y, width and height at indices 0 through 3, in bottom-left screen coordinates.
     */
    private float[] worldViewportBounds() {
        return UiLayout.worldViewportBounds(screenWidth, screenHeight);
    }

    private boolean contains(float px, float py, float x, float y, float width, float height) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * A direction counts as held if either its latched flag from key events or the polled key
     * state says so.
     */
    private boolean isMoveLeftPressed() {
        return moveLeftPressed
                || Gdx.input.isKeyPressed(Input.Keys.A)
                || Gdx.input.isKeyPressed(Input.Keys.LEFT);
    }

    private boolean isMoveRightPressed() {
        return moveRightPressed
                || Gdx.input.isKeyPressed(Input.Keys.D)
                || Gdx.input.isKeyPressed(Input.Keys.RIGHT);
    }

    private boolean isMoveUpPressed() {
        return moveUpPressed
                || Gdx.input.isKeyPressed(Input.Keys.W)
                || Gdx.input.isKeyPressed(Input.Keys.UP);
    }

    private boolean isMoveDownPressed() {
        return moveDownPressed
                || Gdx.input.isKeyPressed(Input.Keys.S)
                || Gdx.input.isKeyPressed(Input.Keys.DOWN);
    }

    /**
     * Maps both the letter key and the arrow key for each direction to one latch; other keys are
     * ignored.
     */
    private void updateMovementKey(int keycode, boolean pressed) {
        switch (keycode) {
            case Input.Keys.A:
            case Input.Keys.LEFT:
                moveLeftPressed = pressed;
                break;
            case Input.Keys.D:
            case Input.Keys.RIGHT:
                moveRightPressed = pressed;
                break;
            case Input.Keys.W:
            case Input.Keys.UP:
                moveUpPressed = pressed;
                break;
            case Input.Keys.S:
            case Input.Keys.DOWN:
                moveDownPressed = pressed;
                break;
            default:
                break;
        }
    }
}
