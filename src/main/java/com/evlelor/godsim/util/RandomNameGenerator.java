/*
 * Builds village names by joining one random prefix to one random suffix, which gives 15×13 = 195
 * possible names; a seeded Random yields the same sequence of names.
 */
package com.evlelor.godsim.util;

import java.util.Random;

public final class RandomNameGenerator {
    private static final String[] PREFIXES = {
            "Ald", "Bran", "Cor", "Dun", "Eld", "Fal", "Gal", "Hir", "Ith", "Kor",
            "Lum", "Mor", "Ner", "Or", "Pel"
    };

    private static final String[] SUFFIXES = {
            "heim", "ford", "hafen", "tal", "hain", "stein", "moor", "gard", "fels", "dorf", "au", "quell", "wacht"
    };

    private RandomNameGenerator() {
    }

    /**
     * The prefix is drawn before the suffix; swapping the draws changes the names a seeded Random
     * produces.
     */
    public static String villageName(Random random) {
        return PREFIXES[random.nextInt(PREFIXES.length)] + SUFFIXES[random.nextInt(SUFFIXES.length)];
    }
}
