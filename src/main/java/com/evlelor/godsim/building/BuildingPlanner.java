/*
 * Chooses the next construction project for a village and reserves a build slot for it, or returns
 * null when nothing should start. plan bails out on high resource scarcity and then gives critical
 * repairs precedence. Otherwise it takes the top priority from SettlementNeedsAnalyzer and maps it
 * to a building type as new construction, an upgrade or a repair. From that choice it derives
 * zone, work group, target building and slot, and createProject prices the job from the type's
 * base costs adjusted for repair or upgrade level. The slot is reserved only after the project
 * exists, because the reservation needs the project id.
 */
package com.evlelor.godsim.building;

import com.evlelor.godsim.config.BuildingProgressionConfig;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.entities.WorkGroupType;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.kingdom.SettlementTier;
import com.evlelor.godsim.resources.ResourceType;
import com.evlelor.godsim.technology.Technology;

import java.util.List;

public final class BuildingPlanner {
    private final SettlementNeedsAnalyzer analyzer = new SettlementNeedsAnalyzer();

    public ConstructionProject plan(VillageEntity village, Kingdom kingdom) {
        // This check runs first, so scarcity above 0.58 suppresses all planning, critical repairs
        // included.
        if (village.resourceScarcity() > 0.58f) {
            return null;
        }
        if (village.hasCriticalRepairNeed()) {
            VillageBuilding worst = village.repairTargetBuilding();
            if (worst != null) {
                // Critical repairs bypass the analyzer and target the damaged building at its
                // current level, in the slot recorded on that building.
                return createProject(worst.type(), false, true, worst.level(), worst.zoneType(),
                        WorkGroupType.REPAIR_CREW, village.buildSlotById(worst.slotId()), worst);
            }
        }

        List<InfrastructurePriority> priorities = analyzer.priorities(village, kingdom);
        // With an empty priority list the planner falls back to the CIVIC branch.
        InfrastructurePriority focus = priorities.isEmpty() ? InfrastructurePriority.CIVIC : priorities.get(0);

        BuildingType type;
        boolean upgrade = false;
        boolean repair = false;
        int targetLevel = 1;
        switch (focus) {
            case FOOD:
                // Water below three units per resident picks a well first; e.g. population 10 with
                // 25 water gives WELL, with 30 water gives FARM.
                type = village.storage().get(ResourceType.WATER) < village.getPopulation() * 3
                        ? BuildingType.WELL
                        : BuildingType.FARM;
                break;
            case HOUSING:
                type = BuildingType.RESIDENTIAL;
                break;
            case STORAGE:
                type = BuildingType.STOREHOUSE;
                break;
            case ROADS:
                type = pickRoadSupport(village, kingdom);
                upgrade = true;
                // A road focus is treated as an upgrade of the chosen support building to one
                // level above its current level.
                targetLevel = village.level(type) + 1;
                break;
            case DEFENSE:
                // Ties go to the watchtower, so the two alternate: 1 tower and 1 barracks builds a
                // tower, 2 towers and 1 barracks builds a barracks.
                type = village.count(BuildingType.WATCHTOWER) <= village.count(BuildingType.BARRACKS)
                        ? BuildingType.WATCHTOWER
                        : BuildingType.BARRACKS;
                break;
            case SCIENCE:
                type = village.count(BuildingType.SCHOOL) < 1 ? BuildingType.SCHOOL : BuildingType.LIBRARY;
                break;
            case POWER:
                type = BuildingType.POWER_PLANT;
                break;
            case REPAIR:
                type = village.repairTargetType() != null ? village.repairTargetType() : BuildingType.RESIDENTIAL;
                repair = true;
                break;
            case CIVIC:
                // Civic buildings are tried in a fixed order, each gated by settlement tier,
                // technology and how many already exist; when none qualifies, the civic focus
                // becomes an upgrade picked by pickUpgrade.
                if (village.count(BuildingType.MARKET) < 1
                        && village.settlementTier().level() >= SettlementTier.VILLAGE.level()
                        && unlocked(kingdom, Technology.URBAN_PLANNING)) {
                    type = BuildingType.MARKET;
                } else if (village.count(BuildingType.SCHOOL) < 1
                        && village.settlementTier().level() >= SettlementTier.TOWN.level()
                        && unlocked(kingdom, Technology.EDUCATION)) {
                    type = BuildingType.SCHOOL;
                } else if (village.count(BuildingType.LIBRARY) < Math.max(0, village.count(BuildingType.SCHOOL) / 2)
                        && village.settlementTier().level() >= SettlementTier.CITY.level()
                        && unlocked(kingdom, Technology.EDUCATION)) {
                    type = BuildingType.LIBRARY;
                } else if (village.count(BuildingType.HOSPITAL) < 1
                        && unlocked(kingdom, Technology.MEDICINE)
                        && village.settlementTier().level() >= SettlementTier.CITY.level()) {
                    type = BuildingType.HOSPITAL;
                } else if (village.count(BuildingType.AIRFIELD) < 1
                        && unlocked(kingdom, Technology.AVIATION)
                        && village.settlementTier().level() >= SettlementTier.METROPOLIS.level()) {
                    type = BuildingType.AIRFIELD;
                } else {
                    type = pickUpgrade(village, kingdom);
                    upgrade = true;
                    targetLevel = village.level(type) + 1;
                }
                break;
            default:
                type = pickUpgrade(village, kingdom);
                upgrade = true;
                targetLevel = village.level(type) + 1;
                break;
        }

        if (!upgrade && !repair) {
            // New buildings target level 1, or the level village.level reports for the type if
            // that is higher.
            targetLevel = Math.max(1, village.level(type));
        }
        ZoneType zone = analyzer.zoneFor(type);
        WorkGroupType group = repair
                ? WorkGroupType.REPAIR_CREW
                : upgrade
                ? WorkGroupType.BUILD_CREW
                : preferredWorkGroup(type);
        VillageBuilding targetBuilding = repair
                ? village.repairTargetBuilding()
                : upgrade
                ? village.upgradeTargetBuilding(type)
                : null;
        // Repairs and upgrades reuse the target building's slot. An upgrade with no target
        // building falls back to a free slot like new construction, and a repair with no target
        // gets no slot.
        BuildSlot slot = repair
                ? targetBuilding != null ? village.buildSlotById(targetBuilding.slotId()) : null
                : upgrade
                ? targetBuilding != null ? village.buildSlotById(targetBuilding.slotId()) : village.availableBuildSlot(type)
                : village.availableBuildSlot(type);
        // Only new construction requires a slot; repairs and upgrades go ahead with a null slot,
        // giving the project a null slot id.
        if (!(repair || upgrade) && slot == null) {
            return null;
        }

        ConstructionProject project = createProject(type, upgrade, repair, targetLevel, zone, group, slot, targetBuilding);
        // Reserving sets the slot to RESERVED, so validForProject is false for it until the
        // reservation is cleared or a building is assigned.
        if (slot != null) {
            slot.reserveProject(project.id());
        }
        return project;
    }

