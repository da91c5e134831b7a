/*
 * Reads a paged list stored as a JSON array under a given key, where element 0 holds only the
 * paging fields hasmore and curpage and every later element is one item turned into T by the
 * supplied ItemParser. parse finds the array and hands it to parseArray. parseArray keeps an item
 * only if the optional filter accepts it, and replaces it with the optional callback's result
 * before adding it.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import frame.base.core.callback.Callback;
import frame.base.core.callback.Filter;
import core.android.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrayParser<T> implements ListParser<T> {

    @Override
    public DuoList<T> parse(JSONObject json, String keyName, ItemParser<T> parser, Filter<T> filter, Callback<T> callback) {
        if (json == null) {
            return null;
        }
        JSONArray array = null;
        try {
            array = json.getJSONArray(keyName);
        } catch (Exception e) {
        }
        if (array == null) {
            return null;
        }
        return parseArray(array, parser, filter, callback);
    }

    public DuoList<T> parseArray(JSONArray array, ItemParser<T> parser, Filter<T> filter, Callback<T> callback) {
        if (array == null) {
            return null;
        }
        DuoList<T> ret = new DuoList<T>();
        try {
            final int len = array.length();
            // Element 0 is metadata, not an item, so an empty array throws here and the whole
            // result becomes null.
            JSONObject user = array.getJSONObject(0);

            int hasmore = JsonUtils.getInt(user, "hasmore", 0);
            if (hasmore == 1)
                ret.setHasMore(true);
            else
                ret.setHasMore(false);
            // curpage is kept as sent, defaulting to 1, with no zero-based shift.
            ret.setCurPage(JsonUtils.getInt(user, "curpage", 1));

            for (int i = 1; i < len; i++) {
                final JSONObject json = array.getJSONObject(i);

                T commonBean = parser.parse(json);

                if (filter == null || filter.accept(commonBean)) {
                    if (callback != null) {
                        commonBean = callback.apply(commonBean, null);
                    }
                    ret.add(commonBean);
                }
            }
        } catch (Exception e) {
            // One bad element discards every item parsed so far.
            return null;
        }

        return ret;
    }

    @Override
    public JSONObject serialize(DuoList<T> src, ItemParser<T> parser) {
        return null;
    }
}
