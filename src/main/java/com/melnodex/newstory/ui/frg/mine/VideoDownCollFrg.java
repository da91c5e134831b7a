/*
 * Lists downloaded video collections so they can be opened or deleted. createDataList loads the
 * download-collection records of type 2 and may put one summary row, taken from the download
 * database helper, in front of them. Rows with a count of 1 are treated as that summary row: they
 * cannot be selected, a tap opens the in-progress download screen, and event-bus progress updates
 * are written into them. Removal, delete and completion events from the bus all call refreshData,
 * so the list and the summary row are rebuilt.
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
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.DownloadCollectItem;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.adapter.video.VideoDownCollAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：视频下载合集管理
 */
public class VideoDownCollFrg extends BaseManageFrg {

    /**
     * Takes no arguments and sets none, since nothing is read from a Bundle here.
     */
    public static VideoDownCollFrg newInstance() {
        VideoDownCollFrg videoDownCollFrg = new VideoDownCollFrg();
        return videoDownCollFrg;
    }

    @Override
    protected View createEmptyView() {
        // The empty view's button switches the host to tab index 2 and finishes the current
        // activity, so the user leaves this management screen.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        ViewUtils.findTextView(emptyView, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.switchTab(getActivity(), 2, "儿歌");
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
        return "请至少选择一个视频合集";
    }

    @Override
    protected boolean addToFavorites(ArrayList<CommonBean> list) {
        // The selected beans go to deleteDownColl with type 2, the same value used for the DAO
        // query in createDataList, so deletion acts on the set that was listed; its boolean result
        // is returned unchanged.
        return FavDataMgr.getInstance().deleteDownColl(list, 2);
    }

    @Override
    protected DuoList<StoryItem> createDataList() {
        List<DownloadCollectItem> cacheRecords = null;
        // Type 2 must match the value passed in addToFavorites.
        cacheRecords = DataManager.getInstance().getDownCollDao().getByType(2);
        DuoList<StoryItem> data = DownloadCollectItem.toDuoList(cacheRecords);
        // the item currently downloading is shown first
        StoryItem downloadItem = DataManager.getInstance().getDownloadDbHelper().getSummary();
        // When getSummary returns null no summary row is added, and index 0 is then an ordinary
        // collection.
        if (downloadItem != null) {
            data.add(0, downloadItem);
        }
        return data;
    }

    @Override
    protected boolean isSelectable(StoryItem item) {
        // A count of exactly 1 blocks selection; onItemClick and onDownUpdate use the same test to
        // recognise the summary row.
        return item.getCount() != 1;
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new VideoDownCollAdapter(getActivity());
    }

    @Override
    protected void onItemClick(int position, View view) {
        StoryItem item = (StoryItem) adapter.getItems().get(position);
        // A count-1 row opens the downloading screen only outside select mode, so in select mode a
        // tap on it does nothing here. Other rows get mFrPath "down_video" stamped on a non-null
        // bean before startVideo; a null bean is still passed on.
        if (item.getCount() == 1) {
            if (!adapter.isSelectMode()) {
                MgtContainerActivity.startDowning(getActivity());
            }
        } else {
            if (item.getBean() != null) {
                item.getBean().mFrPath = "down_video";
            }
            MgtContainerActivity.startVideo(getActivity(), item.getBean());
        }
    }

    /**
     * Progress above 98 is stored as offset 0. For example, 98 stays 98, while 99 and 100 both
     * become 0. Only position 0 is notified, with 21 as the payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownUpdateEvent evt) {
        // Returns early when the list is empty; only the first entry can be the downloading one.
        if (adapter.getItems().size() == 0) {
            return;
        }
        StoryItem item = (StoryItem) adapter.getItems().get(0);
        if (item != null && item.getCount() == 1) {
            // An event without a task leaves the row unchanged.
            if (evt.getTask() == null) {
                return;
            }
            int pro = evt.getTask().getProgress();
            item.setOffset((pro > 98) ? 0 : pro);

            adapter.notifyItemChanged(0, 21);
        }
    }

    /**
     * Both overloads share a name but take different event types, and the bus dispatches by event
     * type, so each rebuilds the list for its own event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownRemovedEvent evt) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDeleteEvent delAllEvent) {
        refreshData();
    }

    /**
     * A finished download is reloaded from the database rather than patched into the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.CompleteEvent evt) {
        refreshData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events still arrive while the
        // view is gone; handlers use adapter, which must outlive the view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops invoking handlers on a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
