package com.evlelor.godsim.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.evlelor.godsim.rendering.SettingsMenuOption;
import com.evlelor.godsim.rendering.UiLayout;
import com.evlelor.godsim.world.World;

public final class InputService implements InputProcessor {
    public interface InputActions {
        void onCastAt(int tileX, int tileY);

        void onSelectAt(float worldX, float worldY, int tileX, int tileY);

        void onSelectPower(int powerIndex);

        void onHoverAt(int tileX, int tileY, boolean inBounds);

        void onCancelSelection();

        void onTogglePause();

        void onAdjustSimulationSpeed(int direction);

        void onToggleHelpOverlay();

        void onToggleBorderOverlay();

        void onToggleDecorations();

        void onToggleWeatherEffects();

        void onTogglePowerPreview();

        void onToggleKingdomLabels();

        void onTogglePowerTooltips();

        void onToggleWorldLaw(int lawIndex);

        void onCycleTextureSize(int direction);

        void onFocusSelection();

        void onToggleFollowSelection();

        void onToggleSettingsMenu();

        void onAdjustSetting(SettingsMenuOption option, int direction);
    }

    private final OrthographicCamera worldCamera;
    private final World world;
    private final InputActions actions;
    private final Vector3 tmp = new Vector3();

    private int screenWidth;
    private int screenHeight;
    private int powerCount;
    private int selectedPowerIndex;
    private boolean settingsMenuOpen;
    private float uiScale;
    private float mouseWorldX;
    private float mouseWorldY;
    private boolean mouseInBounds;
    private boolean mouseOverUi;

    private boolean dragging;
    private int dragLastX;
    private int dragLastY;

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
        this.uiScale = 1.0f;

        this.cameraMoveSpeed = cameraMoveSpeed;
        this.cameraMinZoom = cameraMinZoom;
        this.cameraMaxZoom = cameraMaxZoom;
        this.cameraZoomStep = cameraZoomStep;

