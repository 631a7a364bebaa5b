/*
 * Tracks which worker ids belong to one job, up to a fixed cap, and renders a summary of type,
 * filled slots out of the maximum, and target.
 */
package com.evlelor.godsim.entities

data class WorkGroup(
    val type: WorkGroupType,
    val maxMembers: Int,
    val targetSummary: String,
    val priority: Int,
    val anchorTileX: Int = 0,
    val anchorTileY: Int = 0,
    val members: MutableSet<String> = mutableSetOf()
) {

    /**
     * Returns true when the worker was already a member or was added, so repeated assignment never
     * fills a slot twice. Returns false only when the group is full.
     */
    fun assign(workerId: String): Boolean {
        if (members.contains(workerId)) return true
        if (members.size >= maxMembers) return false
        members.add(workerId)
        return true
    }

    fun remove(workerId: String) {
        members.remove(workerId)
    }

    fun memberCount(): Int = members.size

    fun summary(): String = type.label + " " + memberCount() + "/" + maxMembers + " " + targetSummary
}
