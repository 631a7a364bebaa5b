/*
 * Contract for objects that hold health bounded by a maximum.
 */
package com.evlelor.godsim.entity;

public interface Damageable {
    float health();
    float maxHealth();
    void applyDamage(float amount);
    void heal(float amount);
}
