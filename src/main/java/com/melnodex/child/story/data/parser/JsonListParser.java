/*
 * Converts between org.json data and DuoList collections using a caller-supplied ItemParser. The
 * parseList overloads all funnel into the JSONArray version. It parses each element, drops null
 * and filtered-out items, and silently skips elements that raise JSONException. toJson goes the
 * other way: it serializes each item and wraps the resulting array under a "list" key.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import frame.base.core.callback.Filter;

/**
 * 功能:列表解析
 * <p/>
 */
public class JsonListParser {

    /**
     * A null array yields an empty list. Each element must be a JSONObject. With a null filter
     * every non-null parse result is kept, so only items the parser maps to null are dropped.
     */
    public static <T, V extends ItemParser<T>> DuoList<T> parseList(JSONArray iArray,
                                                                    V iParser, Filter<T> iFilter) {
        DuoList<T> list = new DuoList<T>();
        if (iArray != null) {
            for (int i = 0; i < iArray.length(); i++) {
                try {
                    T b = iParser.parse(iArray.getJSONObject(i));
                    if (b != null && (iFilter == null || (iFilter != null && iFilter.accept(b)))) {
                        list.add(b);
                    }
                } catch (JSONException e) {

                }
            }
        }
        return list;
    }

    public static <T, V extends ItemParser<T>> DuoList<T> parseList(JSONObject iArray,
                                                                    String iKey, V iParser, Filter<T> iFilter) {
        // Stays null when the key is missing or does not hold an array, which the JSONArray
        // overload turns into an empty list rather than an error.
        JSONArray array = null;
        try {
            array = iArray.getJSONArray(iKey);
        } catch (JSONException e) {

        }
        return parseList(array, iParser, iFilter);
    }

    public static <T, V extends ItemParser<T>> DuoList<T> parseList(JSONObject iArray,
                                                                    String iKey, V iParser) {
        return parseList(iArray, iKey, iParser, null);
    }

    /**
     * 将列表序列化为带有list字段的json
     * @param iList
     * @param iParer
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V extends ItemParser<T>> JSONObject toJson(DuoList<T> iList, V iParer) {
        JSONArray jsonArray = new JSONArray();
        Iterator iterator = iList.iterator();
        while (iterator.hasNext()){
            T object = (T)iterator.next();
            JSONObject json = iParer.serialize(object);
            // Items the serializer maps to null are left out, so the output array can be shorter
            // than the input list.
            if(null != json) {
                jsonArray.put(json);
            }
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
