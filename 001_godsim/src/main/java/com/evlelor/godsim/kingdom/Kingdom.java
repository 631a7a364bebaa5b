package com.evlelor.godsim.kingdom;

import com.badlogic.gdx.graphics.Color;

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

    public Kingdom(String id, String name, String culture, Color color, String bannerSymbol) {
        this.id = id;
        this.name = name;
        this.culture = culture;
        this.color = new Color(color);
        this.bannerSymbol = bannerSymbol;

        this.cultureProfile = new CultureProfile(culture, 0.5f, 0.5f, 0.5f, 0.5f);
        this.leaderProfile = new LeaderProfile(name + " I.", "Herrscher", "Pragmatisch", 62f);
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

    public void setCapitalVillageId(String capitalVillageId) {
        this.capitalVillageId = capitalVillageId;
    }

    public int territoryTiles() {
        return territoryTiles;
    }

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

    public void addWarWeariness(float delta) {
        setWarWeariness(this.warWeariness + delta);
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

    private float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
