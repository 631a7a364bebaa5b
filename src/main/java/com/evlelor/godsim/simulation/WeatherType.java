/*
 * The four weather states tracked by WeatherSystem, with CLEAR as its default.
 */
package com.evlelor.godsim.simulation;

public enum WeatherType {
    CLEAR,
    RAIN,
    STORM,
    DROUGHT
}
