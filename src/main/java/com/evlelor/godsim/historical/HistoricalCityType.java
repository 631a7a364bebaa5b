/*
 * Lists the kinds of historical city and maps each kind to a display label.
 */
package com.evlelor.godsim.historical;

public enum HistoricalCityType {
    SETTLEMENT,
    CITY,
    CAPITAL,
    HOLY_SITE,
    TRADE_CENTER;

    public String label() {
        // Because this switch expression has no default, adding a constant without a matching case
        // stops compilation.
        return switch (this) {
            case SETTLEMENT -> "Settlement";
            case CITY -> "City";
            case CAPITAL -> "Capital";
            case HOLY_SITE -> "Holy Site";
            case TRADE_CENTER -> "Trade Center";
        };
    }
}
