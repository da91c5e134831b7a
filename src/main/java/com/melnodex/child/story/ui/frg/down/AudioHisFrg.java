/*
 * Lists the listening history from the history table, shown with LastHeardAdapter. Tapping an
 * entry opens that album's audio book list. Deleting removes the chosen entries from history, and
 * each resume reloads the list.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.collect.model.HistoryItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.adapter.video.LastHeardAdapter;

import java.util.ArrayList;

/**
 * 收听历史
 */
public class AudioHisFrg extends BaseManageFrg {

    public static AudioHisFrg newInstance() {
        return new AudioHisFrg();
    }

    @Override
    protected DuoList<StoryItem> createDataList() {
        // The second argument to toDataList is passed as null.
        return HistoryItem.toDataList(DataManager.getInstance().getHistoryHelper().getHistory(), null);
    }

    @Override
    protected void onItemClick(int position, View view) {
        StoryItem item = adapter.getItem(position);
        if (item == null || item.getBean() == null) {
            return;
        }
        CommonBean bean = item.getBean();
        bean.mFrPath = "his_audio";
        bean.mRootId = 8;
        // The bean is tagged with the his_audio path and root id 8 before the list opens;
        // item.getPosition is passed along as the start position.
        ContainerActivity.startAudioBookList(getActivity(), bean, item.getPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected String getEmptyHint() {
        return "请至少选择一个专辑";
    }

    @Override
    protected boolean addToFavorites(ArrayList<CommonBean> list) {
        // Returns true whatever removeHistory does, so the list always reloads after a delete.
        DataManager.getInstance().getHistoryHelper().removeHistory(list, true);
        return true;
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new LastHeardAdapter(getActivity());
    }
}
