/*
 * Converts a paged DuoList of T to and from JSON, passing each item to an ItemParser with optional
 * filtering and callback mapping.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import frame.base.core.callback.Callback;
import frame.base.core.callback.Filter;

import org.json.JSONObject;

public interface ListParser<T> {
    DuoList<T> parse(JSONObject json, String keyName, ItemParser<T> parser, Filter<T> filter, Callback<T> callback);

    JSONObject serialize(DuoList<T> src, ItemParser<T> parser);

}
