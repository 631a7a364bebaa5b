/*
 * Tabs of the human inspector, each holding the label text shown for it.
 */
package com.evlelor.godsim.rendering;

public enum HumanInspectorTab {
    OVERVIEW("Overview"),
    NEEDS("Needs"),
    TASK_AI("Task / AI"),
    TRAITS("Traits");

    private final String label;

    HumanInspectorTab(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
