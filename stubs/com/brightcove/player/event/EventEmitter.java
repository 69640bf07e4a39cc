// Stand-in for the Brightcove player SDK's event emitter: dispatches events to the listeners of their type.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    /**
     * Adds the listener and returns nothing, while the Brightcove emitter's on returns a token
     * that off uses to remove that one listener.
     */
    public void on(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) listeners.put(type, list = new ArrayList<>());
        list.add(listener);
    }

    public void off() { listeners.clear(); }

    public void emit(String type) { emit(type, new HashMap<String, Object>()); }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        event.properties.putAll(properties);
        dispatch(event);
    }

    /** Emits an event whose answer (respond) goes to onResponse. */
    public void request(String type, EventListener onResponse) {
        Event event = new Event(type);
        event.responder = onResponse;
        dispatch(event);
    }

    public void respond(Event event) {
        if (event.responder != null) event.responder.processEvent(event);
    }

    private void dispatch(Event event) {
        List<EventListener> list = listeners.get(event.getType());
        if (list == null) return;
        for (EventListener l : new ArrayList<>(list)) l.processEvent(event);
    }
}
