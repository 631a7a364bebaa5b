/*
 * Creates a sandbox, moves entities so they do not overlap a village's tile centre, and checks
 * what EntitySelectionSystem and BuildingSelectionSystem return for clicks on that tile, on a
 * person placed there, and on each building.
 */
package com.evlelor.godsim.entity;

import com.evlelor.godsim.building.VillageBuilding;
import com.evlelor.godsim.entities.HumanEntity;
import com.evlelor.godsim.entities.VillageEntity;
import com.evlelor.godsim.simulation.NormalSandbox;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** A click on the world picks as MainGameScreen.onSelectAt does: entity and building at the clicked point. */
class SelectionSystemTest {

    private final EntitySelectionSystem entities = new EntitySelectionSystem();
    private final BuildingSelectionSystem buildings = new BuildingSelectionSystem();

    @Test
    void clickOnAVillageTileGivesThatVillageAndOnABuildingTileThatBuilding() {
        NormalSandbox sandbox = new NormalSandbox();
        sandbox.runTicks(1);
        EntityManager entityManager = sandbox.context().entityManager();
        // Index 1, so the second village in the list.
        VillageEntity village = entityManager.byType(VillageEntity.class).get(1);
        // Adding 0.5 aims at the centre of the village tile.
        float x = village.tileX() + 0.5f;
        float y = village.tileY() + 0.5f;
        // Shifts every other entity covering the point 3 tiles east, leaving the village as the
        // only entity hit.
        for (BaseEntity entity : entityManager.all()) {
            if (entity != village && entity.containsPoint(x, y)) {
                entity.setPosition(entity.x() + 3f, entity.y());
            }
        }
        assertSame(village, entities.pick(entityManager, x, y));
        // The village tile itself holds no building.
        assertNull(buildings.pick(entityManager, x, y));

        HumanEntity human = entityManager.byType(HumanEntity.class).get(0);
        // Moving a person onto the village makes the pick return the person instead.
        human.setPosition(village.x(), village.y());
        assertSame(human, entities.pick(entityManager, x, y), "a person on the village tile is picked first");

        assertFalse(village.buildings().isEmpty());
        for (VillageBuilding building : village.buildings()) {
            // Each building must be picked at its own tile centre.
            assertSame(building, buildings.pick(entityManager, building.tileX() + 0.5f, building.tileY() + 0.5f));
        }
    }
}
