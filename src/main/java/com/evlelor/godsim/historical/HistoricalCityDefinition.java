/*
 * Immutable value holder for one city: an id and display name, a HistoricalCityType, string ids
 * linking it to a state, culture, religion and region, integer tile coordinates, population and
 * importance, and geographic coordinates. The constructor stores every argument as given with no
 * checks, and each accessor returns its field unchanged.
 */
package com.evlelor.godsim.historical;

public final class HistoricalCityDefinition {
    private final String id;
    private final String name;
    private final HistoricalCityType type;
    private final String stateId;
    private final String cultureId;
    private final String religionId;
    private final String regionId;
    /**
     * The tile coordinates are stored separately from latitude and longitude, and this class does
     * not convert between them.
     */
    private final int tileX;
    private final int tileY;
    /**
     * Population and importance are not range-checked, so zero or negative values pass through
     * unchanged.
     */
    private final int population;
    private final int importance;
    /**
     * Latitude and longitude are boxed Float and may be null, so callers that unbox them must
     * check for null first.
     */
    private final Float latitude;
    private final Float longitude;

    public HistoricalCityDefinition(
            String id,
            String name,
            HistoricalCityType type,
            String stateId,
            String cultureId,
            String religionId,
            String regionId,
            int tileX,
            int tileY,
            int population,
            int importance,
            Float latitude,
            Float longitude
    ) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.stateId = stateId;
        this.cultureId = cultureId;
        this.religionId = religionId;
        this.regionId = regionId;
        this.tileX = tileX;
        this.tileY = tileY;
        this.population = population;
        this.importance = importance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public HistoricalCityType type() {
        return type;
    }

    public String stateId() {
        return stateId;
    }

    public String cultureId() {
        return cultureId;
    }

    public String religionId() {
        return religionId;
    }

    public String regionId() {
        return regionId;
    }

    public int tileX() {
        return tileX;
    }

    public int tileY() {
        return tileY;
    }

    public int population() {
        return population;
    }

    public int importance() {
        return importance;
    }

    public Float latitude() {
        return latitude;
    }

    public Float longitude() {
        return longitude;
    }
}
