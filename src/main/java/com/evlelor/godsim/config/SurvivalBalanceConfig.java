/*
 * Turns fixed base rates for health, hunger, thirst, starvation, disease, fire and predator
 * attacks into values scaled by the player's ClientSettings. Apart from animal base health, each
 * public method scales a constant by private factors derived from humanSurvivalDifficulty,
 * hungerSeverity or diseaseSeverity, each divided by 100 and clamped. Most methods also soften the
 * result when peacefulPopulationMode is set. No state is kept and settings are read on every call,
 * so changed settings take effect on the next call.
 */
package com.evlelor.godsim.config;

public final class SurvivalBalanceConfig {
    public static final float HUMAN_BASE_HEALTH = 132f;
    public static final float ANIMAL_BASE_HEALTH = 92f;

    public static final float HUMAN_HUNGER_RATE = 0.23f;
    public static final float HUMAN_THIRST_RATE = 0.31f;
    public static final float HUMAN_STARVATION_DAMAGE = 2.1f;
    public static final float HUMAN_STARVATION_DAMAGE_THRESHOLD = 116f;
    public static final float HUMAN_FATAL_HUNGER_THRESHOLD = 152f;
    public static final float HUMAN_REGEN_RATE = 0.55f;

    public static final float ANIMAL_HERBIVORE_HUNGER_RATE = 0.24f;
    public static final float ANIMAL_PREDATOR_HUNGER_RATE = 0.38f;
    public static final float ANIMAL_STARVATION_DAMAGE = 1.9f;
    public static final float ANIMAL_STARVATION_THRESHOLD = 124f;
    public static final float ANIMAL_FATAL_HUNGER_THRESHOLD = 156f;
    public static final float ANIMAL_REGEN_RATE = 0.28f;

    public static final float DISEASE_DAMAGE_BASE = 0.35f;
    public static final float DISEASE_DAMAGE_SCALE = 0.95f;
    public static final float FIRE_DAMAGE_BASE = 1.25f;
    public static final float FIRE_DAMAGE_SCALE = 1.75f;
    public static final float VILLAGE_SCARCITY_DAMAGE = 2.1f;

    public static final float PREDATOR_ATTACK_HUMAN_MIN = 4f;
    public static final float PREDATOR_ATTACK_HUMAN_MAX = 8f;
    public static final float PREDATOR_ATTACK_ANIMAL_MIN = 4f;
    public static final float PREDATOR_ATTACK_ANIMAL_MAX = 7f;

    private SurvivalBalanceConfig() {
    }

    /**
     * Higher difficulty lowers health through the resilience factor: difficulty 100 gives 132, and
     * the 150 cap gives 132 * 0.89, about 117.5.
     */
    public static float humanBaseHealth(ClientSettings settings) {
        return HUMAN_BASE_HEALTH * resilienceFactor(settings);
    }

    public static float animalBaseHealth(ClientSettings settings) {
        // Peaceful mode gives animals 5% more health, 96.6 instead of 92.
        float peaceFactor = settings.peacefulPopulationMode ? 1.05f : 1f;
        return ANIMAL_BASE_HEALTH * peaceFactor;
    }

    public static float humanHungerRate(ClientSettings settings, float tilePenalty) {
        // The tile penalty adds 0.028 per unit before scaling, so a penalty of 2 at severity and
        // difficulty 100 gives 0.23 + 0.056 = 0.286.
        return (HUMAN_HUNGER_RATE + tilePenalty * 0.028f) * hungerFactor(settings) * survivalPressure(settings);
    }

    public static float humanThirstRate(ClientSettings settings) {
        return HUMAN_THIRST_RATE * hungerFactor(settings) * survivalPressure(settings);
    }

    public static float humanStarvationDamage(ClientSettings settings) {
        return HUMAN_STARVATION_DAMAGE * hungerFactor(settings) * survivalPressure(settings);
    }

    public static float humanStarvationDamageThreshold(ClientSettings settings) {
        // Dividing by the combined factor lowers the threshold on harsher settings so damage
        // starts sooner: defaults give 116 / 0.92, about 126, the harshest give about 52.5, and
        // the 0.72 floor caps it at about 161.
        return HUMAN_STARVATION_DAMAGE_THRESHOLD / Math.max(0.72f, hungerFactor(settings) * survivalPressure(settings) * 0.92f);
    }

    public static float humanFatalHungerThreshold(ClientSettings settings) {
        // Scaled like the starvation-damage threshold but with 0.90: defaults give about 169 and
        // the floor caps it at about 211, which keeps it above the starvation-damage threshold for
        // every setting combination.
        return HUMAN_FATAL_HUNGER_THRESHOLD / Math.max(0.72f, hungerFactor(settings) * survivalPressure(settings) * 0.90f);
    }

    public static float humanRegenRate(ClientSettings settings) {
        float regen = HUMAN_REGEN_RATE * resilienceFactor(settings);
        // Peaceful mode raises regeneration by 18% on top of the resilience scaling.
        if (settings.peacefulPopulationMode) {
            regen *= 1.18f;
        }
        return regen;
    }

