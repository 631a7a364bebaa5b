/*
 * Bundles one behaviour decision for a human: activity state, task type, three text fields and
 * movement flags; by default it avoids threats, forbids combat and prefers roads.
 */
package com.evlelor.godsim.entities

data class HumanAiDecision(
    val state: HumanActivityState,
    val taskType: HumanTaskType,
    val goal: String,
    val status: String,
    val task: String,
    val returnToVillage: Boolean = false,
    val seekVillageCore: Boolean = false,
    val avoidThreats: Boolean = true,
    val allowCombat: Boolean = false,
    val pathPreference: PathPreferenceProfile = PathPreferenceProfile.ROAD_BIASED,
    val workGroupType: WorkGroupType? = null
)
