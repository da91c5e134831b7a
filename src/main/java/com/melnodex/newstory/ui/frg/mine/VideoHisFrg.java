/*
 * Shows recent video play history and replays the playlist a row came from. createDataList clears
 * playlistMap and lets HistoryItem.toDataList fill it while converting the recent-play records. A
 * click looks up the row bean's mRid in that map and plays the whole playlist. Because onResume
 * rebuilds the list every time, the map and the rows are reloaded together.
 */
package com.melnodex.newstory.ui.frg.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playback.PlayerProvider;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.HistoryItem;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.adapter.video.VideoHistoryAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频播放历史记录
 */
public class VideoHisFrg extends BaseManageFrg {

    public static VideoHisFrg newInstance() {
        VideoHisFrg fragment = new VideoHisFrg();
        return fragment;
    }

    /**
     * 播放该位置历史记录所属的合辑列表
     *
     * @param index 操作元素的下标
     */
    private void playAt(int index) {
        StoryItem item = (StoryItem) adapter.getItem(index);
        // A null row returns at once, as does a rid with no playlist or an empty one.
        if (item == null) {
            return;
        }
        CommonBean historyItem = item.getBean();
        CurPlaylist playlist = playlistMap.get(historyItem.mRid);
        if (playlist == null || playlist.size() < 1) {
            return;
        }
        CommonBean bookBean = playlist.mParentBook;
        // The parent book is stamped with path "his_video" and root id 8 before playback; this
        // changes the object held in the map.
        if (bookBean != null) {
            bookBean.mFrPath = "his_video";
            bookBean.mRootId = 8;
        }
        PlayerProvider.getPlayer().playPlaylist(getActivity(), playlist);
    }

    /**
     * 播放合辑列表
     */
    private HashMap<Integer, CurPlaylist> playlistMap = new HashMap<>();

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        ViewUtils.findTextView(emptyView, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty view's button switches to tab index 2 and finishes the activity.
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
        return "请至少选择一个视频";
    }

    @Override
    protected boolean addToFavorites(ArrayList<CommonBean> list) {
        // The selected beans are removed from play history with flag false, and true is returned
        // whatever removeHistory does.
        DataManager.getInstance().getHistoryHelper().removeHistory(list, false);
        return true;
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new VideoHistoryAdapter(getActivity());
    }

    @Override
    protected DuoList<StoryItem> createDataList() {
        List<HistoryItem> playHis = DataManager.getInstance().getHistoryHelper().getRecentPlays();
        // Cleared before refilling, so rids that are no longer in history do not keep stale
        // playlists.
        playlistMap.clear();
        return HistoryItem.toDataList(playHis, playlistMap);
    }

    @Override
    protected void onItemClick(int position, View view) {
        playAt(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up plays recorded while another screen was in front.
        refreshData();
    }
}
