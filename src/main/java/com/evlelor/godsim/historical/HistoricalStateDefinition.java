/*
 * Immutable parsed state; key is the single character that marks this state's cells in the
 * scenario's territory rows.
 */
package com.evlelor.godsim.historical;

import com.badlogic.gdx.graphics.Color;

public record HistoricalStateDefinition(
        String id,
        String name,
        char key,
        Color color,
        String cultureId,
        String religionId,
        String leaderTitle,
        HistoricalNameSet nameSet
) {
}
