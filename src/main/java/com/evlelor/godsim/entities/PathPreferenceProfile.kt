/*
 * Route profiles with display labels; HumanAiDecision defaults to ROAD_BIASED.
 */
package com.evlelor.godsim.entities

enum class PathPreferenceProfile(val label: String) {
    SAFE_RETURN("Sicherer Rueckweg"),
    ROAD_BIASED("Pfad / Dorfroute"),
    FORAGE_ROUTE("Ressourcenroute"),
    BUILD_ROUTE("Baustellenroute"),
    DEFENSE_ROUTE("Defensiver Vorstoss")
}
