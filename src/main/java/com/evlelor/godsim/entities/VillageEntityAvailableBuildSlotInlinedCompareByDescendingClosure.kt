package com.evlelor.godsim.entities

import com.evlelor.godsim.building.BuildSlot

class VillageEntityAvailableBuildSlotInlinedCompareByDescendingClosure : Comparator<BuildSlot> {
    override fun compare(a: BuildSlot, b: BuildSlot): Int {
        return nullsLast<Boolean>().compare(b.roadAligned(), a.roadAligned())
    }
}
