/*
 * Shows audio tracks found by a search and plays the one tapped. handleResponse parses each JSON
 * page into SearchResultBean, copies the response's CDN host onto every track, and passes the
 * tracks to the base class's showResults. When no tracks come back it uses the base class's empty
 * handling instead. A tap hands a one-track list to PlayManager, or only resumes playback when
 * that track is already the current one, and then opens PlayActivity.
 */
package com.melnodex.newstory.ui.frg.audio;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.newstory.gson.bean.AudioBean;
import com.melnodex.newstory.gson.bean.SearchResultBean;
import com.melnodex.newstory.ui.adapter.audio.AudioListAdapter2;

import java.util.List;

public class SearchAudioFrg extends SearchBaseFrg {

    @Override
    protected BaseGridAdapter addShadows() {
        return new AudioListAdapter2(getHostActivity());
    }

    @Override
    protected void handleResponse(String result) {
        SearchResultBean bean = GsonHelper.getGson().fromJson(result, SearchResultBean.class);
        // A missing bean or audio section clears every row and shows the empty view, even when
        // earlier pages were already listed.
        if (bean == null || bean.getAudio() == null) {
            showEmpty();
            return;
        }
        List<AudioBean> resultList = bean.getAudio().getList();
        // An empty list goes to showEmptyPage, which keeps earlier pages and only ends paging, or
        // shows the empty view when nothing is listed yet.
        if (resultList == null || resultList.size() == 0) {
            showEmptyPage();
        } else { // 设置cdn参数
            for (AudioBean info : resultList) {
                info.setCdnhost(bean.getCdnhost());
            }
            showResults(resultList, bean.getAudio().getHasMore());
        }
    }

    @Override
    protected void setLoadMoreEnabled(boolean hasMore) {
        ((AudioListAdapter2) adapter).setHasMore(hasMore);
    }

    @Override
    protected void onItemClick(int position) {
        playItem(position);
    }

    private CommonBean buildSearchBean(final String url) {
        CommonBean tmpBean = new CommonBean();
        // mRid is -1, and a rootId of zero or below falls back to 7, so a rootId of 0 from
        // newInstance yields 7.
        tmpBean.mRid = -1;
        tmpBean.mRequestType = requestType;
        tmpBean.mSearchKey = tmpBean.mName = keyword;
        tmpBean.mFrPath = getSearchPath(requestType);
        tmpBean.mRootId = (rootId <= 0 ? 7 : rootId);
        return tmpBean;
    }

    private void playItem(int pos) {
        // 传递搜索id和搜索界面当前列表信息给PlayManager
        DuoList<CommonBean> list = new DuoList<>();
        // Only the tapped track goes into the list, so playback starts with that one track rather
        // than the whole result list.
        AudioBean currentStory2 = ((AudioListAdapter2) adapter).getItems().get(pos);
        list.add(AudioBean.toCommonBean(currentStory2));
        int currentRid = PlayState2.getCurrentRid();
        // When PlayState2 reports this track as current, a paused player is resumed with
        // togglePlayPause and a playing one is left alone, so a second tap never restarts it.
        if (currentRid == list.get(0).mRid) {
            if (!MainPlayCtrl.getInstance().isServicePlaying()) {
                MainPlayCtrl.getInstance().togglePlayPause();
            }
        } else {
            // Otherwise the single-track list starts at index 0, with the search bean as its
            // source.
            PlayManager.getInstance().playChapters(list, buildSearchBean(""), 0);
        }
        PlayActivity.launchWithSource(getHostActivity(), true, "音频列表页");
    }
}
