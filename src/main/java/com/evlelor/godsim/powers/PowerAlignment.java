/*
 * Classifies a power's effect; PowerManager maps it to the flags and incident type it publishes.
 */
package com.evlelor.godsim.powers;

public enum PowerAlignment {
    BENEFICIAL,
    DESTRUCTIVE,
    NEUTRAL
}
