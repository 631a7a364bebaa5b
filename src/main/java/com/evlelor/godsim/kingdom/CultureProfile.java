/*
 * Immutable culture description: a name plus four float weights for martial, faith, growth and
 * craftsmanship, stored once by the constructor and only read afterward.
 */
package com.evlelor.godsim.kingdom;

public final class CultureProfile {
    private final String name;
    private final float martial;
    private final float faith;
    private final float growth;
    private final float craftsmanship;

    /**
     * No range check is applied; the default profile that Kingdom builds passes 0.5 for every
     * weight.
     */
    public CultureProfile(String name, float martial, float faith, float growth, float craftsmanship) {
        this.name = name;
        this.martial = martial;
        this.faith = faith;
        this.growth = growth;
        this.craftsmanship = craftsmanship;
    }

    public String name() {
        return name;
    }

    public float martial() {
        return martial;
    }

    public float faith() {
        return faith;
    }

    public float growth() {
        return growth;
    }

    public float craftsmanship() {
        return craftsmanship;
    }
}
