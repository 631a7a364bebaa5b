/*
 * Holds one culture's city names and personal names, copied on construction, and picks names from
 * them with generated fallbacks when a list is empty.
 */
package com.evlelor.godsim.historical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class HistoricalNameSet {
    private final String cultureLabel;
    private final List<String> cityNames;
    private final List<String> personalNames;

    public HistoricalNameSet(String cultureLabel, List<String> cityNames, List<String> personalNames) {
        this.cultureLabel = cultureLabel;
        this.cityNames = new ArrayList<>(cityNames);
        this.personalNames = new ArrayList<>(personalNames);
    }

    public String cultureLabel() {
        return cultureLabel;
    }

    public List<String> cityNames() {
        return Collections.unmodifiableList(cityNames);
    }

    public List<String> personalNames() {
        return Collections.unmodifiableList(personalNames);
    }

    /**
     * The choice depends only on index, and floorMod wraps both large and negative values.
     * Example: with 3 names, index 4 and index -2 both give the second name.
     */
    public String cityName(int index, Random random) {
        if (cityNames.isEmpty()) {
            // With an empty list a name is generated instead, so index 0 gets the suffix 1.
            return cultureLabel + "-Stadt-" + (index + 1);
        }
        return cityNames.get(Math.floorMod(index, cityNames.size()));
    }

    public String personalName(Random random) {
        if (personalNames.isEmpty()) {
            return cultureLabel + "-Aeltester";
        }
        // Drawn uniformly through the supplied Random, so a seeded generator repeats the same
        // sequence.
        return personalNames.get(random.nextInt(personalNames.size()));
    }
}
