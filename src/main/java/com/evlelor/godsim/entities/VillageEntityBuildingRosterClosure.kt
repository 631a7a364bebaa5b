package com.evlelor.godsim.entities

import com.evlelor.godsim.building.VillageBuilding

internal object VillageEntityBuildingRosterClosure : (VillageBuilding) -> Comparable<*>? {
    override fun invoke(it: VillageBuilding): Comparable<*> = it.type().ordinal
}
