/*
 * Holds the fixed metadata that every divine power reports, so each concrete power passes its
 * values once through the constructor and only has to implement apply. Each accessor returns its
 * constructor argument unchanged, and nothing here checks the values, so any cost, cooldown or
 * range given reaches callers as it is.
 */
package com.evlelor.godsim.powers

abstract class AbstractDivinePower(
    private val idValue: String,
    private val displayNameValue: String,
    private val descriptionValue: String,
    private val iconIdValue: String,
    private val manaCostValue: Float,
    private val cooldownTicksValue: Int,
    private val rangeValue: Int,
    private val hotkeyValue: Int,
    private val targetTypeValue: PowerTargetType,
    private val alignmentValue: PowerAlignment
) : DivinePower {

    override fun id(): String = idValue

    override fun displayName(): String = displayNameValue

    override fun description(): String = descriptionValue

    override fun iconId(): String = iconIdValue

    override fun manaCost(): Float = manaCostValue

    override fun cooldownTicks(): Int = cooldownTicksValue

    override fun range(): Int = rangeValue

    override fun hotkey(): Int = hotkeyValue

    override fun targetType(): PowerTargetType = targetTypeValue

    override fun alignment(): PowerAlignment = alignmentValue
}
