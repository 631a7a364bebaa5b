/*
 * Base type for every simulated object, holding a fixed id and kind plus a mutable name, float
 * world position, alive flag and tick age. Callers drive it through update, which counts the tick
 * and then hands control to the subclass's tick. The sprite size and offset methods define a
 * rectangle in tile units. Selection and occupancy tests are built on that rectangle, and
 * subclasses can override them to reshape it.
 */
package com.evlelor.godsim.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.evlelor.godsim.simulation.SimulationContext;

public abstract class BaseEntity {
    private final String id;
    private final EntityKind kind;
    private String name;
    protected float x;
    protected float y;
    protected boolean alive;
    /**
     * Counts calls to update; it starts at 0 and is shown as "Alter" in the selection info.
     */
    protected int ageTicks;

    protected BaseEntity(String id, EntityKind kind, String name, float x, float y) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.x = x;
        this.y = y;
        this.alive = true;
        this.ageTicks = 0;
    }

    public final String id() { return id; }
    public final EntityKind kind() { return kind; }

    public String name() { return name; }
    public void setName(String name) { this.name = name; }

    public float x() { return x; }
    public float y() { return y; }
    /**
     * Floors rather than truncates, so x = -0.3 maps to tile -1, not 0.
     */
    public int tileX() { return MathUtils.floor(x); }
    public int tileY() { return MathUtils.floor(y); }

    public void setPosition(float x, float y) { this.x = x; this.y = y; }

    public boolean alive() { return alive; }
    public void kill() { this.alive = false; }

    public int ageTicks() { return ageTicks; }

    /**
     * Final so a subclass can't skip the age increment; the age is already raised when tick runs.
     */
    public final void update(SimulationContext context) {
        ageTicks++;
        tick(context);
    }

    protected abstract void tick(SimulationContext context);

    public abstract Color renderColor();

    public Color textureTint() {
        return Color.WHITE;
    }

    public float renderRadius() {
        return 0.28f;
    }

    public float spriteWidthTiles() {
        return 1f;
    }

    public float spriteHeightTiles() {
        return 1f;
    }

    public float spriteOffsetXTiles() {
        return 0f;
    }

    public float spriteOffsetYTiles() {
        return 0f;
    }

    public float selectionPaddingTiles() {
        return 0.04f;
    }

    /**
     * A tile counts as occupied only if its center lies inside the sprite rectangle. With the
     * default 1×1 sprite at x = 3.2, y = 4.0, the rectangle spans 3.2–4.2 by 4.0–5.0, so it
     * occupies tile (3,4) through the center (3.5, 4.5) but not tile (4,4).
     */
    public boolean occupiesTile(int tileX, int tileY) {
        float tileCenterX = tileX + 0.5f;
        float tileCenterY = tileY + 0.5f;
        return containsPoint(tileCenterX, tileCenterY);
    }

    /**
     * Bounds are inclusive, so a point on the shared edge of two touching sprites hits both.
     */
    public boolean containsPoint(float worldX, float worldY) {
        float left = x + spriteOffsetXTiles();
        float bottom = y + spriteOffsetYTiles();
        float right = left + spriteWidthTiles();
        float top = bottom + spriteHeightTiles();
        return worldX >= left
            && worldX <= right
            && worldY >= bottom
            && worldY <= top;
    }

    /**
     * The switch covers all four kinds with no default, so adding a kind needs a case here. Higher
     * values win in EntitySelectionSystem.
     */
    public int selectionPriority() {
        return switch (kind) {
            case HUMAN -> 5;
            case ANIMAL -> 4;
            case VILLAGE -> 3;
            case TREE -> 2;
        };
    }

    public String textureId() {
        return kind.name().toLowerCase();
    }

    public String textureState() {
        return null;
    }

    /**
     * Returns a new object on each call; subclasses can append further lines to it.
     */
    public SelectionInfo selectionInfo() {
        return new SelectionInfo(name)
            .addLine("Typ", kind.name())
            .addLine("Alter", Integer.toString(ageTicks));
    }
}
