/*
 * Marker type shared by all game event classes.
 */
package com.evlelor.godsim.events;

public interface GameEvent {
}
