/*
 * Holds the list of beans being played, with the book they belong to, a current position and a
 * play mode. The position starts at -1, meaning no current item; setCurIndex and getCurIndex pull
 * any out-of-range position back to 0, or to -1 when the list is empty. getNext and getPrev move
 * the position and return the bean there. delete shifts the position so it keeps pointing at the
 * same item where it can. The player layer reads the current bean, title and rid through these
 * methods.
 */
package com.melnodex.child.story.media.data;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

import java.util.Iterator;

public class CurPlaylist extends DuoList<CommonBean> {

    private static final long serialVersionUID = 1L;
    /**
     * Book or collection the items come from; its rid serves as the collection id, and it may be
     * null.
     */
    public CommonBean mParentBook;

    /**
     * Current position; -1 when there is no current item.
     */
    private int mIndex = -1;
    private PlayMode mPlayMode = PlayMode.ORDER;

    private boolean mIsLocal;

    public CurPlaylist(CommonBean parent) {
        mParentBook = parent;
    }

    /**
     * The index is applied after addAll so it is checked against the filled list, e.g. index 5 on
     * three items becomes 0; the paging flag is copied from the source list.
     */
    public CurPlaylist(CommonBean parent, DuoList<CommonBean> items, int index) {
        clear();
        mParentBook = parent;
        addAll(items);
        setCurIndex(index);
        setHasMore(items.HasMore());
    }

    private boolean isValide(int pos) {
        return pos >= 0 && pos < (size());
    }

    /**
     * Removes the first bean whose rid matches and returns at once, so the iterator is not used
     * after the list changes. A removal at or before the current position moves it back one,
     * floored at 0: with current 2, removing position 0 makes current 1.
     */
    public void delete(int rid) {
        if (this.size() == 0) {
            return;
        }
        int index = 0;
        Iterator<CommonBean> iterator = this.iterator();
        while (iterator.hasNext()) {
            CommonBean tmp = iterator.next();
            if (tmp.mRid == rid) {
                this.remove(tmp);
                if (index <= mIndex) {
                    mIndex--;
                    mIndex = Math.max(0, mIndex);
                }
                return;
            }
            ++index;
        }
    }

    /**
     * True when both parent books share a rid, or both are null, and the items have the same rids
     * in the same order; any null item gives false.
     */
    public boolean equal(CurPlaylist tmp) {
        if (tmp == null) {
            return false;
        }
        if (tmp.mParentBook != null && this.mParentBook != null) {
            if (tmp.mParentBook.mRid != this.mParentBook.mRid) {
                return false;
            }
        } else if (tmp.mParentBook != null || this.mParentBook != null) {
            return false;
        }
        if (this.size() != tmp.size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (this.get(i) == null) {
                return false;
            }
            if (tmp.get(i) == null) {
                return false;
            }
            if (this.get(i).mRid != tmp.get(i).mRid) {
                return false;
            }
        }
        return true;
    }

    public int getCollectionId() {
        if (mParentBook == null) {
            return 0;
        }
        return mParentBook.mRid;
    }

    public CommonBean getCurBean() {
        return isValide(mIndex) ? this.get(mIndex) : null;
    }

    /**
     * Unlike reading the field, this repairs an out-of-range position as a side effect before
     * returning it.
     */
    public int getCurIndex() {
        if (isValide(mIndex)) {
            return mIndex;
        }
        if (size() == 0) {
            mIndex = -1;
        } else {
            mIndex = 0;
        }
        return mIndex;
    }

    public String getCurTitle() {
        CommonBean contNode = getCurBean();
        return contNode == null ? "" : contNode.mName;
    }

    /**
     * ORDER and CIRCLE both step forward and wrap: with three items, position 2 goes to 0, and -1
     * goes to 0. Any other mode returns the bean at the current position without moving.
     */
    public CommonBean getNext() {
        if (size() == 0) {
            return null;
        }
        switch (mPlayMode) {
            case ORDER:
                mIndex = ++mIndex % size();
                return get(mIndex);
            case CIRCLE:
                mIndex = ++mIndex % size();
                return get(mIndex);
            default:
                return get(mIndex);
        }
    }

    public PlayMode getPlayMode(PlayMode mode) {
        return mPlayMode;
    }

    public int getPlayingRid() {
        CommonBean contNode = getCurBean();
        if (contNode == null) {
            return -1;
        } else {
            return contNode.mRid;
        }
    }

    /**
     * Returns null at position 0, so it never wraps backward; otherwise it steps back one, e.g.
     * position 3 of four goes to 2.
     */
    public CommonBean getPrev() {
        if (mIndex == 0 || size() == 0) {
            return null;
        }

        final int len = size();
        mIndex = (mIndex + len - 1) % len;
        return get(mIndex);
    }

    public boolean isDataAvaliable() {
        return isValide(mIndex);
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    public boolean isFirst() {
        return mIndex == 0;
    }

    /**
     * An empty list counts as being at the end.
     */
    public boolean isLast() {
        if (size() == 0 || mIndex == size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLocalList() {
        return mIsLocal;
    }

    /**
     * An invalid index falls back to 0, or to -1 on an empty list, so after this call the position
     * is valid or -1.
     */
    public void setCurIndex(int index) {
        if (isValide(index)) {
            mIndex = index;
        } else {
            if (size() == 0) {
                mIndex = -1;
            } else {
                mIndex = 0;
            }
        }
    }

    public void setLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
    }
}
