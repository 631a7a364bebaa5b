/*
 * Actions an InspectorClickTarget can trigger when it is clicked.
 */
package com.evlelor.godsim.rendering;

public enum InspectorLinkActionType {
    FOCUS_BUILDING,
    OPEN_VILLAGE,
    SELECT_HUMAN
}
