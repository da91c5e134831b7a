/*
 * Reads a paged list whose hasmore and curpage sit at the top level and whose items form an array
 * directly under keyName. Each item is parsed, filtered and passed through the optional callback.
 * serialize writes the items under list, so parse with keyName list reads them back, but paging is
 * not written and comes back as false and 1.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import frame.base.core.callback.Callback;
import frame.base.core.callback.Filter;
import core.android.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultListParser<T> implements ListParser<T> {

    @Override
    public DuoList<T> parse(JSONObject appRet, String keyName, ItemParser<T> parser, Filter<T> filter, Callback<T> callback) {
        if(appRet==null){
            return null;
        }
        // A null input gives null, but a missing array still gives an empty list.
        DuoList<T> ret = new DuoList<T>();

        int hasmore = JsonUtils.getInt(appRet, "hasmore", 0);
        if (hasmore == 1)
            ret.setHasMore(true);
        else
            ret.setHasMore(false);

        ret.setCurPage(JsonUtils.getInt(appRet, "curpage", 1));

        //--- parse list
        JSONArray list = null;
        try {
            list = appRet.getJSONArray(keyName);
        } catch (Exception e) {
        }

        if (list != null) {
            try {
                final int len = list.length();

                // A failing item ends the loop, and items added before it remain.
                for (int i = 0; i < len; i++) {
                    final JSONObject json = list.getJSONObject(i);

                    T commonBean = parser.parse(json);

                    if (filter == null || filter.accept(commonBean)) {
                        if (callback != null) {
                            commonBean = callback.apply(commonBean, null);
                        }
                        ret.add(commonBean);
                    }
                }
            } catch (Exception e) {
            }
        }

        return ret;
    }

    @Override
    public JSONObject serialize(DuoList<T> src, ItemParser<T> parser) {
        JSONObject localSetsJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Requires a non-null src; items are written in iteration order.
        for (T pl : src) {
            jsonArray.put(parser.serialize(pl));
        }
        try {
            localSetsJson.put("list", jsonArray);
        } catch (JSONException e) {
        }
        return localSetsJson;
    }
}
