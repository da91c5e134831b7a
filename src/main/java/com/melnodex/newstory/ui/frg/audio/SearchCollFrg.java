/*
 * Album variant of the search result list. It parses the album section of each response and gives
 * the response's CDN host to the adapter. On a tap it opens the album's page in the main
 * container.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.SearchResultBean;
import com.melnodex.newstory.ui.adapter.audio.AudioCateAdapter;

import java.util.List;

public class SearchCollFrg extends SearchBaseFrg {

    @Override
    protected BaseGridAdapter addShadows() {
        return new AudioCateAdapter(getHostActivity());
    }

    @Override
    protected void handleResponse(String result) {
        SearchResultBean bean = GsonHelper.getGson().fromJson(result, SearchResultBean.class);
        // As with audio, a missing album section clears all rows, while an empty list after
        // earlier pages only ends paging.
        if (bean == null || bean.getAlbum() == null) {
            showEmpty();
            return;
        }
        List<AudioCateBean> resultList = bean.getAlbum().getList();
        if (resultList == null || resultList.size() == 0) {
            showEmptyPage();
        } else { // 设置cdn参数
            ((AudioCateAdapter) adapter).setPicParam(bean.getCdnhost());
            showResults(resultList, bean.getAlbum().getHasMore());
        }
    }

    @Override
    protected void setLoadMoreEnabled(boolean hasMore) {
        ((AudioCateAdapter) adapter).setHasMore(hasMore);
    }

    @Override
    protected void onItemClick(int position) {
        AudioCateBean currentStory = ((AudioCateAdapter) adapter).getItems().get(position);
        CommonBean topBean = AudioCateBean.toCommonBean(currentStory);
        topBean.mFrPath = getSearchPath(requestType);
        // Same fallback as the audio list: a rootId of zero or below becomes 7.
        topBean.mRootId = (rootId <= 0 ? 7 : rootId);

        Bundle bd = topBean.toBundle();
        Fragment frg = AudioHomeToVideoFrgN.newInstance(topBean);
        // The flag is put into the bundle built from the album bean, and setArguments runs after
        // newInstance, so this bundle is what the new fragment ends up with.
        bd.putBoolean("showstatus", false);
        frg.setArguments(bd);
        NavigationUtils.replaceMainFragment(R.id.app_child_layout, frg);
    }

}
