/*
 * Lists the chapters of one entry and can start playing them. loadData picks one of three sources:
 * the local play history when mFrPath is "history", a one-item list made from the bean itself in
 * single-book play mode, or the parent's normal load. For play requests (mFrPath "his_audio_user"
 * or "his_audio"), applyListResult drops the data list. On the first result with a positive
 * bookRid, it hands the non-ad items to PlayManager starting at that chapter. The right title
 * button toggles the favorite on singleBook if set, else on commonBean.
 */
package com.melnodex.child.story.ui.frg;

import android.text.TextUtils;
import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;

public class AudioBookListFrg extends AudioHomeFrg {

    //每章的rid
    private int bookRid;
    //从章进入的自动播放
    private Boolean autoPlay;
    //是不是仅仅一新章的playmode
    private boolean isSingleBook;
    /**
     * Cleared after the first automatic playBookList call, so later page loads do not restart
     * playback.
     */
    private boolean firstLoadPending = true;
    //单章时收藏的是这一章本身
    private CommonBean singleBook;


    /**
     * Single-book mode is on only when bookRid is positive and equals the bean's own mRid, e.g.
     * bookRid 42 with mRid 42. The two-argument overload passes 0, so it never sets this mode.
     */
    public static AudioBookListFrg newInstance(boolean autoPlay, CommonBean commonBean, int bookRid) {
        AudioBookListFrg frg = new AudioBookListFrg();
        frg.autoPlay = autoPlay;
        frg.commonBean = commonBean;
        frg.bookRid = bookRid;
        if (bookRid > 0 && bookRid == commonBean.mRid) {
            frg.isSingleBook = true;
        }
        return frg;
    }

    public static AudioBookListFrg newInstance(boolean autoPlay, CommonBean commonBean) {
        return newInstance(autoPlay, commonBean, 0);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.common_listview_fragment_audio_book_list;
    }

    private void updateFavoriteIcon() {
        // singleBook is checked first because single-book loading replaces commonBean with a stub
        // that holds only the path and root id.
        rightButton.setImageResource(FavDataMgr.getInstance().isFavorite(singleBook != null ? singleBook : commonBean) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    @Override
    protected void onRightButtonInit() {
        if (commonBean == null)
            return;

        rightButton.setVisibility(View.VISIBLE);
        updateFavoriteIcon();
    }

    @Override
    protected void onLeftButtonClick() {
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            super.onLeftButtonClick();
        }
    }

    @Override
    protected void onRightButtonClick() {
        // The same target rule as updateFavoriteIcon is used so the toggled bean matches the icon
        // shown.
        CommonBean commonBean = singleBook != null ? singleBook : this.commonBean;
        int resId;
        if (commonBean != null) {
            boolean hasFavorited = FavDataMgr.getInstance().isFavorite(commonBean);
            if (hasFavorited) {
                resId = R.string.toast_downlaod_delete;
                FavDataMgr.getInstance().removeFavorite(commonBean);
            } else {
                FavDataMgr.getInstance().addFavorite(getHostActivity(), commonBean);
                resId = R.string.toast_begin_download;
            }
            UserActionTracker.sendFavLog(commonBean.mRid, commonBean.mRid, !hasFavorited, commonBean.mFrPath,
                    commonBean.mRootId, commonBean.mRequestType, SourceType.Melnodex);
            ToastUtils.showShort(AppEnvironment.getResString(resId) + commonBean.mName);
            // The local flag is flipped after FavDataMgr has changed. The icon is then re-read
            // from FavDataMgr, not from this flag.
            commonBean.mIsFavorite = !commonBean.mIsFavorite;
            updateFavoriteIcon();
        }

    }

    @Override
    protected void loadData() {
        // History items go in as the footer list, the one slot applyListResult keeps even for play
        // requests. loadCount is set to the whole pages already held, e.g. 45 items with pageSize
        // 20 gives 2.
        if (commonBean != null && TextUtils.equals(commonBean.mFrPath, "history")) {
            //本地的播放历史
            CurPlaylist playlist = HistoryDataMgr.Ins.readOnly();
            if (playlist != null) {
                applyListResult(null, null, playlist);
                loadCount = playlist.size() / pageSize;
            }
            updateState(2);
        } else if (isPlayRequest() && isSingleBook) {
            // The original bean is kept in singleBook, and commonBean becomes a stub that copies
            // only mFrPath and mRootId. Keeping mFrPath keeps isPlayRequest true for the
            // applyListResult call below, which then triggers playBookList.
            DuoList<CommonBean> singleBookList = new DuoList<>();
            commonBean.mRequestType = 4;
            singleBookList.add(commonBean);
            singleBook = commonBean;
            CommonBean source = new CommonBean();
            source.mFrPath = commonBean.mFrPath;
            source.mRootId = commonBean.mRootId;
            this.commonBean = source;
            applyListResult(null, null, singleBookList);
            updateState(2);
        } else {
            super.loadData();
        }
    }

    @Override
    protected boolean hasLocalData() {
        return false;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // The adapter is built once and reused. A category whose mRid is 1 gets
        // setVisibleFlag(false).
        if (adapter == null) {
            AudioListAdapter listAdapter = new AudioListAdapter(getHostActivity());
            if (commonBean != null) {
                if (commonBean.mRid == 1) {
                    listAdapter.setVisibleFlag(false);
                }
            }
            adapter = listAdapter;
        }
        return adapter;
    }

    public boolean isPlayRequest() {
        if (commonBean == null) {
            return false;
        }
        if (TextUtils.equals(commonBean.mFrPath, "his_audio_user") ||
                TextUtils.equals(commonBean.mFrPath, "his_audio")) {
            return true;
        }
        return false;
    }

    @Override
    protected int applyListResult(DuoList<CommonBean> headerList, DuoList<CommonBean> dataList, DuoList<CommonBean> footerList) {
        // The parent is called first so the new items are applied before playBookList reads
        // contentList. For play requests, dataList is replaced by null, so only the header and
        // footer lists are applied.
        int result = super.applyListResult(headerList, isPlayRequest() ? null : dataList, footerList);
        if (isPlayRequest() && bookRid > 0 && firstLoadPending) {
            playBookList();
            firstLoadPending = false;
        }
        return result;
    }

    protected void playBookList() {
        // Playback is skipped if it is already on this content. Single-book mode compares bookRid
        // with the current rid; otherwise the recorded book id is compared with commonBean.mRid.
        if (isSingleBook) {
            //播放列表就是本书
            if (bookRid == PlayState2.getCurrentRid())
                return;// 正在播放本本书
        } else {
            if (PlayState2.mBookId == ((CommonBean) commonBean).mRid)
                return;// 正在播放本本书
        }

        DuoList<CommonBean> books = new DuoList<>();
        // currIndex counts only non-ad entries and stays -1 if no rid matches. For example, with
        // an ad at index 0 and the target at index 2, currIndex becomes 1.
        int currIndex = -1;
        for (int i = 0; i < contentList.size(); i++) {
            final CommonBean bean = contentList.get(i);
            if (!bean.mIsAd) {
                if (currIndex == -1 && (bean.mRid == bookRid)) {
                    currIndex = books.size();
                }
                books.add(bean);
            }
        }
        // The paging flag is carried over so the play list reports whether more items exist.
        books.setHasMore(contentList.HasMore());
        PlayManager.getInstance(getHostActivity()).playChapters(books, commonBean, currIndex);
    }

    @Override
    public String getTitle() {
        return commonBean == null ? "未知分类" : commonBean.mName;
    }
}
