package com.evlelor.godsim.entities

import com.evlelor.godsim.building.VillageBuilding

internal object VillageEntityBuildingRosterClosure2 : (VillageBuilding) -> Comparable<*>? {
    override fun invoke(it: VillageBuilding): Comparable<*> = it.tileY()
}
