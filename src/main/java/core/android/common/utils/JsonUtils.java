/*
 * Reads typed values out of an org.json object without throwing. Every reader first turns a null
 * object into the default, then hands off to the matching opt method of JSONObject. The get*
 * methods are aliases that either fix the default (0, 0L or "") or forward to the opt* readers.
 * The string readers return coerced text or the raw value's text.
 */
package core.android.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe readers over JSONObject: a missing key or a null object gives the default.
 */
public class JsonUtils {
    public static int optInt(JSONObject o, String key, int def) {
        return o == null ? def : o.optInt(key, def);
    }

    public static String optString(JSONObject o, String key, String def) {
        // isNull is true both for a missing key and for an explicit JSON null, so {"k":null} gives
        // def rather than the text "null".
        return o == null || o.isNull(key) ? def : o.optString(key, def);
    }

    public static JSONObject optJSONObject(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }

    /** The value as JSON text (an object or array is serialised), "" when missing. */
    public static String optJsonString(JSONObject o, String key) {
        String s = getRawString(o, key);
        return s == null ? "" : s;
    }

    public static int getInt(JSONObject o, String key) {
        return optInt(o, key, 0);
    }

    public static int getInt(JSONObject o, String key, int def) {
        return optInt(o, key, def);
    }

    public static String getString(JSONObject o, String key) {
        return optString(o, key, "");
    }

    public static String getString(JSONObject o, String key, String def) {
        return optString(o, key, def);
    }

    public static long getLong(JSONObject o, String key) {
        return getLong(o, key, 0L);
    }

    public static long getLong(JSONObject o, String key, long def) {
        return o == null ? def : o.optLong(key, def);
    }

    public static boolean getBoolean(JSONObject o, String key, boolean def) {
        return o == null ? def : o.optBoolean(key, def);
    }

    public static double getDouble(JSONObject o, String key, double def) {
        return o == null ? def : o.optDouble(key, def);
    }

    public static JSONObject getJSONObject(JSONObject o, String key) {
        return optJSONObject(o, key);
    }

    public static JSONArray getJSONArray(JSONObject o, String key) {
        return o == null ? null : o.optJSONArray(key);
    }

    /** The value's own text, or null when missing. */
    public static String getRawString(JSONObject o, String key) {
        if (o == null || o.isNull(key)) {
            return null;
        }
        // String.valueOf calls the value's toString, so a nested object or array comes back as its
        // JSON text and a number as its digits. For example, {"n":{"a":1}} read at "n" gives
        // {"a":1}.
        return String.valueOf(o.opt(key));
    }
}
