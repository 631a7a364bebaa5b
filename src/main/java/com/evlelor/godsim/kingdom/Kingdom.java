/*
 * Holds the mutable state of one kingdom: fixed identity (id, name, culture, a copied color,
 * banner), swappable culture and leader profiles, counters, and percentage scores that their
 * setters clamp. Science and unlocked technologies both feed the technology era, which can only
 * move forward: setScience recomputes it from era thresholds, and unlockTechnology lifts it to the
 * technology's own era. All fields are private and written through these methods, so each stored
 * value has passed its clamp or null check.
 */
package com.evlelor.godsim.kingdom;

import com.badlogic.gdx.graphics.Color;
import com.evlelor.godsim.technology.Technology;
import com.evlelor.godsim.technology.TechnologyEra;

import java.util.EnumSet;
import java.util.stream.Collectors;

public final class Kingdom {
    private final String id;
    private final String name;
    private final String culture;
    private final Color color;
    private final String bannerSymbol;
    private CultureProfile cultureProfile;
    private LeaderProfile leaderProfile;
    private String capitalVillageId;

    private int territoryTiles;
    private int population;
    private int militaryStrength;
    private int settlementCount;
    private int allianceCount;
    private int warCount;

    private float prosperity;
    private float faithStability;
    private float warWeariness;
    private float stability;
    private float loyalty;
    private float rebellionRisk;
    private float science;
    private float researchRate;
    private float infrastructureScore;
    private float electricityCoverage;
    private TechnologyEra technologyEra;
    private final EnumSet<Technology> unlockedTechnologies;
    private String dominantReligion;

