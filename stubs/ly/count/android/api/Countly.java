// Stand-in for the Countly analytics SDK: keeps the server, key and recorded events; contacts no server.
package ly.count.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * recordEvent only appends to an in-memory list, where the Countly SDK queues events to send to
 * its server.
 */
public class Countly {

    public static class Event {
        public final String key;
        public final Map<String, String> segmentation;
        public final int count;

        Event(String key, Map<String, String> segmentation, int count) {
            this.key = key;
            this.segmentation = segmentation;
            this.count = count;
        }
    }

    private static final Countly instance = new Countly();
    private final List<Event> events = new ArrayList<>();
    private String serverUrl, appKey;

    public static Countly sharedInstance() { return instance; }

    public void init(Context context, String serverUrl, String appKey) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
        events.add(new Event(key, new HashMap<>(segmentation), count));
    }

    public List<Event> getEvents() { return events; }
}
