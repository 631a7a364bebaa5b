/*
 * A clickable rectangle in the inspector that carries an action type and a target id, so a click
 * position can be hit-tested and mapped to the action it triggers.
 */
package com.evlelor.godsim.rendering;

public final class InspectorClickTarget {
    private final InspectorLinkActionType actionType;
    private final String targetId;
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public InspectorClickTarget(InspectorLinkActionType actionType,
                                String targetId,
                                float x,
                                float y,
                                float width,
                                float height) {
        this.actionType = actionType;
        this.targetId = targetId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public InspectorLinkActionType actionType() {
        return actionType;
    }

    public String targetId() {
        return targetId;
    }

    /**
     * Edges are inclusive, so a point exactly on the border counts as inside; with a negative
     * width or height no point matches.
     */
    public boolean contains(float px, float py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
