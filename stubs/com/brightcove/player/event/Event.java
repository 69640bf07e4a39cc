// Stand-in for the Brightcove player SDK's event: a type and its properties.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    public Map<String, Object> properties = new HashMap<>();
    private final String type;
    EventListener responder;

    Event(String type) { this.type = type; }

    public String getType() { return type; }
}
