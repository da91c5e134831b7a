/*
 * Lists individual video downloads; each row shows a title, cover, file size, progress bar and
 * status label. getDownloadState derives a row's state from FavDataMgr and the bean's progress.
 * That state picks the label from stateTexts, decides whether the row may be selected, and decides
 * whether it counts in getDisplayCount. Full binds go through onBindViewHolder, while PAYLOAD_PROG
 * updates refresh only the bar, a percentage label and the selection icon.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import lib.core.io.file.FileSizeFormatter;

import java.util.ArrayList;

public class VideoDownloadingAdapter extends BaseAudioAdapter<VideoDownloadingAdapter.DownloadingViewHolder>{

    public static final int PAYLOAD_PROG = 21;

    /**
     * These values index stateTexts, so their order must match the array.
     */
    public static final int STATE_PAUSE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING  = 2;
    /**
     * The empty text for STATE_DOWNLOADING makes updateStateText hide the label during a full
     * bind.
     */
    private final String[] stateTexts = {"已暂停", "等待缓存...",""};

    public VideoDownloadingAdapter(Context context) {
        super(context);
    }

    @Override
    protected void updateSelectState(DownloadingViewHolder holder, int position) {
        StoryItem item = getItem(position);
        // A row that is actively downloading cannot be selected. Paused and waiting rows show the
        // checkbox for item.pinned.
        if(selectMode && getDownloadState(item.getBean()) != STATE_DOWNLOADING) {
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.ivPlay.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        }else{
            holder.ivPlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadingViewHolder holder, int i) {
        StoryItem item = getItem(i);
        CommonBean bean = item.getBean();
        bindItemClick(holder.itemView,i);
        updateStateText(holder,stateTexts[getDownloadState(bean)], -1);
        updateSelectState(holder,i);
        // The pinned flag is cleared for a downloading row, so a selection made while it was
        // paused or waiting does not carry over once it starts.
        if(getDownloadState(item.getBean()) == STATE_DOWNLOADING) {
            item.pinned = false;
        }
        holder.tvTitle.setText(item.getTitle());
        // The cover is loaded from mImgUrl as is, without combining it with cdnhost as the other
        // adapters do.
        ImageLoaderManager.getInstance().display(holder.ivCover, bean.mImgUrl, ImageLoaderManager.roundedOptions(R.drawable.default_vertical_big));
        holder.vProg.setProgress(bean.getProgress());
        holder.tvFileSize.setText(FileSizeFormatter.format(bean.mFileSize));
    }

    /**
     * A negative progress shows the tag; progress 0 or more shows a percentage capped at 100, so
     * 130 shows as 100%. With an empty tag and a negative progress, the label is made invisible
     * but keeps its space.
     */
    public void updateStateText(DownloadingViewHolder holder, String tag, int progress) {
        if(TextUtils.isEmpty(tag) && progress < 0) {
            holder.tvState.setVisibility(View.INVISIBLE);
        }else {
            holder.tvState.setVisibility(View.VISIBLE);
            if(progress < 0) {
                holder.tvState.setText(tag);
            }else {
                holder.tvState.setText(Math.min(progress,100) + "%");
            }
            // Only the exact text 已暂停 is shown in blue. A percentage call passes a null tag and is
            // always grey.
            if(TextUtils.equals(tag,"已暂停"))
                holder.tvState.setTextColor(context.getResources().getColor(R.color.btn_text_color_blue));
            else
                holder.tvState.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
        }
    }

    public int getDownloadState(CommonBean bean) {
        // A bean that FavDataMgr does not report as downloading counts as paused. Otherwise
        // progress 0 or 1 counts as waiting and 2 or more as downloading, so progress 1 gives
        // STATE_WAITING and 2 gives STATE_DOWNLOADING.
        if(FavDataMgr.getInstance().isDownloading(bean.mRid) == false)
            return STATE_PAUSE;
        int progress = bean.getProgress();
        return  (progress > 1 ? STATE_DOWNLOADING : STATE_WAITING);
    }

    @Override
    public int getDisplayCount() {
        ArrayList<StoryItem> list = getItems();
        if(list == null || list.size() == 0)
            return 0;
        // The loop stops at the first downloading row and subtracts one however many rows are
        // downloading. Six rows with two downloading give 5.
        for(StoryItem item : list){
            if(getDownloadState(item.getBean()) == STATE_DOWNLOADING)
                return getItemCount() - 1;
        }
        return getItemCount();
    }

    @NonNull
    @Override
    public DownloadingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_downloading, viewGroup, false);
        return new DownloadingViewHolder(view);
    }

    @Override
    protected void handlePayload(DownloadingViewHolder holder, final int position, final int prog) {
        CommonBean bean = getItem(position).getBean();
        switch (prog) {
            // The selection icon is refreshed as well, because a progress tick can move the row
            // into STATE_DOWNLOADING, which hides its checkbox.
            case PAYLOAD_PROG:
                holder.vProg.setProgress(bean.getProgress());
                updateStateText(holder,null,bean.getProgress());
                updateSelectState(holder,position);
                break;
        }
    }

    class DownloadingViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivPlay;
        public ImageView ivCover;
        public TextView tvTitle;
        public ProgressBar vProg;
        public TextView tvFileSize;
        public TextView tvState;

        public DownloadingViewHolder(View view) {
            super(view);
            ivPlay = (ImageView) view.findViewById(R.id.iv_play);
            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            vProg = (ProgressBar) view.findViewById(R.id.v_prog);
            tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
            tvState = (TextView) view.findViewById(R.id.tv_state);
        }
    }
}
