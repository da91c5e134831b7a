/*
 * Lists downloaded video collections. A StoryItem whose count is 1 is drawn as the in-progress
 * entry, and any other count as a finished collection. Full binds set the title, status text,
 * cover, rank badge and progress bar. handlePayload redraws only the progress, status text and
 * selection icon for PAYLOAD_PROG updates. The status text comes from StoryItem's global tag,
 * shared by all rows. getDisplayCount leaves out the in-progress entry when it sits first.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.home.url.UrlUtils;

import java.util.ArrayList;

public class VideoDownCollAdapter extends BaseAudioAdapter<VideoDownCollAdapter.CollViewHolder>  {

	/**
	 * The payload value handlePayload acts on; any other value is ignored.
	 */
	public static final int PAYLOAD_PROG = 21;

	public VideoDownCollAdapter(Context context) {
		super(context);
	}

	@Override
	protected void updateSelectState(CollViewHolder holder, int position) {
		StoryItem item = getItem(position);
		// In select mode the in-progress entry gets no checkbox, so only finished collections can
		// be chosen. The icon reflects item.pinned.
		if(selectMode && item.getCount() != 1) {
			holder.ivPlay.setVisibility(View.VISIBLE);
			holder.ivPlay.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
		}else{
			holder.ivPlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull CollViewHolder holder, int i) {
		StoryItem item = getItem(i);
		CommonBean bean = item.getBean();
		bindItemClick(holder.itemView,i);
		updateSelectState(holder,i);
		if (item.getCount() == 1) {//正在缓存状态
			holder.tvTitle.setText("正在缓存");
			// The tag is shared across rows. An empty tag is replaced by 已暂停 shown in blue, and a
			// non-empty tag is shown as is in grey.
			String tag = StoryItem.getGlobalTag();
			if (TextUtils.isEmpty(tag)) {
				holder.tvNums.setTextColor(context.getResources().getColor(R.color.blue_color_new));
				tag = "已暂停";
			} else {
				holder.tvNums.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
            }
			holder.tvNums.setText(tag);
			// The size is set on both branches (10sp here, 14sp for finished rows) because holders
			// are reused between the two states.
			holder.tvNums.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			holder.ivCover.setImageResource(R.drawable.ic_downloading);
			holder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
			int rank = item.getRank();
			// The rank badge appears only for a positive rank; otherwise it is hidden but keeps
			// its space.
			if(rank > 0) {
				holder.tvDowningNums.setVisibility(View.VISIBLE);
				holder.tvDowningNums.setText(rank + "");
			}else{
				holder.tvDowningNums.setVisibility(View.INVISIBLE);
			}
			holder.vProg.setVisibility(View.VISIBLE);
			// Progress comes from item.getOffset(), not from the bean.
			holder.vProg.setProgress(item.getOffset());
		} else {//下载完成状态
			holder.tvNums.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			holder.vProg.setVisibility(View.GONE);
			holder.tvTitle.setText(bean.mName);
			holder.tvNums.setText(String.format(context.getResources().getString(R.string.down_video_nums), bean.mChildNum));
			// Only a negative mRid gets the local default image. Zero and positive ids go through
			// the remote loader with the collect icon as fallback.
			if (bean.mRid < 0) {
				holder.ivCover.setImageResource(R.drawable.ic_default_down_videos);
				holder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				ImageLoaderManager.getInstance().loadWithFallback(ImageLoaderManager.getCollectIcon(bean,false), holder.ivCover, UrlUtils.getTotalUrl(bean.cdnhost, bean.mImgUrl));
				holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			holder.tvDowningNums.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getDisplayCount() {
		ArrayList<StoryItem> list = getItems();
		if(list == null || list.size() == 0)
			return 0;
		// Only index 0 is checked, so the count drops by one only when the in-progress entry is
		// first. With 5 items and item 0 in progress it returns 4.
		if(list.get(0).getCount() == 1)//正在缓存
			return getItemCount() - 1;
		return getItemCount();
	}

	@NonNull
	@Override
	public CollViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_video_down_coll, viewGroup, false);
		return new CollViewHolder(view);
	}

	@Override
	protected void handlePayload(CollViewHolder holder, final int position, final int prog) {
		StoryItem item = getItem(position);
		CommonBean bean = item.getBean();
		switch (prog) {
			case PAYLOAD_PROG:
				holder.vProg.setVisibility(View.VISIBLE);
				holder.vProg.setProgress(item.getOffset());
				String tag = StoryItem.getGlobalTag();
				if (TextUtils.isEmpty(tag)) {
					holder.tvNums.setTextColor(context.getResources().getColor(R.color.blue_color_new));
					tag = "已暂停";
				} else {
					holder.tvNums.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
                }
				holder.tvNums.setText(tag);
				updateSelectState(holder,position);
				holder.tvNums.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
		}
	}

	class CollViewHolder extends RecyclerView.ViewHolder {

		public ImageView ivPlay;
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvNums;
		public TextView tvDowningNums;
		public ProgressBar vProg;

		public CollViewHolder(View view) {
			super(view);
			ivPlay = (ImageView) view.findViewById(R.id.iv_play);
			ivCover = (ImageView) view.findViewById(R.id.iv_cover);
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvNums = (TextView) view.findViewById(R.id.tv_nums);
			tvDowningNums = (TextView) view.findViewById(R.id.tv_downing_nums);
			vProg = (ProgressBar) view.findViewById(R.id.v_prog);
		}
	}
}
