package com.evlelor.godsim.entities

import com.evlelor.godsim.building.InfrastructurePriority

internal object VillageEntityPrioritySummaryClosure : (InfrastructurePriority) -> CharSequence {
    override fun invoke(it: InfrastructurePriority): CharSequence = it.label()
}
