/*
 * Lists the downloaded videos under one parent id, taken from a bean in the fragment arguments,
 * for playback and deletion. createDataList loads the child downloads for bean.mRid and, when
 * hasParentRid holds, puts a locked placeholder row at index 0 that opens the parent's
 * download-more screen and logs an analytics event. Because of that row, click positions are
 * shifted down by one before playback, and the row is removed when manage mode starts and put back
 * when it ends. Playback passes every unlocked row and a CommonBean built here to the player. A
 * completion event reloads the list.
 */
package com.melnodex.newstory.ui.frg.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.adapter.video.VideoCacheMoreAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDownFrg extends BaseManageFrg {
    /**
     * Parent bean read in readArguments; it remains null when the fragment has no arguments.
     */
    private CommonBean bean;
    /**
     * Assigned only when exactly one download record comes back; with any other count it keeps the
     * value from the previous load.
     */
    private boolean isSingleItem;
    private HashMap<Integer, CurPlaylist> playlistMap = new HashMap<>();

    public static VideoDownFrg newInstance() {
        return new VideoDownFrg();
    }

    private void openParentContainer() {
        // Opens the download-more screen for the parent rid, then reports "down_more_click" with
        // the parent id and name as string values.
        ContainerActivity.startDownMore(getActivity(), bean.mRid);
        Map<String, String> value = new HashMap<>();
        value.put("video_pid", "" + bean.mRid);
        value.put("video_pname", bean.mName);
        MobclickAgent.onEvent(getActivity(), "down_more_click", value);
    }

    private StoryItem createMoreItem() {
        StoryItem more = new StoryItem();
        // The locked flag marks the placeholder; playFrom skips locked rows, so the placeholder
        // never enters the play list.
        more.setLocked(true);
        return more;
    }

    private boolean hasParentRid() {
        // A rid of -1, or a single download whose rid equals the parent's, disables the
        // placeholder row.
        return bean.mRid != -1 && !isSingleItem;
    }

    @Override
    protected void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            bean = CommonBean.getBeanFmBundle(args);
        }
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        ViewUtils.findTextView(emptyView, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.switchTab(getActivity(), 1, "儿歌");
                getActivity().finish();
            }
        });
        ViewUtils.findTextView(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_video));
        ImageView view = (ImageView) emptyView.findViewById(R.id.empty_iv);
        view.setImageResource(R.drawable.ic_empty_video);
        return emptyView;
    }

    @Override
    protected String getEmptyHint() {
        return "请至少选择一个视频";
    }

    @Override
    protected boolean addToFavorites(ArrayList<CommonBean> list) {
        boolean isAll = false;
        // isAll is true only for a non-empty selection whose size equals the adapter's item count.
        // For example, 3 selected out of 3 rows gives true, and 2 out of 3 gives false. The
        // placeholder is removed in manage mode, so only real rows are counted. True is returned
        // whatever deleteDown does.
        if (list != null && list.size() != 0 && list.size() == adapter.getItemCount()) {
            isAll = true;
        }
        FavDataMgr.getInstance().deleteDown(list, isAll, bean, 2);
        return true;
    }

    @Override
    protected DuoList<StoryItem> createDataList() {
        List<StoryRecord> cacheRecords = null;
        cacheRecords = DataManager.getInstance().getDownloadDbHelper().getChildDownloads(bean.mRid);
        if (cacheRecords != null && cacheRecords.size() == 1) {
            // For example, parent rid 5 with one record of rid 5 sets true and suppresses the
            // placeholder.
            isSingleItem = cacheRecords.get(0).getRid() == bean.mRid;
        }
        DuoList<StoryItem> data = StoryRecord.toDataList(cacheRecords);
        if (hasParentRid()) {
            // The placeholder is inserted after conversion so that it sits in front of every real
            // download.
            data.add(0, createMoreItem());
        }
        return data;
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new VideoCacheMoreAdapter(getActivity());
    }

    private void playFrom(int index) {
        // Locked rows are dropped, so index must already exclude the placeholder. For example, a
        // tap at position 3 with a placeholder becomes index 2, the third real video.
        ArrayList<StoryItem> playingList = adapter.getItems();
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        for (StoryItem storyItem : playingList) {
            if (!storyItem.isLocked()) {
                list.add(storyItem.getBean());
            }
        }
        // setHasMore(false) marks the built list as complete.
        list.setHasMore(false);
        CommonBean playBean = new CommonBean();
        // Without a bean, the defaults are path "down_video", rid 0 and empty name, image and
        // cdnhost. Root id 8 and request type 15 are always set.
        playBean.mFrPath = bean == null ? "down_video" : bean.mFrPath;
        playBean.mRootId = 8;
        playBean.mRid = bean != null ? bean.mRid : 0;
        playBean.mRequestType = 15;
        playBean.mName = bean == null ? "" : bean.mName;
        playBean.mImgUrl = bean == null ? "" : bean.mImgUrl;
        playBean.cdnhost = bean != null ? bean.cdnhost : "";
        PlayerProvider.getPlayer().play(getActivity(), playBean, list, index);
    }

    @Override
    protected void onItemClick(int position, View view) {
        // Position 0 is the placeholder only while hasParentRid holds; otherwise it is the first
        // video.
        if (position == 0 && hasParentRid()) {
            openParentContainer();
            return;
        }
        int playIndex = position;
        if (hasParentRid()) {
            playIndex = position - 1;
        }
        playFrom(playIndex);
    }

    @Override
    public void onEditModeChanged(boolean manageMode) {
        // The placeholder is taken out in manage mode so it cannot be selected, and put back
        // afterwards. This is done only when the list has rows, and before the base implementation
        // runs.
        if (hasParentRid()) {
            List<StoryItem> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                if (manageMode) {
                    items.remove(0);
                } else {
                    items.add(0, createMoreItem());
                }
            }
        }
        super.onEditModeChanged(manageMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime and released in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.CompleteEvent evt) {
        // Only completion is handled here; removal and delete events do not reload this list.
        refreshData();
    }
}
