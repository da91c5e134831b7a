/*
 * Lists the downloads that are still in progress and keeps each row up to date from download
 * events. loadList reads the download manager's in-progress records, and the EventBus subscription
 * lasts from onCreate to onDestroy. Each completion or progress event goes to updateProgress,
 * which updates the matching row by id and removes it once the download is done. Tapping a row
 * either starts its download or, in select mode, toggles it for deletion through deleteItems.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.adapter.video.VideoDownloadingAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDowningFrg extends BaseManageFrg {

    public static VideoDowningFrg newInstance() {
        return new VideoDowningFrg();
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        ViewUtils.findTextView(emptyView, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button switches to tab 0 and closes this activity.
                NavigationUtils.switchTab(getActivity(), 0, "儿歌");
                getActivity().finish();
            }
        });
        ViewUtils.findTextView(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_video));
        ImageView iv = (ImageView) emptyView.findViewById(R.id.empty_iv);
        iv.setImageResource(R.drawable.ic_empty_video);
        return emptyView;
    }

    @Override
    protected DuoList<StoryItem> loadList() {
        return StoryRecord.toDataList(DataManager.getInstance().getDownloadMgr().getDowningList());
    }

    @Override
    protected void initListener(View root) {
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                StoryItem data = adapter.getItem(position);
                if (data == null) return;
                CommonBean cb = data.getBean();
                int state = ((VideoDownloadingAdapter) adapter).getDownloadState(cb);
                // Rows in download state 2 ignore taps entirely, in both normal and select mode.
                if (state == 2) return;

                if (!adapter.isSelectMode()) {
                    onItemAction(position, view);
                } else {
                    boolean isAdd = adapter.toggleSelect(position, true);
                    // toggleSelect reports whether the row became selected, so the count goes up
                    // by one or down by one; for example, selecting a third row moves it from 2 to
                    // 3.
                    updateSelectCount(selectedCount + (isAdd ? 1 : -1));
                }
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.CompleteEvent event) {
        updateProgress(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownUpdateEvent event) {
        updateProgress(event.getBean());
    }

    @Override
    protected boolean isSelectable(StoryItem item) {
        // Rows that are actively downloading cannot be selected.
        return ((VideoDownloadingAdapter) adapter).getDownloadState(item.getBean()) != VideoDownloadingAdapter.STATE_DOWNLOADING;
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new VideoDownloadingAdapter(getActivity());
    }

    @Override
    protected void onItemAction(int position, View downImg) {
        StoryItem item = adapter.getItem(position);
        CommonBean cb = item.getBean();
        // Download is started only when the id is not already downloading, and payload 21 then
        // refreshes just that row.
        if (!FavDataMgr.getInstance().isDownloading(cb.mRid)) {
            FavDataMgr.getInstance().startDownload(cb, null);
            adapter.notifyItemChanged(position, 21);
        }
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> itemList) {
        // Records are removed from both the storage download manager and FavDataMgr, then
        // ListChangedEvent tells other listeners that the list changed.
        DataManager.getInstance().getDownloadMgr().remove(itemList);
        FavDataMgr.getInstance().removeDownloads(itemList);
        EventBus.getDefault().post(new DownloadEvents.ListChangedEvent());
        return true;
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个视频";
    }

    private void updateProgress(CommonBean bean) {
        ArrayList<StoryItem> list = adapter.getItems();
        if (list == null || list.size() == 0) {
            return;
        }
        // Rows are matched by mRid and only the first match is updated; events for ids not in the
        // list are ignored.
        for (int i = 0; i < list.size(); i++) {
            CommonBean b = list.get(i).getBean();
            if (b.mRid == bean.mRid) {
                b.mDlProgress = bean.getProgress();
                // mDownload equal to 1 removes the row at once; any other value refreshes it with
                // payload 21 to show the copied progress.
                if (bean.mDownload == 1) {
                    list.remove(i);
                    adapter.notifyItemRemoved(i);
                } else {
                    adapter.notifyItemChanged(i, 21);
                }
                return;
            }
        }
    }
}
