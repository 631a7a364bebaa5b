/*
 * Six named diplomatic relation states, from ALLIANCE to TRUCE, carrying no extra data.
 */
package com.evlelor.godsim.kingdom;

public enum DiplomacyState {
    ALLIANCE,
    PEACE,
    NEUTRAL,
    RIVALRY,
    WAR,
    TRUCE
}
