/*
 * Maps the calendar's month number to a season in fixed three-month blocks, with spring starting
 * at month 3.
 */
package com.evlelor.godsim.simulation;

public final class SeasonCycle {
    public Season currentSeason(WorldCalendar calendar) {
        int month = calendar.monthOfYear();
        if (month >= 3 && month <= 5) {
            return Season.SPRING;
        }
        if (month >= 6 && month <= 8) {
            return Season.SUMMER;
        }
        if (month >= 9 && month <= 11) {
            return Season.AUTUMN;
        }
        // Months 12, 1 and 2, and any value outside 1 to 12, fall through to winter.
        return Season.WINTER;
    }
}
