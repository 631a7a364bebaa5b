package com.evlelor.godsim.entities

import com.evlelor.godsim.building.VillageZone

internal object VillageEntityZoneSummaryClosure2 : (VillageZone) -> CharSequence {
    override fun invoke(it: VillageZone): CharSequence = it.summary()
}
