package com.evlelor.godsim.entities

import com.evlelor.godsim.building.BuildSlot

class VillageEntityAvailableBuildSlotInlinedSortedByDescendingClosure : Comparator<BuildSlot> {
    override fun compare(a: BuildSlot, b: BuildSlot): Int {
        return nullsLast<Int>().compare(b.priority(), a.priority())
    }
}
