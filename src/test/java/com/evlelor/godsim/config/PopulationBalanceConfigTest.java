/*
 * Checks which way PopulationBalanceConfig moves human birth chance, human birth cooldown, animal
 * reproduction rate and animal reproduction cooldown as ClientSettings change. Each test builds
 * two settings through one helper and compares the results with each other, never with fixed
 * values.
 */
package com.evlelor.godsim.config;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PopulationBalanceConfigTest {

    /**
     * Sets only reproductionRate and peacefulPopulationMode, so each compared pair differs in a
     * single field.
     */
    private static ClientSettings settings(int reproductionRate, boolean peaceful) {
        ClientSettings settings = new ClientSettings();
        settings.reproductionRate = reproductionRate;
        settings.peacefulPopulationMode = peaceful;
        return settings;
    }

    @Test
    void higherReproductionRateMeansMoreAndFasterBirths() {
        ClientSettings low = settings(50, false);
        ClientSettings high = settings(150, false);
        assertTrue(PopulationBalanceConfig.humanReproductionChance(high) > PopulationBalanceConfig.humanReproductionChance(low));
        assertTrue(PopulationBalanceConfig.humanBirthCooldownTicks(high) < PopulationBalanceConfig.humanBirthCooldownTicks(low));
        assertTrue(PopulationBalanceConfig.animalReproductionRate(false, high) > PopulationBalanceConfig.animalReproductionRate(false, low));
        // The boolean passed to the animal methods is false here for "Hase" and true in the next
        // test for "Wolf".
        assertTrue(PopulationBalanceConfig.reproductionCooldown(false, "Hase", high) < PopulationBalanceConfig.reproductionCooldown(false, "Hase", low));
    }

    @Test
    void peacefulModeEasesPredatorPressure() {
        ClientSettings normal = settings(100, false);
        ClientSettings peaceful = settings(100, true);
        // With peaceful mode on, the rate drops and the cooldown rises for the true case.
        assertTrue(PopulationBalanceConfig.animalReproductionRate(true, peaceful) < PopulationBalanceConfig.animalReproductionRate(true, normal));
        assertTrue(PopulationBalanceConfig.reproductionCooldown(true, "Wolf", peaceful) > PopulationBalanceConfig.reproductionCooldown(true, "Wolf", normal));
    }
}
