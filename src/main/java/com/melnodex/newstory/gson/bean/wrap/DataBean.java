/*
 * Generic container for a response block: metadata fields plus two paged lists, nav and list, each
 * a ListBean of items of type T. ListBean.getCommonBeanL converts its items into CommonBean
 * objects inside a DuoList. It stamps each item with the cdnhost argument, joins that host onto
 * each play URL, and copies the page number and has-more flag.
 */
package com.melnodex.newstory.gson.bean.wrap;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.newstory.gson.bean.BaseBean;
import com.melnodex.newstory.gson.bean.IToCommonBean;

import app.home.url.UrlUtils;

import java.util.List;

public class DataBean<T> {

    private String cdnhost;
    private int id;
    private String name;

    /**
     * nav and list share the same item type T, so both convert through the same getCommonBeanL
     * path.
     */
    private ListBean<T> nav;
    private ListBean<T> list;
    private String pic;
    private int playcnt;
    private int tracks;
    private int colnum;
    private String restype;
    private int banlist;
    private int method;

    public int getBanlist() {
        return banlist;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public int getColnum() {
        return colnum;
    }

    public int getId() {
        return id;
    }

    public ListBean<T> getList() {
        return list;
    }

    public int getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public ListBean<T> getNav() {
        return nav;
    }

    public String getPic() {
        return pic;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public String getRestype() {
        return restype;
    }

    public int getTracks() {
        return tracks;
    }

    public void setBanlist(int banlist) {
        this.banlist = banlist;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setColnum(int colnum) {
        this.colnum = colnum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setList(ListBean<T> list) {
        this.list = list;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNav(ListBean<T> nav) {
        this.nav = nav;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPlaycnt(int playcnt) {
        this.playcnt = playcnt;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    /**
     * One page of items of type M, with its paging state: curpage, a hasmore flag in which 1 means
     * more pages exist, and a list-type string.
     */
    public static class ListBean<M> {

        private int hasmore;
        private int curpage;
        private String listtype;
        private List<M> data;

        /**
         * Returns a DuoList holding only paging state when data is null, empty, or its first
         * element does not implement IToCommonBean. Only the first element is checked, and every
         * element is then cast to IToCommonBean, so all items must implement it or the cast throws
         * ClassCastException.
         */
        public DuoList<CommonBean> getCommonBeanL(String cdnhost) {
            DuoList<CommonBean> dl = new DuoList<>();
            // instanceof is false for null, so a missing list skips conversion entirely.
            if (data instanceof List) {
                if (data != null && data.size() > 0 && data.get(0) instanceof IToCommonBean) {
                    for (int i = 0; i < data.size(); ++i) {
                        // BaseBean items get the host set before toCommonBean runs. Items that are
                        // not BaseBean are converted unchanged.
                        if (data.get(i) instanceof BaseBean) {
                            ((BaseBean) data.get(i)).setCdnhost(cdnhost);
                        }
                        CommonBean cb = ((IToCommonBean) data.get(i)).toCommonBean();
						// The resulting CommonBean also gets the host, and its play URL is rebuilt
						// by UrlUtils.joinUrl from the host and the URL that the conversion
						// produced.
						cb.cdnhost = cdnhost;
						cb.setPlayUrl(UrlUtils.joinUrl(cdnhost,cb.getPlayUrl()));
                        dl.add(cb);
                    }
                }
            }
            // Paging state is copied even when nothing was converted, so callers still see the
            // page number. hasmore 1 becomes true, and any other value becomes false.
            dl.setCurPage(curpage);
            dl.setHasMore(hasmore == 1);
            return dl;
        }

        public int getCurpage() {
            return curpage;
        }

        public List<M> getData() {
            return data;
        }

        public int getHasmore() {
            return hasmore;
        }

        public String getListtype() {
            return listtype;
        }

        public boolean hasMore() {
            return hasmore == 1;
        }

        public void setCurpage(int curpage) {
            this.curpage = curpage;
        }

        public void setData(List<M> data) {
            this.data = data;
        }

        public void setHasmore(int hasmore) {
            this.hasmore = hasmore;
        }

        public void setListtype(String listtype) {
            this.listtype = listtype;
        }

    }
}
