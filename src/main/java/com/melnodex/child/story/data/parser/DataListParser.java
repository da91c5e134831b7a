/*
 * Reads a paged list where keyName points to an object holding hasmore, curpage and a data array
 * of items. Each item is parsed by the given ItemParser, kept only if the optional filter accepts
 * it, and replaced by the optional callback's result.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import frame.base.core.callback.Callback;
import frame.base.core.callback.Filter;
import core.android.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataListParser<T> implements ListParser<T> {

    @Override
    public DuoList<T> parse(JSONObject json, String keyName, ItemParser<T> parser, Filter<T> filter, Callback<T> callback) {
        if (json == null) {
            return null;
        }
        JSONObject data = null;
        try {
            data = JsonUtils.getJSONObject(json, keyName);
        } catch (Exception e) {
            return null;
        }

        // A missing or non-object key gives null, unlike a missing data array, which still yields
        // an empty list with paging set.
        if (data == null) {
            return null;
        }
        DuoList<T> ret = new DuoList<T>();

        int hasmore = JsonUtils.getInt(data, "hasmore", 0);
        if (hasmore == 1) {
            ret.setHasMore(true);
        } else {
            ret.setHasMore(false);
        }
        // curpage is kept as sent, defaulting to 1, with no zero-based shift.
        ret.setCurPage(JsonUtils.getInt(data, "curpage", 1));

        JSONArray list = null;
        try {
            list = data.getJSONArray("data");
        } catch (Exception e) {
        }

        if (list != null) {
            try {
                final int len = list.length();

                // An item that fails to parse ends the loop, and earlier items are kept.
                for (int i = 0; i < len; i++) {
                    final JSONObject js = list.getJSONObject(i);

                    T entity = parser.parse(js);

                    if (filter == null || filter.accept(entity)) {
                        if (callback != null) {
                            entity = callback.apply(entity, null);
                        }
                        ret.add(entity);
                    }
                }
            } catch (Exception e) {
            }
        }

        return ret;
    }


    @Override
    public JSONObject serialize(DuoList<T> src, ItemParser<T> parser) {
        return null;
    }
}
