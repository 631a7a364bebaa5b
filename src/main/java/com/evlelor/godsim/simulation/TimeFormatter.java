/*
 * Builds German display strings for calendar month and year, era years, and remaining-month
 * counts, all as static helpers.
 */
package com.evlelor.godsim.simulation;

public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String formatMonthYear(WorldCalendar calendar) {
        return formatMonthYear(calendar.year(), calendar.monthOfYear());
    }

    public static String formatMonthYear(int year, int month) {
        // Years at or below zero use the era form; for example, year -4 and month 3 give "5 v.
        // Chr., Monat 3".
        if (year <= 0) {
            return formatHistoricalYear(year) + ", Monat " + month;
        }
        return "Jahr " + year + ", Monat " + month;
    }

    public static String formatHistoricalYear(int year) {
        if (year <= 0) {
            // Year 0 becomes "1 v. Chr." and year -1 becomes "2 v. Chr.".
            return (1 - year) + " v. Chr.";
        }
        return year + " n. Chr.";
    }

    public static String formatRemainingMonths(int months) {
        if (months == 1) {
            return "1 Monat";
        }
        return months + " Monate";
    }
}
