/*
 * Single-method callback for one event type, usable as a lambda.
 */
package com.evlelor.godsim.events;

@FunctionalInterface
public interface EventListener<T extends GameEvent> {
    void onEvent(T event);
}
