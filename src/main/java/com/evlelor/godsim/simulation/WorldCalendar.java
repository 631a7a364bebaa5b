/*
 * Derives months and years from the day count of a DayNightCycle and keeps no time state of its
 * own. With one day per month, a year passes every 12 days: day count 25 gives month 2 of year
 * startYear + 2.
 */
package com.evlelor.godsim.simulation;

public final class WorldCalendar {
    public static final int MONTHS_PER_YEAR = 12;
    public static final int DAYS_PER_MONTH = 1;

    private final DayNightCycle dayNightCycle;
    private final int startYear;

    public WorldCalendar(DayNightCycle dayNightCycle) {
        this(dayNightCycle, 1);
    }

    public WorldCalendar(DayNightCycle dayNightCycle, int startYear) {
        this.dayNightCycle = dayNightCycle;
        this.startYear = startYear;
    }

    public int totalMonths() {
        return dayNightCycle.dayCount() / DAYS_PER_MONTH;
    }

    public int monthOfYear() {
        // floorMod keeps the month within 1..12.
        return Math.floorMod(totalMonths(), MONTHS_PER_YEAR) + 1;
    }

    public int year() {
        return startYear + totalMonths() / MONTHS_PER_YEAR;
    }

    public int startYear() {
        return startYear;
    }

    public boolean historicalTimeline() {
        return startYear <= 0;
    }

    public int absoluteMonthIndex() {
        return totalMonths();
    }
}
