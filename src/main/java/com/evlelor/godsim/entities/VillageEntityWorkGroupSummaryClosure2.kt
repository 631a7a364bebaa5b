package com.evlelor.godsim.entities

internal object VillageEntityWorkGroupSummaryClosure2 : (WorkGroup) -> CharSequence {
    override fun invoke(it: WorkGroup): CharSequence = it.summary()
}
