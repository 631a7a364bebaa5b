package com.evlelor.godsim.entities

import com.evlelor.godsim.building.VillageZone

class VillageEntityZoneSummaryInlinedSortedByDescendingClosure : Comparator<VillageZone> {
    override fun compare(a: VillageZone, b: VillageZone): Int {
        return nullsLast<Int>().compare(b.weight(), a.weight())
    }
}
