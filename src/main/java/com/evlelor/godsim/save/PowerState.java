/*
 * Serializable snapshot of mana, the selected power id (null when none) and remaining cooldown
 * keyed by power id.
 */
package com.evlelor.godsim.save;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class PowerState implements Serializable {
    private static final long serialVersionUID = 1L;

    public float mana;
    public Map<String, Integer> cooldowns = new HashMap<>();
    public String selectedPowerId;

}
