/*
 * Factory methods that each return a new DuoHttpRequest paired with a parser from that parser
 * class's getInstance(). The parser chosen fixes the request's result type as a JSONObject, a
 * JSONArray or a String.
 */
package com.melnodex.child.story.base.network;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melnodex.child.story.data.util.JsonArrayParser;
import com.melnodex.child.story.data.util.JsonObjectParser;
import com.melnodex.child.story.data.util.StringParser;

public class HttpRequests {
    public static DuoHttpRequest<JSONObject, JsonObjectParser> getJsonObjectRequest() {
        return new DuoHttpRequest<>(JsonObjectParser.getInstance());
    }

    public static DuoHttpRequest<JSONArray, JsonArrayParser> getJsonArrayRequest() {
        return new DuoHttpRequest<>(JsonArrayParser.getInstance());
    }

    public static DuoHttpRequest<String, StringParser> getStringRequest() {
        return new DuoHttpRequest<>(StringParser.getInstance());
    }
}
