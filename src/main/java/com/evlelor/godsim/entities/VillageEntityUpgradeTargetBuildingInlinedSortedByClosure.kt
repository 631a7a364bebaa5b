package com.evlelor.godsim.entities

import com.evlelor.godsim.building.VillageBuilding

class VillageEntityUpgradeTargetBuildingInlinedSortedByClosure : Comparator<VillageBuilding> {
    override fun compare(a: VillageBuilding, b: VillageBuilding): Int {
        return nullsLast<Int>().compare(a.level(), b.level())
    }
}
