/*
 * Entity categories; each drives selection priority and texture id.
 */
package com.evlelor.godsim.entity;

public enum EntityKind {
    HUMAN,
    ANIMAL,
    VILLAGE,
    TREE
}
