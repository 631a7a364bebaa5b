/*
 * Routes published events to listeners that are grouped by event class. publish checks every
 * registered class against the event's runtime class and calls each matching list in order, so one
 * event can reach listeners of several types.
 */
package com.evlelor.godsim.events;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public final class EventBus {
    private final ObjectMap<Class<?>, Array<EventListener<?>>> listeners = new ObjectMap<>();

    /**
     * A listener subscribed twice is stored twice and is called twice.
     */
    public <T extends GameEvent> void subscribe(Class<T> type, EventListener<T> listener) {
        Array<EventListener<?>> list = listeners.get(type);
        if (list == null) {
            list = new Array<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    @SuppressWarnings("unchecked")
    public void publish(GameEvent event) {
        Class<?> eventType = event.getClass();
        // Listeners registered for a supertype also receive the event
        for (ObjectMap.Entry<Class<?>, Array<EventListener<?>>> entry : new ObjectMap.Entries<>(listeners)) {
            if (entry.key.isAssignableFrom(eventType)) {
                for (int i = 0; i < entry.value.size; i++) {
                    // The cast holds because the key matched: the listener was subscribed for this
                    // event's class or a supertype of it.
                    EventListener<GameEvent> listener = (EventListener<GameEvent>) entry.value.get(i);
                    listener.onEvent(event);
                }
            }
        }
    }
}
