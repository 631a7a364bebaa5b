package com.evlelor.godsim.entities

import com.evlelor.godsim.building.VillageBuilding

class VillageEntityBuildingsNeedingRepairInlinedSortedByClosure : Comparator<VillageBuilding> {
    override fun compare(a: VillageBuilding, b: VillageBuilding): Int {
        return nullsLast<Float>().compare(a.condition(), b.condition())
    }
}
