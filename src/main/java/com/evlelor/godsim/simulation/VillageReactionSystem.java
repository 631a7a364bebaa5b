/*
 * Turns divine interventions and world incidents into changes of village faith, fear, aggression
 * and satisfaction. The constructor registers two event-bus handlers. On each event, every village
 * in the entity manager is checked against the event's tile position and radius. Villages in range
 * all get the same fixed changes, with no fall-off by distance.
 */
package com.evlelor.godsim.simulation;

import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.events.DivineInterventionEvent;
import com.evlelor.godsim.events.IncidentType;
import com.evlelor.godsim.events.WorldIncidentEvent;

public final class VillageReactionSystem {
    public VillageReactionSystem(SimulationContext context) {
        context.eventBus().subscribe(DivineInterventionEvent.class, event -> {
            for (VillageEntity village : context.entityManager().byType(VillageEntity.class)) {
                float distance = distance(village.x(), village.y(), event.tileX(), event.tileY());
                // The edge is inclusive: a village at (3, 4) and an event at (0, 0) with radius 1
                // are 5 apart, which is not greater than 1 + 4, so that village reacts.
                if (distance > event.radius() + 4f) {
                    continue;
                }

                // The two flags are tested separately, so an event marked both beneficial and
                // destructive applies both sets of changes.
                if (event.beneficial()) {
                    village.adjustFaith(4f);
                    village.adjustSatisfaction(2f);
                }
                if (event.destructive()) {
                    village.adjustFear(6f);
                    village.adjustAggression(2f);
                    village.adjustSatisfaction(-4f);
                }
            }
        });

        context.eventBus().subscribe(WorldIncidentEvent.class, event -> {
            for (VillageEntity village : context.entityManager().byType(VillageEntity.class)) {
                float distance = distance(village.x(), village.y(), event.tileX(), event.tileY());
                // Incidents reach 6 tiles beyond their radius, 2 more than divine interventions.
                if (distance > event.radius() + 6f) {
                    continue;
                }
                applyIncidentReaction(village, event);
            }
        });
    }

    /**
     * Effects stack: a base change set by the positive flag, then a type-specific change on top. A
     * STORM not flagged positive adds fear 3.5 + 2.5 = 6 and satisfaction -2 - 2.8 = -4.8. Types
     * outside the listed cases get only the base change.
     */
    private void applyIncidentReaction(VillageEntity village, WorldIncidentEvent event) {
        if (event.positive()) {
            village.adjustFaith(2f);
            village.adjustSatisfaction(1.5f);
        } else {
            village.adjustFear(3.5f);
            village.adjustSatisfaction(-2f);
        }

        IncidentType type = event.type();
        switch (type) {
            case STORM, FIRE, DISEASE, DROUGHT, METEOR, EARTHQUAKE -> {
                village.adjustFear(2.5f);
                village.adjustSatisfaction(-2.8f);
            }
            case BLESSING, WONDER, HEALING -> {
                village.adjustFaith(2.5f);
                village.adjustSatisfaction(2.4f);
                village.adjustFear(-1.2f);
            }
            case WAR -> {
                village.adjustFear(4.5f);
                village.adjustAggression(3.5f);
                village.adjustSatisfaction(-3.5f);
            }
            case MIGRATION -> village.adjustSatisfaction(1.0f);
            default -> {
            }
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
