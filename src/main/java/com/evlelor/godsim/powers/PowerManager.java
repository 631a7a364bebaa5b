/*
 * Holds the registered powers, the selected index, one shared mana pool and per-power cooldown
 * counters, and performs casts. A caller registers powers, calls tick once per simulation step to
 * regenerate mana and count cooldowns down, and calls castSelected to check and apply the selected
 * power. A successful cast spends mana, starts the cooldown, runs the power, then publishes a
 * DivineInterventionEvent and a WorldIncidentEvent on the event bus.
 */
package com.evlelor.godsim.powers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.evlelor.godsim.events.DivineInterventionEvent;
import com.evlelor.godsim.events.IncidentType;
import com.evlelor.godsim.events.WorldIncidentEvent;
import com.evlelor.godsim.simulation.SimulationContext;
import com.evlelor.godsim.util.DevLogger;

public final class PowerManager {
    private final Array<DivinePower> powers = new Array<>();
    /**
     * Ticks left per power id, where 0 means ready; because entries are keyed by id, two powers
     * with the same id share one counter, and registering a power again resets its counter to 0.
     */
    private final ObjectIntMap<String> cooldowns = new ObjectIntMap<>();
    private int selectedIndex;
    private float mana;

    public PowerManager() {
        selectedIndex = 0;
        // Starts at 140 of the 220 maximum.
        mana = 140f;
    }

    public void register(DivinePower power) {
        powers.add(power);
        cooldowns.put(power.id(), 0);
    }

    public Array<DivinePower> powers() {
        return powers;
    }

    public DivinePower selected() {
        if (powers.size == 0) {
            return null;
        }
        // Clamps the stored index into range, e.g. a stored index of 5 with 3 powers yields the
        // last power.
        return powers.get(Math.max(0, Math.min(selectedIndex, powers.size - 1)));
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    public void selectIndex(int index) {
        // Out-of-range indexes are ignored and the previous selection stays.
        if (index >= 0 && index < powers.size) {
            selectedIndex = index;
        }
    }

    public float mana() {
        return mana;
    }

    public float maxMana() {
        return 220f;
    }

    public int cooldownRemaining(String powerId) {
        return cooldowns.get(powerId, 0);
    }

    public void tick() {
        // Regenerates 1.1 mana per tick, capped at maxMana; from 0 mana it takes 200 ticks to
        // reach 220.
        mana = Math.min(maxMana(), mana + 1.1f);
        for (ObjectIntMap.Entry<String> entry : cooldowns.entries()) {
            // Counters stop at 0 and never go negative.
            if (entry.value > 0) {
                cooldowns.put(entry.key, entry.value - 1);
            }
        }
    }

    public PowerCastResult castSelected(SimulationContext context, int centerX, int centerY) {
        DivinePower power = selected();
        if (power == null) {
            DevLogger.warn("POWER", "No power selected");
            return PowerCastResult.fail("Keine Kraft verf\u00fcgbar");
        }

        // Cooldown is checked before mana, so a power that is both cooling down and unaffordable
        // reports the cooldown message.
        int remaining = cooldownRemaining(power.id());
        if (remaining > 0) {
            DevLogger.info("POWER", "Cast blocked by cooldown " + power.id() + " (" + remaining + ")");
            return PowerCastResult.fail("Kraft ist noch im Cooldown");
        }
        if (mana < power.manaCost()) {
            DevLogger.info("POWER", "Cast blocked by mana for " + power.id());
            return PowerCastResult.fail("Nicht genug Mana");
        }

        // Mana and cooldown are committed before apply runs, so both are already spent if apply
        // throws.
        mana -= power.manaCost();
        cooldowns.put(power.id(), power.cooldownTicks());
        PowerContext powerContext = new PowerContext(context);
        power.apply(powerContext, centerX, centerY);
        DevLogger.info("POWER", "Cast " + power.id() + " at (" + centerX + "," + centerY + ")");

        boolean beneficial = power.alignment() == PowerAlignment.BENEFICIAL;
        boolean destructive = power.alignment() == PowerAlignment.DESTRUCTIVE;
        context.eventBus().publish(new DivineInterventionEvent(power.id(), centerX, centerY, power.range(), beneficial, destructive));

        // NEUTRAL powers are reported as BLESSING incidents, with the beneficial flag false.
        IncidentType incidentType;
        if (beneficial) {
            incidentType = IncidentType.DIVINE_GIFT;
        } else if (destructive) {
            incidentType = IncidentType.DIVINE_WRATH;
        } else {
            incidentType = IncidentType.BLESSING;
        }
        context.eventBus().publish(new WorldIncidentEvent(incidentType, centerX, centerY, power.range(), beneficial));
        return PowerCastResult.success(power.displayName() + " gewirkt");
    }
}
