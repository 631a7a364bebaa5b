/*
 * Kinds of world incidents, both harmful and helpful.
 */
package com.evlelor.godsim.events;

public enum IncidentType {
    STORM,
    DROUGHT,
    FIRE,
    BLESSING,
    DISEASE,
    MIGRATION,
    WAR,
    WONDER,
    FAMINE,
    REBELLION,
    FLOOD,
    HOLY_SITE,
    COLLAPSE,
    EARTHQUAKE,
    METEOR,
    HEALING,
    DIVINE_GIFT,
    DIVINE_WRATH
}
