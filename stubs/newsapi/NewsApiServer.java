// Stand-in for the news company's HTTP API: serves the menu, feeds, match lists, spinner lists, web pages
// and placeholder images from newsapi/data.json, filtering and paging its data per request.
package newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Runs a JDK HttpServer on the host, port and path of the newsapi.url base, at most one per JVM,
 * because start claims a mark in the system properties and drops it again if starting fails. Each
 * request is logged in REQUESTS and routed by its path under that prefix: menu, feed, match and
 * spinner JSON built from data.json, HTML for pages and news items, PNGs from resources, empty MP4
 * clips, else 404, and 500 on a JSON error. Feed and match rows are filtered by query values
 * naming a row field, and feeds come five per page with ages turned into Bangkok times.
 */
public class NewsApiServer {

    // Robolectric loads this class once per sandbox, so the request list and the "started" mark are kept
    // JVM-wide in the system properties table.
    @SuppressWarnings("unchecked")
    public static final List<String> REQUESTS = (List<String>) shared("newsapi.requests", Collections.synchronizedList(new ArrayList<String>()));

    private static final int PAGE_SIZE = 5;
    /** Query keys that never filter rows. */
    private static final Set<String> NO_FILTER = new HashSet<>(Arrays.asList("device", "format", "key", "page_no"));
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static JSONObject data;

    public static String base() {
        return System.getProperty("newsapi.url", "http://localhost:8089/");
    }

    public static synchronized String start() {
        Object mark = new Object();
        if (shared("newsapi.started", mark) == mark) {
            try {
                URI uri = new URI(base());
                HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
                final String prefix = uri.getPath().isEmpty() ? "/" : uri.getPath();
                server.createContext(prefix, ex -> handle(ex, ex.getRequestURI().getPath().substring(prefix.length())));
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "newsapi");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (Exception e) {
                System.getProperties().remove("newsapi.started");
                throw new IllegalStateException("news API stand-in could not start on " + base(), e);
            }
        }
        return base();
    }

    private static Object shared(String key, Object value) {
        Object old = System.getProperties().putIfAbsent(key, value);
        return old == null ? value : old;
    }

    public static String clipForBrightcoveId(String id) {
        JSONArray items = data().optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (id != null && id.equals(item.optString("brightcove_id", null))) {
                return item.optString("clips", null);
            }
        }
        return null;
    }

    /** data.json with every "{base}" replaced by the base URL. */
    private static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream in = NewsApiServer.class.getResourceAsStream("/newsapi/data.json")) {
                data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base()));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("newsapi/data.json unreadable", e);
            }
        }
        return data;
    }

    private static void handle(HttpExchange ex, String path) throws IOException {
        REQUESTS.add(ex.getRequestURI().toString());
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("api/menu")) {
                send(ex, 200, "application/json; charset=utf-8", data().getJSONObject("menu").toString());
            } else if (path.equals("api/feed")) {
                send(ex, 200, "application/json; charset=utf-8", feed(q).toString());
            } else if (path.equals("api/match")) {
                send(ex, 200, "application/json; charset=utf-8", matches(q).toString());
            } else if (path.equals("api/spinner")) {
                send(ex, 200, "application/json; charset=utf-8", spinner(q.get("list")).toString());
            } else if (path.startsWith("web/page/") && data().getJSONObject("pages").has(path.substring(9))) {
                JSONObject page = data().getJSONObject("pages").getJSONObject(path.substring(9));
                send(ex, 200, "text/html; charset=utf-8", html(page.getString("title"), page.getString("body")));
            } else if (path.startsWith("news/") && find(path.substring(5)) != null) {
                JSONObject item = find(path.substring(5));
                send(ex, 200, "text/html; charset=utf-8", html(item.getString("topic"), "<p>" + item.optString("detail") + "</p>"));
            } else if (path.startsWith("img/") && path.endsWith(".png") && NewsApiServer.class.getResource("/newsapi/" + path.substring(4)) != null) {
                try (InputStream in = NewsApiServer.class.getResourceAsStream("/newsapi/" + path.substring(4))) {
                    send(ex, 200, "image/png", in.readAllBytes());
                }
            } else if (path.startsWith("clip/") && path.endsWith(".mp4")) {
                send(ex, 200, "video/mp4", new byte[0]); // placeholder: no real video
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    /** News, column, clip and gallery items filtered by the query and paged by page_no. */
    private static JSONObject feed(Map<String, String> q) throws JSONException {
        List<JSONObject> rows = select(data().getJSONArray("items"), q);
        if (rows.isEmpty()) {
            return envelope("404", "0", "ไม่พบข่าวในหมวดที่เลือก / No news in this category", null);
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(q.get("page_no")));
        } catch (NumberFormatException e) {
            // no or unreadable page_no: first page
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, rows.size()); i++) {
            JSONObject item = new JSONObject(rows.get(i).toString());
            Object age = item.remove("age");
            if (age != null) {
                item.put("time", LocalDateTime.now(ZoneId.of("Asia/Bangkok")).minusMinutes(Long.parseLong(age.toString())).format(TIME));
            }
            item.put("url", base() + "news/" + item.getString("id"));
            items.put(item);
        }
        return envelope("200", String.valueOf((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE), "OK", items);
    }

    /** Match results, analyses and programme rows filtered by live/active/kind and filter (league). */
    private static JSONObject matches(Map<String, String> q) throws JSONException {
        List<JSONObject> rows = select(data().getJSONArray("matches"), q);
        if (rows.isEmpty()) {
            return envelope("404", "0", "ไม่พบรายการแข่งขัน / No matches found", null);
        }
        return envelope("200", "1", "OK", new JSONObject().put("sub_item", new JSONObject().put("match", new JSONArray(rows))));
    }

    private static JSONObject spinner(String list) throws JSONException {
        Object item = data().getJSONObject("spinners").opt(String.valueOf(list));
        JSONObject header = new JSONObject().put("code", item == null ? "404" : "200")
                .put("message", item == null ? "Unknown list: " + list : "OK");
        return new JSONObject().put("res-code", "200")
                .put("response", new JSONObject().put("header", header).put("result", new JSONObject().put("item", item)));
    }

    private static JSONObject envelope(String code, String pageTotal, String message, Object item) throws JSONException {
        JSONObject header = new JSONObject().put("code", code).put("page_total", pageTotal).put("message", message);
        return new JSONObject().put("response", new JSONObject().put("header", header)
                .put("result", new JSONObject().put("item", item == null ? new JSONArray() : item)));
    }

    /**
     * Rows matching every non-empty query value whose key is a field of these rows ("filter" matches
     * league_name). Keys no row carries are ignored.
     */
    private static List<JSONObject> select(JSONArray all, Map<String, String> q) {
        Set<String> fields = new HashSet<>();
        for (int i = 0; i < all.length(); i++) {
            for (Iterator<String> it = all.optJSONObject(i).keys(); it.hasNext(); ) {
                fields.add(it.next());
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        rowLoop:
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            for (Map.Entry<String, String> e : q.entrySet()) {
                String field = e.getKey().equals("filter") ? "league_name" : e.getKey();
                if (!NO_FILTER.contains(field) && fields.contains(field) && !e.getValue().isEmpty()
                        && !e.getValue().equals(row.optString(field, null))) {
                    continue rowLoop;
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static JSONObject find(String id) {
        JSONArray items = data().optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString("id").equals(id)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    /** Lenient: empty pairs are skipped, a key without "=" gets an empty value. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
