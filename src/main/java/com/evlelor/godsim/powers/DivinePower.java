/*
 * Contract for a castable power: its display data, mana cost, cooldown, range, hotkey, target kind
 * and alignment, plus apply, which acts around a center tile.
 */
package com.evlelor.godsim.powers;

public interface DivinePower {
    String id();

    String displayName();

    String description();

    String iconId();

    float manaCost();

    int cooldownTicks();

    int range();

    int hotkey();

    PowerTargetType targetType();

    PowerAlignment alignment();

    void apply(PowerContext context, int centerX, int centerY);
}
