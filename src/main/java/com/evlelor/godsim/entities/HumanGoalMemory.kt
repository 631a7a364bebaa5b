/*
 * Keeps a decision active for a countdown of ticks; tickDown returns a copy floored at zero.
 */
package com.evlelor.godsim.entities

data class HumanGoalMemory(
    val decision: HumanAiDecision,
    val remainingTicks: Int
) {
    fun tickDown(): HumanGoalMemory = copy(remainingTicks = (remainingTicks - 1).coerceAtLeast(0))
    fun active(): Boolean = remainingTicks > 0
}
