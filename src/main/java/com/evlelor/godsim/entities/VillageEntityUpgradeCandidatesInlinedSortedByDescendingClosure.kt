package com.evlelor.godsim.entities

import com.evlelor.godsim.building.VillageBuilding

class VillageEntityUpgradeCandidatesInlinedSortedByDescendingClosure : Comparator<VillageBuilding> {
    override fun compare(a: VillageBuilding, b: VillageBuilding): Int {
        return nullsLast<Int>().compare(b.level(), a.level())
    }
}