    /**
     * Candidates are checked in order: residential below level 50 once modern housing is known;
     * farms below min(28, residential level); workshops below min(32, residential level) with
     * engineering; existing power plants below 16 with electricity. Otherwise residential is
     * chosen. E.g. residential 10 and farm 7 without modern housing gives FARM.
     */
    private BuildingType pickUpgrade(VillageEntity village, Kingdom kingdom) {
        if (unlocked(kingdom, Technology.MODERN_HOUSING) && village.level(BuildingType.RESIDENTIAL) < 50) {
            return BuildingType.RESIDENTIAL;
        }
        if (village.level(BuildingType.FARM) < Math.min(28, village.level(BuildingType.RESIDENTIAL))) {
            return BuildingType.FARM;
        }
        if (unlocked(kingdom, Technology.ENGINEERING) && village.level(BuildingType.WORKSHOP) < Math.min(32, village.level(BuildingType.RESIDENTIAL))) {
            return BuildingType.WORKSHOP;
        }
        if (unlocked(kingdom, Technology.ELECTRICITY)
                && village.level(BuildingType.POWER_PLANT) < 16
                && village.count(BuildingType.POWER_PLANT) > 0) {
            return BuildingType.POWER_PLANT;
        }
        return BuildingType.RESIDENTIAL;
    }

    private BuildingType pickRoadSupport(VillageEntity village, Kingdom kingdom) {
        // Residential may run up to six levels above farms, capped at 50; e.g. farm level 4 keeps
        // picking residential until it reaches 10.
        if (village.level(BuildingType.RESIDENTIAL) < Math.min(50, village.level(BuildingType.FARM) + 6)) {
            return BuildingType.RESIDENTIAL;
        }
        if (unlocked(kingdom, Technology.ENGINEERING) && village.level(BuildingType.WORKSHOP) < Math.min(32, village.level(BuildingType.RESIDENTIAL))) {
            return BuildingType.WORKSHOP;
        }
        return BuildingType.WELL;
    }

    private ConstructionProject createProject(BuildingType type,
                                              boolean upgrade,
                                              boolean repair,
                                              int targetLevel,
                                              ZoneType zone,
                                              WorkGroupType group,
                                              BuildSlot slot,
                                              VillageBuilding targetBuilding) {
        int wood = type.baseWood();
        int stone = type.baseStone();
        float labor = type.baseLabor();
        if (repair) {
            // Repairs cost a third of base wood and stone, using integer division with floors of 2
            // and 1, and 45% of base labor but at least 6. E.g. base wood 12 gives 4 and base wood
            // 5 gives 2.
            wood = Math.max(2, wood / 3);
            stone = Math.max(1, stone / 3);
            labor = Math.max(6f, labor * 0.45f);
        } else if (upgrade) {
            // Upgrades add the config's extra cost for the target level on top of the base cost.
            wood += BuildingProgressionConfig.upgradeCostWood(targetLevel);
            stone += BuildingProgressionConfig.upgradeCostStone(targetLevel);
            labor += BuildingProgressionConfig.upgradeLabor(targetLevel);
        }
        return new ConstructionProject(
                type,
                upgrade,
                repair,
                targetLevel,
                zone,
                group,
                slot != null ? slot.id() : null,
                targetBuilding != null ? targetBuilding.id() : null,
                wood,
                stone,
                labor
        );
    }

    /**
     * Only new construction uses this mapping; repairs always get REPAIR_CREW and upgrades
     * BUILD_CREW.
     */
    private WorkGroupType preferredWorkGroup(BuildingType type) {
        switch (type) {
            case STOREHOUSE:
                return WorkGroupType.DELIVERY_CREW;
            case FARM:
            case WELL:
                return WorkGroupType.FARM_TEAM;
            case WATCHTOWER:
            case BARRACKS:
                return WorkGroupType.DEFENSE_BAND;
            default:
                return WorkGroupType.BUILD_CREW;
        }
    }

    private boolean unlocked(Kingdom kingdom, Technology technology) {
        // A null kingdom counts as having no technology, so every tech-gated choice is skipped.
        return kingdom != null && kingdom.hasTechnology(technology);
    }
}
