/*
 * Binds StoryItem rows into square tiles a quarter of the screen wide, inflated from
 * item_user_his, for a history list. A checked item becomes a bare vMore tile. Any other item
 * shows its title, a cover and a small badge. Style 2 selects the audio placeholder and audio
 * badge, and every other style selects the video badge. HistoryViewHolder holds the row's view
 * lookups.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.home.url.UrlUtils;

public class UserHistoryAdapter extends BaseListAdapter<UserHistoryAdapter.HistoryViewHolder, StoryItem> {

    /**
     * With a WIDTH of 1080 the tile is 270 px on each side; itemHeight copies itemWidth.
     */
    private int itemWidth = AppEnvironment.WIDTH / 4;
    private int itemHeight = itemWidth;

    public UserHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int i) {
        StoryItem item = getItem(i);
        CommonBean bean = item.getBean();
        // Clicks are bound for both branches, including the checked tile.
        bindItemClick(holder.itemView,i);
        if (item.isChecked()) {
            holder.tvTitle.setText("");
            holder.ivCover.setVisibility(View.GONE);
            holder.vMore.setVisibility(View.VISIBLE);
            android.support.constraint.ConstraintLayout.LayoutParams vmParams = (ConstraintLayout.LayoutParams) holder.vMore.getLayoutParams();
            // Unlike UserDownAdapter, no shade height is added here, so vMore is exactly the
            // cover's square size.
            vmParams.width = itemHeight;
            vmParams.height = itemHeight;
            holder.vMore.setLayoutParams(vmParams);
        } else {
            android.support.constraint.ConstraintLayout.LayoutParams vmParams = (ConstraintLayout.LayoutParams) holder.ivCover.getLayoutParams();
            // Resetting the size and visibility here restores a holder that was last used for a
            // checked tile.
            vmParams.width = itemWidth;
            vmParams.height = itemHeight;
            holder.ivCover.setLayoutParams(vmParams);
            holder.ivCover.setVisibility(View.VISIBLE);
            holder.vMore.setVisibility(View.GONE);
            holder.tvTitle.setText(item.getTitle());
            // Style 2 falls back to the ic_his_audio drawable when mImgUrl is empty, so no load is
            // started without an image path.
            if (item.style == 2) {
                if(TextUtils.isEmpty(bean.mImgUrl)) {
                    holder.ivCover.setImageResource(R.drawable.ic_his_audio);
                } else {
                    // getCollectIcon is called with true here, while the download grid passes
                    // false. The icon is the fallback for the URL built from cdnhost and mImgUrl.
                    ImageLoaderManager.getInstance().loadWithFallback(ImageLoaderManager.getCollectIcon(bean,true), holder.ivCover, UrlUtils.getTotalUrl(bean.cdnhost, bean.mImgUrl));
                }
                holder.ivIcon.setImageResource(R.drawable.icon_my_audio);
            } else {
                // Other styles call the loader even when mImgUrl is empty, unlike the style 2
                // branch.
                ImageLoaderManager.getInstance().loadWithFallback(ImageLoaderManager.getCollectIcon(bean,true), holder.ivCover, UrlUtils.getTotalUrl(bean.cdnhost, bean.mImgUrl));
                holder.ivIcon.setImageResource(R.drawable.icon_my_video);

            }
            // As in the download grid, only position 9 shows the show-more text and arrow.
            if (i == 9) {
                holder.tvShowMore.setVisibility(View.VISIBLE);
                holder.ivShowMore.setVisibility(View.VISIBLE);
            } else {
                holder.tvShowMore.setVisibility(View.GONE);
                holder.ivShowMore.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_his, viewGroup, false);
        return new HistoryViewHolder(view);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public ImageView vMore;
        public TextView tvTitle;
        public TextView tvProg;
        public TextView tvShowMore;
        public ImageView ivShowMore;
        public ImageView ivIcon;

        public HistoryViewHolder(@NonNull View view) {
            super(view);
            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            vMore = (ImageView) view.findViewById(R.id.v_more);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvProg = (TextView) view.findViewById(R.id.tv_prog);
            tvShowMore = (TextView) view.findViewById(R.id.tv_show_more);
            ivShowMore = (ImageView) view.findViewById(R.id.iv_show_more);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        }
    }
}
