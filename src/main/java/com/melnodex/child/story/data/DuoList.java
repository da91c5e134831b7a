/*
 * ArrayList that also carries paging metadata (title, current page, whether more pages exist), so
 * a loaded page and its state travel together. appendList merges later pages, and reset returns
 * the list to the empty first-page state.
 */
package com.melnodex.child.story.data;

import frame.base.core.callback.Filter;

import java.util.ArrayList;

public class DuoList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private String _title;

    private int _curPage = 0;

    private boolean _hasMore = false;

    public boolean HasMore() {
        return _hasMore;
    }

    /**
     * Takes hasMore from the appended page. A null list changes neither the items nor the flag,
     * and curPage is never advanced here.
     */
    public void appendList(DuoList<T> list) {
        if (list != null) {
            addAll(list);
            _hasMore = list._hasMore;
        }
    }

    public void appendList(DuoList<T> list, boolean hasMore) {
        if (list != null) {
            addAll(list);
            _hasMore = hasMore;
        }
    }

    /**
     * Removes matches in place, advancing pos only when nothing was removed, because a removal
     * shifts the next item into pos. A null filter removes nothing.
     */
    public void delete(Filter<T> delFilter) {
        if (size() == 0) {
            return;
        }
        T item = null;
        int pos = 0;
        while (pos < size()) {
            item = get(pos);
            if (null != delFilter && delFilter.match(item)) {
                remove(pos);
            } else {
                ++pos;
            }
        }
    }

    public int getCurPage() {
        return _curPage;
    }

    public String getTitle() {
        return _title;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    public void reset() {
        clear();
        setHasMore(false);
        setCurPage(0);
        setTitle(null);
    }

    public void setCurPage(int curPage) {
        _curPage = curPage;
    }

    public void setHasMore(boolean hasMore) {
        _hasMore = hasMore;
    }

    public void setTitle(String title) {
        _title = title;
    }
}
