/*
 * Lists the four seasons as enum constants, from spring to winter.
 */
package com.evlelor.godsim.simulation;

public enum Season {
    SPRING,
    SUMMER,
    AUTUMN,
    WINTER
}
