/*
 * Shows a list of audio items under a three-column header grid. Tapping a row plays all non-ad
 * items, starting from the tapped one. The row buttons share the item, or either download it or,
 * for request type 1, toggle its favorite. Download update events received on the main thread copy
 * progress into matching rows and redraw them.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents2;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.CategoryHeaderAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.controller.DownloadStateListener;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.util2.BitUtils;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {


    @Override
    protected boolean hasBottomLayout() {
        return false;
    }

    @Override
    protected boolean hasHeaderLayout() {
        return true;
    }


    @Override
    protected void configureGridView(UnScrollGridView gridView) {
        gridView.setNumColumns(3);
        gridView.setPadding(0,0,0,0);
        gridView.setVerticalSpacing(0);
        gridView.setBackgroundResource(R.color.block_divider);
    }

    @Override
    protected void setupPlayCtrl(View view) {
        // This bridges download callbacks to the list by position. Beans being downloaded get this
        // object as their listener in onClick.
        audioController = new DownloadStateListener(new DownloadStateListener.ItemAdapter() {
            @Override
            public void notifyItemChanged(final int position) {
                listView.refreshItem(position);
            }

            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean itemBean = adapter.getItem(position);
        // Ad rows do nothing when tapped.
        if (itemBean != null && itemBean.mIsAd) {
            return;
        }

        // 播放列表
        DuoList<CommonBean> list = new DuoList<>();
        // 播放第几个
        int num = -1;

        // num is the tapped item's index among non-ad items, found by matching position against
        // contentList indices. For example, with items [A, ad, B] and position 2, the list is [A,
        // B] and num is 1.
        for (int i = 0; i < contentList.size(); i++) {
            final CommonBean bean = contentList.get(i);
            if (!bean.mIsAd) {
                if (num == -1 && (i == position)) {
                    num = list.size();
                }
                list.add(bean);
            }
        }
        list.setHasMore(contentList.HasMore());
        PlayManager.getInstance(getHostActivity()).playChapters(list, commonBean, num);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(DownloadEvents2.DownloadUpdateEvent event) {
        CommonBean bean = event.getBean();
        if (bean == null) {
            return;
        }
        // Every row with a matching rid is updated, not just the first, so duplicates stay in
        // step.
        for (int i = 0; i < adapter.getCount(); i++) {
            CommonBean tmpBean = adapter.getItem(i);
            if (tmpBean != null && tmpBean.mRid == bean.mRid) {
                tmpBean.mDlProgress = bean.mDlProgress;
                tmpBean.mDownload = bean.mDownload;
                listView.refreshItem(i);
            }
        }
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        return new AudioListAdapter(getHostActivity());
    }

    @Override
    protected CategoryHeaderAdapter getCategoryHeaderAdapter() {
        return new CategoryHeaderAdapter(getHostActivity(), 9, commonBean, CategoryHeaderAdapter.ShowType.Audio);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paddingLeft = 0;
        paddingTop = 0;
        // Only the bottom padding is non-zero, 8dp converted to pixels for the device.
        paddingBottom = DensityUtil.dip2px(App.getContext(), 8.0F);

        paddingLeft = 0;
        paddingRight = 0;
    }

    private DownloadStateListener audioController = null;

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The button's tag must hold the row position as text; a non-numeric tag makes parseInt
        // throw NumberFormatException.
        int pos = Integer.parseInt(v.getTag().toString());
        CommonBean bean = adapter.getItem(pos);
        if (bean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_share: {
                UmengHelper.share(getHostActivity(), bean, commonBean, commonBean.mFrPath, 3);
                break;
            }
            case R.id.download_btn: {
                // a "[合集]" row's button is its heart
                if (bean.mRequestType == 1) {
                    ContentActionHelper.toggleFavorite(bean, commonBean, getHostActivity(), 1);
                    listView.refreshItem(pos);
                    break;
                }
                // The download stops here whenever checkVipAccess returns false.
                if (!AppUtil.checkVipAccess(bean, getHostActivity(), "download")) {
                    return;
                }
                // When BitUtils.isEven(banlist) is false, the download is refused with the ban
                // toast.
                if (!BitUtils.isEven(bean.banlist)) {
                    ToastUtils.showShort(getHostActivity().getResources().getString(R.string.ban_down_audio));
                    return;
                }
                ToastUtils.showShort(AppEnvironment.getResString(R.string.toast_begin_download_song) + bean.mName);
                // The listener is attached before the bean is handed to FavDataMgr, so progress
                // callbacks for this download refresh this list's rows.
                bean.listener = audioController;
                FavDataMgr.getInstance().addDownload(getHostActivity(), bean, commonBean);
                // The log records the item's rid and the category's rid, marked as an add with
                // type 1.
                UserActionTracker.sendDownloadLog(bean.mRid
                        , commonBean.mRid
                        , true, commonBean.mFrPath
                        , commonBean.mRootId
                        , 1, SourceType.Melnodex);
                break;
            }

        }
    }
}
