/*
 * States of a task slot; BLOCKED and COMPLETED are final, the rest follow its assignments.
 */
package com.evlelor.godsim.building;

public enum ConstructionTaskState {
    FREE,
    RESERVED,
    ACTIVE,
    BLOCKED,
    COMPLETED
}
