/*
 * Rolls at most one random world event every 260 ticks. A single float picks the event type from
 * cumulative thresholds, a random tile gives its position, and the event is handed to the event
 * manager.
 */
package com.evlelor.godsim.simulation;

import com.evlelor.godsim.events.BlessingEvent;
import com.evlelor.godsim.events.CollapseEvent;
import com.evlelor.godsim.events.DiseaseEvent;
import com.evlelor.godsim.events.DroughtEvent;
import com.evlelor.godsim.events.FamineEvent;
import com.evlelor.godsim.events.FireEvent;
import com.evlelor.godsim.events.FloodEvent;
import com.evlelor.godsim.events.HolySiteEvent;
import com.evlelor.godsim.events.MigrationEvent;
import com.evlelor.godsim.events.RebellionEvent;
import com.evlelor.godsim.events.StormEvent;
import com.evlelor.godsim.events.WonderEvent;
import com.evlelor.godsim.world.World;

public final class EventTriggerSystem {
    public void update(SimulationContext context) {
        // Immer wenn der Tick modulo 260 == 0 ist, wird ein zufaelliges Ereignis ausgewuerfelt.
        if (context.tickClock().tick() % 260L != 0) {
            return;
        }
        World world = context.world();
        // The roll and both coordinates are drawn even when no event follows, so each trigger
        // consumes three random values.
        float roll = context.random().nextFloat();
        // Positions are uniform over the full grid, from 0 to width minus 1 and from 0 to height
        // minus 1.
        int x = context.random().nextInt(world.width());
        int y = context.random().nextInt(world.height());
        // Shares from the thresholds: storm 9.5%; drought and fire 6% each; disease, famine and
        // blessing 4.5% each; migration 5%; flood 2.5%; holy site 2.3%; rebellion 2.2%; wonder
        // 1.5%; collapse 0.7%. A roll of 0.492 or more, about half of all triggers, starts
        // nothing.
        if (roll < 0.095f) {
            context.eventManager().startEvent(new StormEvent(x, y, 8, 140), context);
        } else if (roll < 0.155f) {
            context.eventManager().startEvent(new DroughtEvent(x, y, 10, 180), context);
        } else if (roll < 0.215f) {
            context.eventManager().startEvent(new FireEvent(x, y, 6, 90), context);
        } else if (roll < 0.260f) {
            context.eventManager().startEvent(new DiseaseEvent(x, y, 8, 120), context);
        } else if (roll < 0.305f) {
            context.eventManager().startEvent(new FamineEvent(x, y, 9, 140), context);
        } else if (roll < 0.355f) {
            context.eventManager().startEvent(new MigrationEvent(x, y, 8, 12), context);
        } else if (roll < 0.400f) {
            context.eventManager().startEvent(new BlessingEvent(x, y, 7, 100), context);
        } else if (roll < 0.425f) {
            context.eventManager().startEvent(new FloodEvent(x, y, 8, 90), context);
        } else if (roll < 0.448f) {
            context.eventManager().startEvent(new HolySiteEvent(x, y, 7, 110), context);
        } else if (roll < 0.470f) {
            context.eventManager().startEvent(new RebellionEvent(x, y, 7, 100), context);
        } else if (roll < 0.485f) {
            context.eventManager().startEvent(new WonderEvent(x, y, 7, 90), context);
        } else if (roll < 0.492f) {
            context.eventManager().startEvent(new CollapseEvent(x, y, 8, 80), context);
        }
    }
}