    /**
     * Starts every kingdom with neutral 0.5 culture weights, a generated leader, zeroed counters
     * and fixed starting percentages such as 45 prosperity and 58 stability.
     */
    public Kingdom(String id, String name, String culture, Color color, String bannerSymbol) {
        this.id = id;
        this.name = name;
        this.culture = culture;
        // Copies the color, so later changes to the caller's Color object don't alter this
        // kingdom's color.
        this.color = new Color(color);
        this.bannerSymbol = bannerSymbol;
        this.cultureProfile = new CultureProfile(culture, 0.5f, 0.5f, 0.5f, 0.5f);
        // The leader name is the kingdom name with " I." appended, so a kingdom named Aldor starts
        // with "Aldor I.".
        this.leaderProfile = new LeaderProfile(name + " I.", "Herrscher", "Pragmatisch", 62f);
        // There is no capital until setCapitalVillageId is called, so callers must handle null.
        this.capitalVillageId = null;
        this.territoryTiles = 0;
        this.population = 0;
        this.militaryStrength = 0;
        this.settlementCount = 0;
        this.allianceCount = 0;
        this.warCount = 0;
        this.prosperity = 45f;
        this.faithStability = 50f;
        this.warWeariness = 0f;
        this.stability = 58f;
        this.loyalty = 55f;
        this.rebellionRisk = 8f;
        this.science = 0f;
        this.researchRate = 0f;
        this.infrastructureScore = 0f;
        this.electricityCoverage = 0f;
        this.technologyEra = TechnologyEra.PRIMITIVE;
        this.unlockedTechnologies = EnumSet.noneOf(Technology.class);
        this.dominantReligion = "Volksglaube";
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String culture() {
        return culture;
    }

    public Color color() {
        return color;
    }

    public String bannerSymbol() {
        return bannerSymbol;
    }

    public CultureProfile cultureProfile() {
        return cultureProfile;
    }

    /**
     * A null argument is ignored, so cultureProfile() never returns null.
     */
    public void setCultureProfile(CultureProfile cultureProfile) {
        if (cultureProfile != null) {
            this.cultureProfile = cultureProfile;
        }
    }

    public LeaderProfile leaderProfile() {
        return leaderProfile;
    }

    public void setLeaderProfile(LeaderProfile leaderProfile) {
        if (leaderProfile != null) {
            this.leaderProfile = leaderProfile;
        }
    }

    public String capitalVillageId() {
        return capitalVillageId;
    }

    /**
     * Unlike the profile setters, this accepts null, which clears the capital.
     */
    public void setCapitalVillageId(String capitalVillageId) {
        this.capitalVillageId = capitalVillageId;
    }

    public int territoryTiles() {
        return territoryTiles;
    }

    /**
     * Negative counts are floored at zero; the other int setters below follow the same rule.
     */
    public void setTerritoryTiles(int territoryTiles) {
        this.territoryTiles = Math.max(0, territoryTiles);
    }

    public int population() {
        return population;
    }

    public void setPopulation(int population) {
        this.population = Math.max(0, population);
    }

    public int militaryStrength() {
        return militaryStrength;
    }

    public void setMilitaryStrength(int militaryStrength) {
        this.militaryStrength = Math.max(0, militaryStrength);
    }

    public int settlementCount() {
        return settlementCount;
    }

    public void setSettlementCount(int settlementCount) {
        this.settlementCount = Math.max(0, settlementCount);
    }

    public int allianceCount() {
        return allianceCount;
    }

    public void setAllianceCount(int allianceCount) {
        this.allianceCount = Math.max(0, allianceCount);
    }

    public int warCount() {
        return warCount;
    }

    public void setWarCount(int warCount) {
        this.warCount = Math.max(0, warCount);
    }

    public float prosperity() {
        return prosperity;
    }

    public void setProsperity(float prosperity) {
        // Divides into a 0..1 fraction, clamps it, and scales back, so the value ends in 0..100:
        // 130 becomes 100 and -5 becomes 0.
        this.prosperity = clamp01(prosperity / 100f) * 100f;
    }

    public float faithStability() {
        return faithStability;
    }

    public void setFaithStability(float faithStability) {
        this.faithStability = clamp01(faithStability / 100f) * 100f;
    }

    public float warWeariness() {
        return warWeariness;
    }

    public void setWarWeariness(float warWeariness) {
        this.warWeariness = clamp01(warWeariness / 100f) * 100f;
    }

    /**
     * Goes through the setter, so adding 30 to 90 stores 100, not 120.
     */
    public void addWarWeariness(float delta) {
        setWarWeariness(warWeariness + delta);
    }

    public float stability() {
        return stability;
    }

    public void setStability(float stability) {
        this.stability = clamp01(stability / 100f) * 100f;
    }

    public float loyalty() {
        return loyalty;
    }

    public void setLoyalty(float loyalty) {
        this.loyalty = clamp01(loyalty / 100f) * 100f;
    }

    public float rebellionRisk() {
        return rebellionRisk;
    }

    public void setRebellionRisk(float rebellionRisk) {
        this.rebellionRisk = clamp01(rebellionRisk / 100f) * 100f;
    }

    public float science() {
        return science;
    }

    /**
     * Negative input becomes 0; the era is recomputed on each change but can only rise, so
     * lowering science never drops an era.
     */
    public void setScience(float science) {
        this.science = Math.max(0f, science);
        updateEraFromScience();
    }

    /**
     * Negative deltas count as zero, so this can only add science.
     */
    public void addScience(float delta) {
        setScience(science + Math.max(0f, delta));
    }

    public float researchRate() {
        return researchRate;
    }

    public void setResearchRate(float researchRate) {
        this.researchRate = Math.max(0f, researchRate);
    }

    public float infrastructureScore() {
        return infrastructureScore;
    }

    public void setInfrastructureScore(float infrastructureScore) {
        // Clamps straight to 0..100, the same range the percentage setters reach through clamp01.
        this.infrastructureScore = Math.max(0f, Math.min(100f, infrastructureScore));
    }

    public float electricityCoverage() {
        return electricityCoverage;
    }

    public void setElectricityCoverage(float electricityCoverage) {
        this.electricityCoverage = Math.max(0f, Math.min(100f, electricityCoverage));
    }

    public TechnologyEra technologyEra() {
        return technologyEra;
    }

    public String dominantReligion() {
        return dominantReligion;
    }

    public void setDominantReligion(String dominantReligion) {
        // Null or blank names are ignored, which keeps the previous religion, initially
        // Volksglaube.
        if (dominantReligion != null && !dominantReligion.isBlank()) {
            this.dominantReligion = dominantReligion;
        }
    }

    public boolean hasTechnology(Technology technology) {
        // Null is reported as not unlocked instead of being looked up.
        return technology != null && unlockedTechnologies.contains(technology);
    }

    public void unlockTechnology(Technology technology) {
        if (technology == null) {
            return;
        }
        unlockedTechnologies.add(technology);
        // Raises the era to the technology's era when that era is later by ordinal, without
        // checking current science; technologies from an earlier era leave it unchanged.
        if (technology.era().ordinal() > technologyEra.ordinal()) {
            technologyEra = technology.era();
        }
    }

    /**
     * Returns "-" when nothing is unlocked; otherwise returns up to five display names joined by
     * commas, ordered by science threshold rather than by enum order, so seven unlocks show only
     * the five with the lowest thresholds.
     */
    public String unlockedTechnologySummary() {
        if (unlockedTechnologies.isEmpty()) {
            return "-";
        }
        return unlockedTechnologies.stream()
            .sorted((a, b) -> Integer.compare(a.scienceThreshold(), b.scienceThreshold()))
            .map(Technology::displayName)
            .limit(5)
            .collect(Collectors.joining(", "));
    }

    public int unlockedTechnologyCount() {
        return unlockedTechnologies.size();
    }

    /**
     * Walks every era in declaration order and keeps the last one whose minimumScience is met,
     * then adopts it only when its ordinal is higher than the current era's.
     */
    private void updateEraFromScience() {
        TechnologyEra best = TechnologyEra.PRIMITIVE;
        for (TechnologyEra era : TechnologyEra.values()) {
            if (science >= era.minimumScience()) {
                best = era;
            }
        }
        if (best.ordinal() > technologyEra.ordinal()) {
            technologyEra = best;
        }
    }

    /**
     * Bounds the value to 0..1; the percentage setters pass value/100 and then multiply the result
     * by 100.
     */
    private float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
