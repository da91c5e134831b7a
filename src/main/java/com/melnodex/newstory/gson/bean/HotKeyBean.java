/*
 * Gson target for the hot search words list; getList is null when the response has no list.
 */
package com.melnodex.newstory.gson.bean;

import java.util.List;

/**
 * Hot search words response: {"list":["word", ...]}.
 */
public class HotKeyBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
