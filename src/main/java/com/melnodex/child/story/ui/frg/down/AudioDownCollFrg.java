/*
 * Lists the audio albums that have downloads, from the download collection table filtered by the
 * audio type. Tapping an album opens its per-album download page in MgtContainerActivity. The
 * edit-mode delete passes the chosen albums to FavDataMgr.deleteDownColl.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.collect.model.DownloadCollectItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.video.AudioDownAdapter;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;

import java.util.ArrayList;

/**
 * 已下载的音频专辑
 */
public class AudioDownCollFrg extends BaseManageFrg {

    public static AudioDownCollFrg newInstance() {
        return new AudioDownCollFrg();
    }

    @Override
    protected DuoList<StoryItem> createDataList() {
        // Reached through the base loadData, which falls through to this method.
        return DownloadCollectItem.toDuoList(DataManager.getInstance().getDownCollDao()
                .getByType(DownloadCollectItem.COLL_TYPE_AUDIO));
    }

    @Override
    protected void onItemClick(int position, View view) {
        StoryItem item = adapter.getItem(position);
        if (item == null || item.getBean() == null) {
            return;
        }
        // The download path is set on the bean before it is bundled into the intent, so the album
        // page receives it.
        item.getBean().mFrPath = DownloadCollectItem.FR_DOWN_AUDIO;
        MgtContainerActivity.startAudio(getActivity(), item.getBean());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so albums emptied from the album page are gone when the user
        // comes back.
        refreshData();
    }

    @Override
    protected String getEmptyHint() {
        return "请至少选择一个专辑";
    }

    @Override
    protected boolean addToFavorites(ArrayList<CommonBean> list) {
        // Reached from the base removeItems during deleteSelected. Its result decides whether the
        // list is refreshed.
        return FavDataMgr.getInstance().deleteDownColl(list, DownloadCollectItem.COLL_TYPE_AUDIO);
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new AudioDownAdapter(getActivity());
    }
}
