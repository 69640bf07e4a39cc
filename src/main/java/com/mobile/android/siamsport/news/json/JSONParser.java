/*
 * Turns a JSON object text into nested HashMaps and ArrayLists of plain values, and a map back
 * into JSON text. The constructor parses the text once and keeps the JSONObject.
 * convertJson2HashMap then walks it through toMap and toValue, which call each other for every
 * nested object and array.
 */
package com.mobile.android.siamsport.news.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns JSON text into plain (serializable) HashMaps and ArrayLists, and a map back into JSON.
 */
public class JSONParser {

    private JSONObject json;

    /**
     * Throws JSONException at once when data is not a JSON object text, for example a top-level
     * array.
     */
    public JSONParser(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public HashMap<String, Object> convertJson2HashMap() throws JSONException {
        return toMap(json);
    }

    /** Nested maps become objects, lists arrays and null JSON null. */
    public static String convertData2JSON(HashMap<String, Object> data) {
        return new JSONObject(data).toString();
    }

    private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so the result holds no org.json types. Strings, numbers and
        // booleans pass through unchanged, so [1, null] becomes a list holding 1 and null.
        return value == JSONObject.NULL ? null : value;
    }
}
