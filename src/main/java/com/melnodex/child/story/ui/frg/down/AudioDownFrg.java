/*
 * Lists the downloaded episodes of one audio album, whose bean comes in through the fragment
 * arguments. Tapping an episode plays the whole shown list from that position. Deleting tells
 * FavDataMgr whether every episode was chosen, along with the parent album.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.collect.model.DownloadCollectItem;
import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.adapter.video.AudioListAdapter2;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;

import java.util.ArrayList;

/**
 * 一个音频专辑里已下载的节目
 */
public class AudioDownFrg extends BaseManageFrg {
    /**
     * Filled in readArguments, which the base class calls in onCreate. createDataList first runs
     * when the view is built, so the bean is already set by then.
     */
    private CommonBean bean;

    public static AudioDownFrg newInstance(CommonBean parent) {
        AudioDownFrg frg = new AudioDownFrg();
        // The parent must not be null, because its bundle becomes the arguments.
        frg.setArguments(parent.toBundle());
        return frg;
    }

    @Override
    protected void readArguments() {
        bean = CommonBean.getBeanFmBundle(getArguments());
    }

    @Override
    protected DuoList<StoryItem> createDataList() {
        return StoryRecord.toDataList(DataManager.getInstance().getDownloadDbHelper()
                .getChildDownloads(bean.mRid));
    }

    @Override
    protected void onItemClick(int position, View view) {
        // The play queue is every adapter item, in list order, so position points at the tapped
        // episode.
        DuoList<CommonBean> list = StoryItem.toBeans(adapter.getItems());
        // Marks the queue as complete, so no further page is expected.
        list.setHasMore(false);
        PlayManager.getInstance().playChapters(list, bean, position);
    }

    @Override
    protected String getEmptyHint() {
        return "请至少选择一个节目";
    }

    @Override
    protected boolean addToFavorites(ArrayList<CommonBean> list) {
        // Example: with 5 episodes listed and all 5 chosen, isAll is true; choosing 3 of them
        // gives false.
        boolean isAll = list.size() == getItemCount();
        FavDataMgr.getInstance().deleteDown(list, isAll, bean, DownloadCollectItem.COLL_TYPE_AUDIO);
        // Always reports success, so deleteSelected always refreshes afterwards.
        return true;
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new AudioListAdapter2(getActivity());
    }
}