    public static float diseaseDamage(ClientSettings settings, float infectionLevel) {
        // Damage grows linearly with infection: infection 1 at severity 100 gives 0.35 + 0.95 =
        // 1.3, or 0.936 in peaceful mode.
        float base = DISEASE_DAMAGE_BASE + infectionLevel * DISEASE_DAMAGE_SCALE;
        float damage = base * diseaseFactor(settings);
        if (settings.peacefulPopulationMode) {
            damage *= 0.72f;
        }
        return damage;
    }

    public static float diseaseSpreadChance(ClientSettings settings, float infectionLevel) {
        float base = 0.045f + infectionLevel * 0.06f;
        float chance = base * diseaseFactor(settings);
        if (settings.peacefulPopulationMode) {
            chance *= 0.75f;
        }
        // The result always stays between 1% and 18%; infection 2 at severity 160 would be 0.165 *
        // 1.6 = 0.264 but is capped at 0.18.
        return clamp(chance, 0.01f, 0.18f);
    }

    public static float diseaseRecoveryChance(ClientSettings settings, float nourishmentFactor) {
        // The third term rewards disease severity below 100 and turns negative above it;
        // nourishment 0.5 at severity 100 gives 0.08 + 0.04 = 0.12 before clamping to 0.03 to
        // 0.24.
        float recovery = 0.08f + nourishmentFactor * 0.08f + (1f - diseaseFactor(settings)) * 0.03f;
        if (settings.peacefulPopulationMode) {
            recovery += 0.04f;
        }
        return clamp(recovery, 0.03f, 0.24f);
    }

    public static float fireDamage(ClientSettings settings, float fireIntensity) {
        float scale = FIRE_DAMAGE_BASE + fireIntensity * FIRE_DAMAGE_SCALE;
        // Because pressure is clamped to 0.7 to 1.5, difficulty only moves fire damage between
        // 0.976 and 1.04 times its base scale.
        scale *= 0.92f + survivalPressure(settings) * 0.08f;
        if (settings.peacefulPopulationMode) {
            scale *= 0.9f;
        }
        return scale;
    }

    public static float villageScarcityDamage(ClientSettings settings) {
        // Difficulty shifts this between 0.955 and 1.075 times the hunger-scaled base; at 100 it
        // is exactly 2.1 times the hunger factor.
        float scarcity = VILLAGE_SCARCITY_DAMAGE * hungerFactor(settings) * (0.85f + survivalPressure(settings) * 0.15f);
        if (settings.peacefulPopulationMode) {
            scarcity *= 0.78f;
        }
        return scarcity;
    }

    public static float predatorAttackHumanMin(ClientSettings settings) {
        // Minimum and maximum for each target share predatorPressure, so the damage range scales
        // as a whole; defaults give 4 to 8 against humans and 4 to 7 against animals.
        return PREDATOR_ATTACK_HUMAN_MIN * predatorPressure(settings);
    }

    public static float predatorAttackHumanMax(ClientSettings settings) {
        return PREDATOR_ATTACK_HUMAN_MAX * predatorPressure(settings);
    }

    public static float predatorAttackAnimalMin(ClientSettings settings) {
        return PREDATOR_ATTACK_ANIMAL_MIN * predatorPressure(settings);
    }

    public static float predatorAttackAnimalMax(ClientSettings settings) {
        return PREDATOR_ATTACK_ANIMAL_MAX * predatorPressure(settings);
    }

    private static float survivalPressure(ClientSettings settings) {
        // Difficulty is read as a percentage, so 100 gives 1.0, and it is clamped to 0.7 to 1.5.
        return clamp(settings.humanSurvivalDifficulty / 100f, 0.7f, 1.5f);
    }

    private static float resilienceFactor(ClientSettings settings) {
        // Resilience falls as pressure rises, from about 1.066 at 0.7 to 0.89 at 1.5; with
        // pressure already clamped, the 0.84 and 1.14 bounds are never reached.
        return clamp(1.22f - survivalPressure(settings) * 0.22f, 0.84f, 1.14f);
    }

    private static float hungerFactor(ClientSettings settings) {
        return clamp(settings.hungerSeverity / 100f, 0.5f, 1.6f);
    }

    private static float diseaseFactor(ClientSettings settings) {
        return clamp(settings.diseaseSeverity / 100f, 0.5f, 1.6f);
    }

    private static float predatorPressure(ClientSettings settings) {
        float pressure = survivalPressure(settings);
        if (settings.peacefulPopulationMode) {
            // Peaceful mode cuts pressure by 22%, so at difficulty 70 it becomes 0.546 and the
            // 0.55 floor applies; the 1.45 cap only bites above difficulty 145 outside peaceful
            // mode.
            pressure *= 0.78f;
        }
        return clamp(pressure, 0.55f, 1.45f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
