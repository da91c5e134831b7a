/*
 * Two strategies turn a server list response into a DuoList of CommonBean, each item built by the
 * shared CommonBeanParser instance with no base URL. Callers pick V1 or V2 to match the response
 * layout. Both keep an item only if the optional filter accepts it, and replace it with the
 * callback's result before adding it. They differ in how failures end: V1 returns null on any
 * error, while V2 keeps the paging fields and whatever items were already read.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

import frame.base.core.callback.Callback;
import frame.base.core.callback.Filter;
import core.android.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析从后台获取的列表数据。
 *
 * V1: 指定键下为数组，第一项含 hasmore/curpage，其余各项为条目。
 * V2: 指定键下为对象，含 hasmore/curpage 及 list 数组。
 */
public enum CommonBeanListParser {

    V1 {
        @Override
        public DuoList<CommonBean> parse(
                final JSONObject appRet,
                final String keyName,
                final Filter<CommonBean> filter,
                final Callback<CommonBean> callback
                                        ) {

            if(appRet==null){
                return null;
            }

            JSONArray data = null;
            try {
                data = appRet.getJSONArray(keyName);
            } catch (Exception e) {
            }
            if(data==null){
                return null;
            }
            DuoList<CommonBean> ret = new DuoList<CommonBean>();

            try{
                final int len = data.length();
                JSONObject user = data.getJSONObject(0);

                // Unlike V2, hasmore is read strictly here, so a missing or non-numeric value
                // throws and the result is null.
                int hasmore = user.getInt("hasmore");
                if (hasmore == 1)
                    ret.setHasMore(true);
                else
                    ret.setHasMore(false);
                // The page number is stored zero-based: curpage 3 becomes 2, and a missing curpage
                // becomes 0.
                ret.setCurPage(JsonUtils.getInt(user, "curpage", 1) - 1);

                // Starts at 1 because element 0 carries only the paging fields.
                for (int i = 1; i < len; i++) {
                    final JSONObject json = data.getJSONObject(i);

                    CommonBean commonBean = CommonBeanParser.getInstance().parse(json);

                    if (filter == null || filter.accept(commonBean)) {
                        if (callback != null) {
                            commonBean = callback.apply(commonBean, null);
                        }
                        ret.add(commonBean);
                    }
                }
            } catch (Exception e) {
                // Any failure, including an empty array, drops every item read so far.
                return null;
            }

            return ret;
        }

    },

    V2 {
        @Override
        public DuoList<CommonBean> parse(
                final JSONObject appRet,
                final String keyName,
                final Filter<CommonBean> filter,
                final Callback<CommonBean> callback
        ){
            if(appRet==null){
                return null;
            }

            JSONObject data = null;
            try {
                data = appRet.getJSONObject(keyName);
            } catch (Exception e) {
            }
            if(data==null){
                return null;
            }
            DuoList<CommonBean> ret = new DuoList<CommonBean>();

            int hasmore = JsonUtils.getInt(data, "hasmore", 0);
            if (hasmore == 1) {
                ret.setHasMore(true);
            } else {
                ret.setHasMore(false);
            }
            // Same zero-based shift as V1, so curpage 1 is stored as 0.
            ret.setCurPage(JsonUtils.getInt(data, "curpage", 1) - 1);

            JSONArray list = null;
            try {
                list = data.getJSONArray("list");
            } catch (Exception e) {
            }

            // A missing list still returns an empty DuoList with paging set, not null.
            if (list != null){
                try{
                    final int len = list.length();

                    // A failing item ends the loop early, and items already added stay in the
                    // result.
                    for (int i = 0; i < len; i++) {
                        final JSONObject json = list.getJSONObject(i);

                        CommonBean commonBean = CommonBeanParser.getInstance().parse(json);
                        if (filter == null || filter.accept(commonBean)) {
                            if (callback != null) {
                                commonBean = callback.apply(commonBean, null);
                            }
                            ret.add(commonBean);
                        }
                    }
                } catch (Exception e){
                }
            }

            return ret;
        }
    };

    /**
     * Each constant parses the value under keyName of appRet, and a null appRet or a missing key
     * gives null.
     */
    public abstract DuoList<CommonBean> parse(
            final JSONObject appRet,
            final String keyName,
            final Filter<CommonBean> filter,
            final Callback<CommonBean> callback
    );

    public JSONObject serialize(DuoList<CommonBean> src) {
        return null;
    }
}
