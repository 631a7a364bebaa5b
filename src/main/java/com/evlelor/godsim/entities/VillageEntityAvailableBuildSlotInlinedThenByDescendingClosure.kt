package com.evlelor.godsim.entities

import com.evlelor.godsim.building.BuildSlot

class VillageEntityAvailableBuildSlotInlinedThenByDescendingClosure(private val previous: Comparator<BuildSlot>) : Comparator<BuildSlot> {
    override fun compare(a: BuildSlot, b: BuildSlot): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) previousCompare else nullsLast<Int>().compare(b.priority(), a.priority())
    }
}
