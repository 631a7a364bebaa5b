/*
 * Keeps a short list of messages that expire after a number of ticks. add logs and appends each
 * message and trims the oldest beyond maxEntries, and tick counts every entry down and drops those
 * that reach zero.
 */
package com.evlelor.godsim.simulation;

import com.badlogic.gdx.utils.Array;
import com.evlelor.godsim.util.DevLogger;

public final class GameMessageLog {
    public static final class Entry {
        private final String text;
        private int remainingTicks;

        private Entry(String text, int remainingTicks) {
            this.text = text;
            this.remainingTicks = remainingTicks;
        }

        public String text() {
            return text;
        }

        public int remainingTicks() {
            return remainingTicks;
        }

        private void tick() {
            remainingTicks--;
        }
    }

    private final Array<Entry> entries = new Array<>();
    private int maxEntries = 10;

    public void add(String text) {
        // The default lifetime is 260 ticks.
        add(text, 20 * 13);
    }

    public void add(String text, int durationTicks) {
        if (text == null || text.isBlank()) {
            return;
        }
        DevLogger.info("SIM", text);
        entries.add(new Entry(text, Math.max(1, durationTicks)));
        if (entries.size > maxEntries) {
            // libGDX removeRange includes the end index, so with 11 entries and a limit of 10 only
            // index 0 is removed.
            entries.removeRange(0, entries.size - (maxEntries + 1));
        }
    }

    public void tick() {
        // Iterates backwards so that removing an entry does not shift the ones still to be
        // visited.
        for (int i = entries.size - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            entry.tick();
            if (entry.remainingTicks() <= 0) {
                entries.removeIndex(i);
            }
        }
    }

    public Array<Entry> entries() {
        return entries;
    }

    public void setMaxEntries(int maxEntries) {
        this.maxEntries = Math.max(3, maxEntries);
    }
}
