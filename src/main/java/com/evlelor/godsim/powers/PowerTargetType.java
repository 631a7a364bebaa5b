/*
 * Kinds of target a power declares through targetType.
 */
package com.evlelor.godsim.powers;

public enum PowerTargetType {
    TILE,
    ENTITY,
    AREA
}
