/*
 * Flat generic container for a response block. It holds metadata (id, name, picture, a long play
 * count, track and column counts, CDN host) and keeps one page of items of type T directly on the
 * object with its paging state, rather than in a nested list bean as DataBean does.
 */
package com.melnodex.newstory.gson.bean.wrap;

import java.util.List;

public class DataV1Bean<T> {

    private int id;
    private String name;
    private String pic;
    /**
     * The play count is a long here, unlike the int play count in DataBean.
     */
    private long playcnt;
    private int tracks;
    private int colnum;
    private String cdnhost;
    private int curpage;
    /**
     * Paging flag read by hasMore; the field and accessor names use the spelling hsamore.
     */
    private int hsamore;
    private List<T> list;

    public String getCdnhost() {
        return cdnhost;
    }

    public int getColnum() {
        return colnum;
    }

    public int getCurpage() {
        return curpage;
    }

    public int getHsamore() {
        return hsamore;
    }

    public int getId() {
        return id;
    }

    public List<T> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public long getPlaycnt() {
        return playcnt;
    }

    /**
     * Only the value 1 means more pages exist; 0 or any other value gives false.
     */
    public boolean hasMore() {
        return hsamore == 1;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setColnum(int colnum) {
        this.colnum = colnum;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setHsamore(int hsamore) {
        this.hsamore = hsamore;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }
}
