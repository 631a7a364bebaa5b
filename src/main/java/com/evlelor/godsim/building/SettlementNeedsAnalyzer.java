/*
 * Turns a village's current stats into an ordered list of infrastructure priorities, and maps
 * building types to zones. Each check adds at most one entry, in fixed order from food to power.
 * CIVIC is always appended last, so the list is never empty.
 */
package com.evlelor.godsim.building;

import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.SettlementTier;
import com.evlelor.godsim.resources.ResourceType;
import com.evlelor.godsim.technology.Technology;
import com.evlelor.godsim.technology.TechnologyEra;

import java.util.ArrayList;
import java.util.List;

public final class SettlementNeedsAnalyzer {

    public List<InfrastructurePriority> priorities(VillageEntity village, Kingdom kingdom) {
        List<InfrastructurePriority> priorities = new ArrayList<>();
        // Food is needed if stock is below 4 per head or farms fall below half the houses, with at
        // least one farm. With 10 people and 6 houses, that means under 40 food or under 3 farms.
        if (village.storage().get(ResourceType.FOOD) < village.getPopulation() * 4 || village.farmsCount() < Math.max(1, village.housesCount() / 2)) {
            priorities.add(InfrastructurePriority.FOOD);
        }
        // Asks for housing while fewer than 3 spare places remain over the population.
        if (village.householdCapacityValue() < village.getPopulation() + 3) {
            priorities.add(InfrastructurePriority.HOUSING);
        }
        if (village.hasCriticalRepairNeed()) {
            priorities.add(InfrastructurePriority.REPAIR);
        }
        // Storage is wanted only when wood plus stone exceeds 6 per head and there is less than
        // one storehouse per 5 houses, with a minimum of one.
        if (village.storage().get(ResourceType.WOOD) + village.storage().get(ResourceType.STONE) > village.getPopulation() * 6
                && village.count(BuildingType.STOREHOUSE) < Math.max(1, village.housesCount() / 5)) {
            priorities.add(InfrastructurePriority.STORAGE);
        }
        // The road threshold rises with tier; at tier level 2 the score must reach 34.
        if (village.infrastructureScoreValue() < 20f + village.settlementTier().level() * 7f) {
            priorities.add(InfrastructurePriority.ROADS);
        }
        if (village.aggressionValue() > 40f || village.fearValue() > 42f) {
            priorities.add(InfrastructurePriority.DEFENSE);
        }
        // && binds tighter than ||, so the era test alone is enough, even when kingdom is null.
        boolean educationReady = kingdom != null && kingdom.hasTechnology(Technology.EDUCATION) || village.technologyEraValue().ordinal() >= TechnologyEra.CRAFT.ordinal();
        boolean powerReady = kingdom != null && kingdom.hasTechnology(Technology.ELECTRICITY) || village.technologyEraValue().ordinal() >= TechnologyEra.ELECTRICAL.ordinal();
        if (educationReady && village.settlementTier().level() >= SettlementTier.TOWN.level()) {
            priorities.add(InfrastructurePriority.SCIENCE);
        }
        if (powerReady && village.settlementTier().level() >= SettlementTier.CITY.level()) {
            priorities.add(InfrastructurePriority.POWER);
        }
        priorities.add(InfrastructurePriority.CIVIC);
        return priorities;
    }

    /**
     * A switch expression over the enum with no default must cover every BuildingType constant, so
     * a new constant fails to compile until it gets a zone here.
     */
    public ZoneType zoneFor(BuildingType type) {
        return switch (type) {
            case RESIDENTIAL -> ZoneType.RESIDENTIAL;
            case FARM, WELL -> ZoneType.FOOD;
            case STOREHOUSE, MARKET -> ZoneType.STORAGE;
            case WORKSHOP, POWER_PLANT, AIRFIELD -> ZoneType.INDUSTRY;
            case WATCHTOWER, BARRACKS -> ZoneType.DEFENSE;
            case TEMPLE, SCHOOL, LIBRARY, HOSPITAL -> ZoneType.CIVIC;
        };
    }
}
