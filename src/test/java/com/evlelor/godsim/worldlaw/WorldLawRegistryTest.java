/*
 * Switches world laws in the order WorldLaw.values() lists them and checks how DiplomacyManager
 * reacts. It covers switching diplomacy off during a war, and declaring war with diplomacy on
 * again while peace mode is on and then off.
 */
package com.evlelor.godsim.worldlaw;

import com.evlelor.godsim.kingdom.DiplomacyManager;
import com.evlelor.godsim.kingdom.DiplomacyState;
import com.evlelor.godsim.kingdom.Kingdom;
import com.evlelor.godsim.simulation.NormalSandbox;
import com.evlelor.godsim.simulation.SimulationContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** World laws switched as MainGameScreen switches them: F2..F10 toggle WorldLaw.values()[key - F2]. */
class WorldLawRegistryTest {

    @Test
    void diplomacySwitchedOffEndsTheWarAndNoNewWarCanBeDeclared() {
        NormalSandbox sandbox = new NormalSandbox();
        SimulationContext context = sandbox.context();
        WorldLawRegistry laws = context.worldLawRegistry();
        DiplomacyManager diplomacy = context.diplomacyManager();
        Kingdom a = context.kingdomManager().kingdoms().get(0);
        Kingdom b = context.kingdomManager().kingdoms().get(1);
        diplomacy.declareWar(a.id(), b.id(), context);
        assertEquals(DiplomacyState.WAR, diplomacy.stateBetween(a.id(), b.id()));

        // F2 maps to index 0, so F3 maps to index 1.
        WorldLaw f3 = WorldLaw.values()[1];
        assertEquals(WorldLaw.DIPLOMACY, f3);
        // toggle returns the law's new state, so false means diplomacy is now off.
        assertFalse(laws.toggle(f3));
        // After 110 ticks the war between the two kingdoms must have ended.
        sandbox.runTicks(110);
        assertEquals(DiplomacyState.PEACE, diplomacy.stateBetween(a.id(), b.id()));
        // With diplomacy off, declaring war leaves the kingdoms at peace.
        diplomacy.declareWar(a.id(), b.id(), context);
        assertEquals(DiplomacyState.PEACE, diplomacy.stateBetween(a.id(), b.id()));

        assertTrue(laws.toggle(f3));
        // Index 8 is F10, peace mode, which still blocks war while diplomacy is back on.
        assertTrue(laws.toggle(WorldLaw.values()[8]), "F10 Friedensmodus");
        diplomacy.declareWar(a.id(), b.id(), context);
        assertEquals(DiplomacyState.PEACE, diplomacy.stateBetween(a.id(), b.id()));
        // Once peace mode is off, the same declaration starts the war.
        assertFalse(laws.toggle(WorldLaw.PEACE_MODE));
        diplomacy.declareWar(a.id(), b.id(), context);
        assertEquals(DiplomacyState.WAR, diplomacy.stateBetween(a.id(), b.id()));
    }
}
