/*
 * Holds a leader's fixed name, title and trait strings alongside a mutable legitimacy score, which
 * the setter keeps within 0 to 100.
 */
package com.evlelor.godsim.kingdom;

public final class LeaderProfile {
    private final String name;
    private final String title;
    private final String trait;
    private float legitimacy;

    public LeaderProfile(String name, String title, String trait, float legitimacy) {
        this.name = name;
        this.title = title;
        this.trait = trait;
        this.legitimacy = legitimacy;
    }

    public String name() {
        return name;
    }

    public String title() {
        return title;
    }

    public String trait() {
        return trait;
    }

    public float legitimacy() {
        return legitimacy;
    }

    public void setLegitimacy(float legitimacy) {
        // Clamps into 0..100: 120 becomes 100, -5 becomes 0, and 42.5 stays 42.5.
        this.legitimacy = Math.max(0f, Math.min(100f, legitimacy));
    }
}
