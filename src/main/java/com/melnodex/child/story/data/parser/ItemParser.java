/*
 * Converts one value of type T to and from a JSONObject.
 */
package com.melnodex.child.story.data.parser;

import org.json.JSONException;
import org.json.JSONObject;

public interface ItemParser<T> {
    T parse(JSONObject json) throws JSONException;
    JSONObject serialize(T src);

}
