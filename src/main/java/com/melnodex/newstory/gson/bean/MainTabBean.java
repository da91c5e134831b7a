/*
 * Holds the main tab response: a list of hot keyword strings and a list of tabs. The tab list is
 * filled from either of two JSON keys. Each TabInfo carries only an id, a method and a name, and
 * its static toCommonBean copies exactly those three fields into a new CommonBean. No host or URL
 * joining takes place here.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.child.story.data.CommonBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainTabBean {
    private List<String> hotkey;
    /**
     * Gson maps either the "list" or the "data" key to this field, so both response shapes fill
     * the same tab list.
     */
    @SerializedName(value = "list", alternate = {"data"})
    private List<TabInfo> list;

    public MainTabBean(List<String> hotkey, List<TabInfo> list) {
        this.hotkey = hotkey;
        this.list = list;
    }

    public List<String> getHotkey() {
        return hotkey;
    }

    public List<TabInfo> getList() {
        return list;
    }

    public void setHotkey(List<String> hotkey) {
        this.hotkey = hotkey;
    }

    public void setList(List<TabInfo> list) {
        this.list = list;
    }

    public static class TabInfo {
        private int id;
        private int method;
        private String name;

        public TabInfo(int id, int method, String name) {
            this.id = id;
            this.method = method;
            this.name = name;
        }

        /**
         * TabInfo has no path fields, so unlike the other conversions this one does no cdnhost
         * joining and leaves every other CommonBean field at its default.
         */
        public static CommonBean toCommonBean(TabInfo bean) {
            CommonBean common = new CommonBean();
            common.mRid = bean.getId();
            common.mRequestType = bean.getMethod();
            common.mName = bean.getName();
            return common;
        }

        public int getId() {
            return id;
        }

        public int getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
