/*
 * Lists the audio albums the user has collected, read from the collection table and filtered by
 * the COLL_COLL_OTHER music type. Tapping an album opens its audio book list. Deleting in edit
 * mode removes the chosen albums from favorites, and each resume reloads the list so changes made
 * elsewhere show up.
 */
package com.melnodex.child.story.ui.frg.coll;

import android.view.View;

import com.melnodex.child.story.collect.model.CollectItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.favorite.sheet.CollectionDbHelper;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.video.AudioDownAdapter;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.umeng.UmengHelper;

import java.util.ArrayList;

/**
 * 收藏的音频专辑
 */
public class CollAudioFrg extends BaseManageFrg {

    public static CollAudioFrg newInstance() {
        return new CollAudioFrg();
    }

    /**
     * Overrides the first load hook, so createDataList and loadList in the base class are never
     * reached here.
     */
    @Override
    protected DuoList<StoryItem> loadData() {
        return CollectItem.toDuoList(DataManager.getInstance().getCollect()
                .getByMusicType(CollectionDbHelper.COLL_COLL_OTHER));
    }

    @Override
    protected void openItem(int position, View v) {
        StoryItem storyItem = adapter.getItem(position);
        if (storyItem == null || storyItem.getBean() == null) {
            return;
        }
        UmengHelper.logCollectClick("coll_audio");
        CommonBean bean = storyItem.getBean();
        // The bean is tagged with root id 8 and the coll_audio path before the list page opens.
        // This changes the adapter's own item in place.
        bean.mRootId = 8;
        bean.mFrPath = "coll_audio";
        ContainerActivity.startAudioBookList(getActivity(), bean, storyItem.getPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base view creation has already loaded once; this reload picks up albums removed or
        // added while the page was hidden.
        refreshData();
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个专辑";
    }

    @Override
    protected boolean removeItems(ArrayList<CommonBean> items) {
        // Top of the base delete chain. A true result makes deleteSelected refresh the list and
        // reset the count.
        return DataManager.getInstance().getCollect().removeFavorites(items);
    }

    @Override
    protected BaseAudioAdapter createAdapter() {
        return new AudioDownAdapter(getActivity());
    }
}
