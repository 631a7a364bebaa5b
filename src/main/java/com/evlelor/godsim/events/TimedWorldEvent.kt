/*
 * Base class for area events that last a fixed number of ticks. Subclasses supply the per-tick
 * effect in applyTick. onTick runs that effect before counting down, so an event built with
 * duration N applies it N times before finished() reports true.
 */
package com.evlelor.godsim.events

import com.evlelor.godsim.simulation.SimulationContext

abstract class TimedWorldEvent(
    private val worldEventId: String,
    private val worldEventName: String,
    protected val centerX: Int,
    protected val centerY: Int,
    protected val radius: Int,
    durationTicks: Int
) : WorldEvent {

    private var remainingTicks: Int = durationTicks

    override fun id(): String = worldEventId
    override fun displayName(): String = worldEventName

    override fun onStart(context: SimulationContext) {
        // Override when startup behavior is required.
    }

    override fun onTick(context: SimulationContext) {
        applyTick(context)
        remainingTicks--
    }

    override fun onEnd(context: SimulationContext) {
        // Override when cleanup behavior is required.
    }

    /**
     * A duration of zero or less counts as finished from the start.
     */
    override fun finished(): Boolean = remainingTicks <= 0

    protected abstract fun applyTick(context: SimulationContext)

    protected fun remainingTicks(): Int = remainingTicks
}
