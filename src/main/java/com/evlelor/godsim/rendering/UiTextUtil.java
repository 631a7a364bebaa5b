/*
 * Fits text into a pixel width with a BitmapFont and a caller-supplied GlyphLayout, which every
 * measurement overwrites. ellipsize cuts a single line; wrap breaks words into lines and shortens
 * the last one.
 */
package com.evlelor.godsim.rendering;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.ArrayList;
import java.util.List;

public final class UiTextUtil {
    private static final String ELLIPSIS = "...";

    private UiTextUtil() {
    }

    public static String ellipsize(BitmapFont font, GlyphLayout glyphLayout, String text, float maxWidth) {
        String safe = text != null ? text : "";
        // Text of three characters or fewer is returned as is, even when too wide. Longer text
        // loses one character per step, each candidate measured with "..." appended. Trailing
        // spaces are dropped before the ellipsis; if nothing fits, only "..." remains.
        if (safe.length() <= ELLIPSIS.length() || width(font, glyphLayout, safe) <= maxWidth) {
            return safe;
        }
        int end = safe.length();
        while (end > 0 && width(font, glyphLayout, safe.substring(0, end) + ELLIPSIS) > maxWidth) {
            end--;
        }
        return end > 0 ? safe.substring(0, end).stripTrailing() + ELLIPSIS : ELLIPSIS;
    }

    public static List<String> wrap(BitmapFont font, GlyphLayout glyphLayout, String text, float maxWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : (text != null ? text : "").trim().split("\\s+")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // Greedy wrap: the first word of a line is always placed, even when wider than
            // maxWidth. Null or blank text gives one empty line.
            if (line.isEmpty() || width(font, glyphLayout, candidate) <= maxWidth) {
                line = candidate;
                continue;
            }
            lines.add(line);
            line = word;
        }
        lines.add(line);
        int limit = Math.max(1, maxLines);
        // Overflow lines are joined onto the last allowed line, which ellipsize then shortens.
        // With five lines and maxLines 3, lines one and two stay and lines three to five merge. A
        // maxLines below 1 counts as 1.
        if (lines.size() > limit) {
            String rest = String.join(" ", lines.subList(limit - 1, lines.size()));
            lines = new ArrayList<>(lines.subList(0, limit - 1));
            lines.add(rest);
        }
        int last = lines.size() - 1;
        lines.set(last, ellipsize(font, glyphLayout, lines.get(last), maxWidth));
        return lines;
    }

    private static float width(BitmapFont font, GlyphLayout glyphLayout, String text) {
        glyphLayout.setText(font, text);
        return glyphLayout.width;
    }
}
