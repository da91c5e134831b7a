/*
 * Mirrors playback/download progress reports into the rows of a list. Each callback looks up the
 * adapter item at the reported position, ignores it unless its mRid matches, updates mDlProgress
 * and mDownload, and asks the adapter to redraw only that row.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerContracts;

public class DownloadStateListener implements MediaPlayerContracts.PlaylistListener {
    private ItemAdapter adapter;

    public DownloadStateListener(ItemAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void notifyPlayChanged(int complete, int max, CommonBean musicInfo) {
        if(adapter == null) return;
        // The position alone is not relied on: if the row at that position now holds an item with
        // a different mRid, the report is dropped.
        CommonBean itemInfo = adapter.getItem(musicInfo.mPosition);
        if (itemInfo == null || itemInfo.mRid != musicInfo.mRid) {
            return;
        }

        // Progress is a percentage kept within 1..100, and zero completion still shows 1. For
        // example, 37 of 200 gives 18, and 1 of 1000 gives 0, which is raised to 1.
        if (complete == 0) {
            itemInfo.mDlProgress = 1;
        } else {
            itemInfo.mDlProgress =
                    Math.min(100, Math.max(1, (int) (complete * 100.0f / max)));
        }
        // A report that is still in progress marks the row as not downloaded. Only
        // notifyItemFinished sets mDownload to 1 and mDlProgress to 100.
        itemInfo.mDownload = 0;

        this.refreshItem(musicInfo.mPosition);
    }

    @Override
    public void notifyItemFinished(CommonBean musicInfo) {
        if(adapter == null) return;
        CommonBean itemInfo = adapter.getItem(musicInfo.mPosition);
        if (itemInfo == null || itemInfo.mRid != musicInfo.mRid) {
            return;
        }
        itemInfo.mDlProgress = 100;
        itemInfo.mDownload = 1;
        this.refreshItem(musicInfo.mPosition);
    }

    @Override
    public void notifyItemStarted(CommonBean musicInfo) {
        if(adapter == null) return;
        CommonBean itemInfo = adapter.getItem(musicInfo.mPosition);
        if (itemInfo == null || itemInfo.mRid != musicInfo.mRid) {
            return;
        }

        itemInfo.mDownload = 0;
        this.refreshItem(musicInfo.mPosition);
    }

    private void refreshItem(int item){
        if(adapter != null) adapter.notifyItemChanged(item);
    }


    public interface ItemAdapter{
        void notifyItemChanged(int position);
        CommonBean getItem(int position);
    }
}
