package com.evlelor.godsim.entities

class VillageEntityWorkGroupSummaryInlinedSortedByDescendingClosure : Comparator<WorkGroup> {
    override fun compare(a: WorkGroup, b: WorkGroup): Int {
        return nullsLast<Int>().compare(b.priority, a.priority)
    }
}
