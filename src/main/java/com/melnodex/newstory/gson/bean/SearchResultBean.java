/*
 * Holds one page of search results: the current page, a cdnhost and two result groups. Audio holds
 * a list of AudioBean tracks and Album holds a list of AudioCateBean entries. Each group has its
 * own integer hasmore flag, which getHasMore reads as a boolean.
 */
package com.melnodex.newstory.gson.bean;

import java.util.List;

public class SearchResultBean {

    private int curpage;
    /**
     * A separate field from BaseBean's cdnhost, and nothing here copies it into the AudioBean or
     * AudioCateBean entries.
     */
    private String cdnhost;
    private Album album;
    private Audio audio;

    public SearchResultBean(int curpage, String cdnhost, Album album, Audio audio) {
        this.curpage = curpage;
        this.cdnhost = cdnhost;
        this.album = album;
        this.audio = audio;
    }

    public Album getAlbum() {
        return album;
    }

    public Audio getAudio() {
        return audio;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public int getCurpage() {
        return curpage;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public static class Audio {
        private int hasmore;
        private List<AudioBean> list;

        public Audio(int hasmore, List<AudioBean> list) {
            this.hasmore = hasmore;
            this.list = list;
        }

        /**
         * True only when hasmore is exactly 1; 0, 2 and -1 all read as false, while getHasmore
         * still returns the raw value.
         */
        public boolean getHasMore() {
            return hasmore == 1;
        }

        public int getHasmore() {
            return hasmore;
        }

        public List<AudioBean> getList() {
            return list;
        }

        public void setHasmore(int hasmore) {
            this.hasmore = hasmore;
        }

        public void setList(List<AudioBean> list) {
            this.list = list;
        }
    }

    public static class Album {
        private int hasmore;
        private List<AudioCateBean> list;

        public Album(int hasmore, List<AudioCateBean> list) {
            this.hasmore = hasmore;
            this.list = list;
        }


        /**
         * Same rule as Audio.getHasMore: only a value of exactly 1 means more results.
         */
        public boolean getHasMore() {
            return hasmore == 1;
        }

        public int getHasmore() {
            return hasmore;
        }

        public List<AudioCateBean> getList() {
            return list;
        }

        public void setHasmore(int hasmore) {
            this.hasmore = hasmore;
        }

        public void setList(List<AudioCateBean> list) {
            this.list = list;
        }
    }
}