        this.targetX = worldCamera.position.x;
        this.targetY = worldCamera.position.y;
        this.targetZoom = worldCamera.zoom;
        clampTargets();
    }

    public void resize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        clampTargets();
    }

    public void setPowerCount(int powerCount) {
        this.powerCount = powerCount;
        this.selectedPowerIndex = Math.max(0, Math.min(selectedPowerIndex, Math.max(0, powerCount - 1)));
    }

    public void setSelectedPowerIndex(int selectedPowerIndex) {
        this.selectedPowerIndex = Math.max(0, Math.min(selectedPowerIndex, Math.max(0, powerCount - 1)));
    }

    public void setSettingsMenuOpen(boolean settingsMenuOpen) {
        this.settingsMenuOpen = settingsMenuOpen;
    }

    public void setUiScale(float uiScale) {
        this.uiScale = Math.max(0.75f, uiScale);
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
        float speed = cameraMoveSpeed * delta * targetZoom;

        if (Gdx.input.isKeyPressed(Input.Keys.A) || Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            targetX -= speed;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.D) || Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            targetX += speed;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.W) || Gdx.input.isKeyPressed(Input.Keys.UP)) {
            targetY += speed;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.S) || Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            targetY -= speed;
        }

        clampTargets();

        float panLerp = MathUtils.clamp(delta * 9.5f, 0f, 1f);
        float zoomLerp = MathUtils.clamp(delta * 11f, 0f, 1f);

        worldCamera.position.x = MathUtils.lerp(worldCamera.position.x, targetX, panLerp);
        worldCamera.position.y = MathUtils.lerp(worldCamera.position.y, targetY, panLerp);
        worldCamera.zoom = MathUtils.lerp(worldCamera.zoom, targetZoom, zoomLerp);
        clampCameraToBounds();

        int mx = Gdx.input.getX();
        int my = Gdx.input.getY();
        mouseOverUi = isUiHit(mx, my);
        tmp.set(mx, my, 0f);
        worldCamera.unproject(tmp);
        updateMouseWorldState(tmp.x, tmp.y);

        int tileX = MathUtils.floor(mouseWorldX);
        int tileY = MathUtils.floor(mouseWorldY);
        actions.onHoverAt(tileX, tileY, mouseInBounds);
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode >= Input.Keys.NUM_1 && keycode <= Input.Keys.NUM_9) {
            int powerIndex = keycode - Input.Keys.NUM_1;
            actions.onSelectPower(powerIndex);
            return true;
        }

        if (keycode == Input.Keys.NUM_0) {
            actions.onSelectPower(9);
            return true;
        }

        if (keycode == Input.Keys.Q) {
            actions.onSelectPower(Math.max(0, selectedPowerIndex - 1));
            return true;
        }

        if (keycode == Input.Keys.E) {
            actions.onSelectPower(Math.min(Math.max(0, powerCount - 1), selectedPowerIndex + 1));
            return true;
        }

        if (keycode == Input.Keys.ESCAPE) {
            if (settingsMenuOpen) {
                actions.onToggleSettingsMenu();
                return true;
            }
            actions.onCancelSelection();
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

        if (keycode == Input.Keys.X) {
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

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (button == Input.Buttons.MIDDLE) {
            dragging = true;
            dragLastX = screenX;
            dragLastY = screenY;
            return true;
        }

        if (button == Input.Buttons.LEFT) {
            int controlAction = UiLayout.topControlActionAt(screenX, screenY, screenWidth, screenHeight);
            if (controlAction == 0) {
                actions.onTogglePause();
                return true;
            }
            if (controlAction == 1) {
                actions.onAdjustSimulationSpeed(-1);
                return true;
            }
            if (controlAction == 2) {
                actions.onAdjustSimulationSpeed(1);
                return true;
            }
            if (controlAction == 3) {
                actions.onToggleSettingsMenu();
                return true;
            }

            if (settingsMenuOpen) {
                if (UiLayout.settingsCloseHit(screenX, screenY, screenWidth, screenHeight, uiScale)) {
                    actions.onToggleSettingsMenu();
                    return true;
                }
                SettingsMenuOption option = UiLayout.settingsOptionAt(screenX, screenY, screenWidth, screenHeight, uiScale);
                if (option != null) {
                    actions.onAdjustSetting(option, UiLayout.settingsDirectionAt(screenX, screenY, screenWidth, screenHeight, uiScale));
                    return true;
                }
                if (!UiLayout.settingsInsidePanel(screenX, screenY, screenWidth, screenHeight, uiScale)) {
                    actions.onToggleSettingsMenu();
                    return true;
                }
                return true;
            }

            int powerIndex = UiLayout.powerIndexAt(screenX, screenY, screenHeight, screenWidth, powerCount, selectedPowerIndex);
            if (powerIndex >= 0) {
                actions.onSelectPower(powerIndex);
                return true;
            }
        }

        if (isUiHit(screenX, screenY)) {
            return true;
        }

        tmp.set(screenX, screenY, 0f);
        worldCamera.unproject(tmp);
        updateMouseWorldState(tmp.x, tmp.y);
        int tileX = MathUtils.floor(mouseWorldX);
        int tileY = MathUtils.floor(mouseWorldY);
        boolean inBounds = mouseInBounds;

        if (button == Input.Buttons.LEFT) {
            if ((Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT)) && inBounds) {
                actions.onSelectAt(mouseWorldX, mouseWorldY, tileX, tileY);
                return true;
            }
            if (!inBounds) {
                return false;
            }
            actions.onCastAt(tileX, tileY);
            return true;
        }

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

        int dx = screenX - dragLastX;
        int dy = screenY - dragLastY;
        dragLastX = screenX;
        dragLastY = screenY;

        float worldDx = dx * (worldCamera.viewportWidth * targetZoom / Math.max(1f, screenWidth));
        float worldDy = dy * (worldCamera.viewportHeight * targetZoom / Math.max(1f, screenHeight));

        targetX -= worldDx;
        targetY += worldDy;
        clampTargets();
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        mouseOverUi = isUiHit(screenX, screenY);
        tmp.set(screenX, screenY, 0f);
        worldCamera.unproject(tmp);
        updateMouseWorldState(tmp.x, tmp.y);

        int tileX = MathUtils.floor(mouseWorldX);
        int tileY = MathUtils.floor(mouseWorldY);
        actions.onHoverAt(tileX, tileY, mouseInBounds);
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        targetZoom = MathUtils.clamp(targetZoom + amountY * cameraZoomStep, cameraMinZoom, cameraMaxZoom);
        clampTargets();
        return true;
    }

    public void focusOn(float worldX, float worldY) {
        this.targetX = worldX;
        this.targetY = worldY;
        clampTargets();
        worldCamera.position.set(targetX, targetY, 0f);
        clampCameraToBounds();
    }

    private void clampTargets() {
        targetZoom = MathUtils.clamp(targetZoom, cameraMinZoom, cameraMaxZoom);
        targetX = clampAxis(targetX, world.width(), worldCamera.viewportWidth, targetZoom);
        targetY = clampAxis(targetY, world.height(), worldCamera.viewportHeight, targetZoom);
    }

    private void clampCameraToBounds() {
        worldCamera.zoom = MathUtils.clamp(worldCamera.zoom, cameraMinZoom, cameraMaxZoom);
        worldCamera.position.x = clampAxis(worldCamera.position.x, world.width(), worldCamera.viewportWidth, worldCamera.zoom);
        worldCamera.position.y = clampAxis(worldCamera.position.y, world.height(), worldCamera.viewportHeight, worldCamera.zoom);
    }

    private float clampAxis(float value, int worldSize, float viewportSize, float zoom) {
        float half = viewportSize * zoom * 0.5f;
        float min = half;
        float max = worldSize - half;
        if (min > max) {
            return worldSize * 0.5f;
        }
        return MathUtils.clamp(value, min, max);
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    private boolean isUiHit(int screenX, int screenY) {
        float yBottomOrigin = screenHeight - screenY;
        if (settingsMenuOpen) {
            return true;
        }
        if (yBottomOrigin >= screenHeight - 86f) {
            return true;
        }
        if (screenX >= screenWidth - 356f) {
            return true;
        }
        return false;
    }

    private void updateMouseWorldState(float worldX, float worldY) {
        this.mouseWorldX = worldX;
        this.mouseWorldY = worldY;
        int tileX = MathUtils.floor(worldX);
        int tileY = MathUtils.floor(worldY);
        this.mouseInBounds = world.inBounds(tileX, tileY);
    }
}
