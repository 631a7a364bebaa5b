/*
 * Each update rolls village output up into kingdom research, infrastructure and electricity, and
 * adds that research to the kingdom's stored science. It then unlocks each technology whose
 * threshold is met and syncs kingdom progress back to every living village. Kingdoms finish before
 * villages sync, so villages see the values from the same update.
 */
package com.evlelor.godsim.technology;

import com.badlogic.gdx.utils.Array;
import com.evlelor.godsim.config.ScienceBalanceConfig;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.KingdomManager;
import com.evlelor.godsim.simulation.SimulationContext;

public final class ScienceSystem {
    public void update(SimulationContext context, KingdomManager kingdomManager, Array<VillageEntity> villages) {
        for (Kingdom kingdom : kingdomManager.kingdoms()) {
            float researchRate = 0f;
            float infrastructure = 0f;
            float electricity = 0f;
            int count = 0;
            for (VillageEntity village : villages) {
                // Dead villages and villages of other kingdoms are left out of both the sums and
                // the count.
                if (!village.alive() || !kingdom.id().equals(village.kingdomId())) {
                    continue;
                }
                researchRate += village.researchOutputValue();
                infrastructure += village.infrastructureScoreValue();
                electricity += village.electricityCoverageValue();
                count++;
            }

            // Only the research sum is scaled by stability and prosperity; the averages are not.
            researchRate *= ScienceBalanceConfig.stabilityMultiplier(kingdom.stability())
                    * ScienceBalanceConfig.prosperityMultiplier(kingdom.prosperity());

            kingdom.setResearchRate(researchRate);
            kingdom.addScience(researchRate);
            // A kingdom with no living villages gets 0 for both averages instead of dividing by
            // zero.
            kingdom.setInfrastructureScore(count == 0 ? 0f : infrastructure / count);
            kingdom.setElectricityCoverage(count == 0 ? 0f : electricity / count);
            unlockTechnologies(kingdom, context);
        }

        for (VillageEntity village : villages) {
            if (!village.alive()) {
                continue;
            }
            Kingdom kingdom = kingdomManager.getById(village.kingdomId());
            village.syncKingdomProgress(kingdom);
        }
    }

    private void unlockTechnologies(Kingdom kingdom, SimulationContext context) {
        for (Technology technology : Technology.values()) {
            // Science is not spent, so one call can unlock several technologies. At 150 science,
            // AGRICULTURE, MASONRY and STORAGE all pass their thresholds of 45, 95 and 140, and
            // each logs one message.
            if (kingdom.hasTechnology(technology) || kingdom.science() < technology.scienceThreshold()) {
                continue;
            }

            kingdom.unlockTechnology(technology);
            context.messageLog().add("Forschung: " + kingdom.name() + " entdeckt " + technology.displayName(), 240);
        }
    }
}
