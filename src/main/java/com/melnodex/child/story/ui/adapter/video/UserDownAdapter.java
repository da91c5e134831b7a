/*
 * Binds StoryItem rows into a grid of tiles inflated from item_user_down, each a quarter of
 * AppEnvironment.WIDTH wide and as tall as it is wide. onBindViewHolder picks one of three layouts
 * per row. A checked item becomes a plain vMore tile, and a count of 1 becomes the downloading
 * tile with an optional rank badge. Any other count becomes a finished tile whose cover and count
 * text depend on mode (TYPE_DOWN or TYPE_COLL), which is fixed at construction. DownViewHolder
 * looks up the row's views once, so binding only sets their content.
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

public class UserDownAdapter extends BaseListAdapter<UserDownAdapter.DownViewHolder, StoryItem> {
    /**
     * Values for mode. The constructor stores whatever int it is given, and a value other than
     * these two binds finished tiles with no cover load and no count text.
     */
    public static final int TYPE_DOWN = 1;
    public static final int TYPE_COLL = 2;

    /**
     * Read once per adapter. With a WIDTH of 1080, each tile is 270 px wide and, through
     * itemHeight, 270 px tall.
     */
    private int itemWidth = AppEnvironment.WIDTH / 4;
    private int itemHeight = itemWidth;
    private int mode;

    public UserDownAdapter(Context context,int type) {
        super(context);
        mode = type;
    }

    @Override
    public void onBindViewHolder(@NonNull DownViewHolder holder, int i) {
        StoryItem item = getItem(i);
        final CommonBean bean = item.getBean();
        // Click binding happens before the early return, so checked tiles are clickable too.
        bindItemClick(holder.itemView,i);
        // Recycled holders keep the previous row's state, so the rank badge is hidden first. Only
        // the downloading branch with a positive rank shows it again.
        holder.tvDowningNums.setVisibility(View.INVISIBLE);
        // A checked item hides the cover and title and returns early, so none of the settings
        // below apply to it.
        if (item.isChecked()) {
            holder.tvTitle.setText("");
            holder.ivCover.setVisibility(View.GONE);
            holder.vMore.setVisibility(View.VISIBLE);
            android.support.constraint.ConstraintLayout.LayoutParams vmParams = (ConstraintLayout.LayoutParams) holder.vMore.getLayoutParams();
            // Both sides get the shade height added, which makes vMore a square as tall as the
            // downloading cover. With a 270 px tile and a 30 px shade, it is 300 by 300.
            vmParams.width = itemHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            vmParams.height = itemHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            holder.vMore.setLayoutParams(vmParams);
            return;
        }
        if (item.getCount() == 1) {
            //正在下载状态
            android.support.constraint.ConstraintLayout.LayoutParams vmParams = (ConstraintLayout.LayoutParams) holder.ivCover.getLayoutParams();
            vmParams.width = itemWidth;
            // Only the height grows by the shade dimension, so the downloading cover is taller
            // than a finished one (270 by 300 in the example above) while keeping the column
            // width.
            vmParams.height = itemHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            holder.ivCover.setLayoutParams(vmParams);
            holder.ivCover.setImageResource(R.drawable.ic_downloading_user);
            holder.ivCover.setVisibility(View.VISIBLE);
            holder.vMore.setVisibility(View.GONE);
            holder.tvTitle.setText("正在下载");
            holder.tvNums.setVisibility(View.GONE);
            int rank = item.getRank();
            // A rank of 0 or below leaves the badge hidden from the reset above.
            if(rank > 0) {
                holder.tvDowningNums.setVisibility(View.VISIBLE);
                holder.tvDowningNums.setText(rank + "");
            }
        } else {
            //下载完成的状态
            android.support.constraint.ConstraintLayout.LayoutParams vmParams = (ConstraintLayout.LayoutParams) holder.ivCover.getLayoutParams();
            vmParams.width = itemWidth;
            // Finished covers return to the square size, undoing the taller size a recycled
            // downloading holder may carry.
            vmParams.height = itemHeight;
            holder.ivCover.setLayoutParams(vmParams);
            holder.ivCover.setVisibility(View.VISIBLE);
            holder.vMore.setVisibility(View.GONE);
            holder.tvTitle.setText(bean.mName);
            holder.tvNums.setVisibility(View.VISIBLE);
            if(mode == TYPE_DOWN) {
                // Count 3 takes the audio path. Without an image URL it shows the ic_down_audio
                // drawable; otherwise it loads the remote cover with the collect icon as fallback.
                if (item.getCount() == 3) {
                    // When mRid is zero or negative no image is set here, and the cover keeps
                    // whatever the view already showed.
                    if (bean.mRid > 0) {
                        if(TextUtils.isEmpty(bean.mImgUrl)) {
                            holder.ivCover.setImageResource(R.drawable.ic_down_audio);
                        } else {
                            // The URL is built from bean.cdnhost and bean.mImgUrl. The scale type
                            // switches to CENTER_CROP only on this loading path.
                            ImageLoaderManager.getInstance().loadWithFallback(ImageLoaderManager.getCollectIcon(bean,false), holder.ivCover, UrlUtils.getTotalUrl(bean.cdnhost, bean.mImgUrl));
                            holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                    holder.tvNums.setText(String.format(context.getResources().getString(R.string.down_audio_nums), bean.mChildNum));
                } else if (item.getCount() == 2) {
                    if (bean.mRid > 0) {
                        ImageLoaderManager.getInstance().loadWithFallback(ImageLoaderManager.getCollectIcon(bean,false), holder.ivCover, UrlUtils.getTotalUrl(bean.cdnhost, bean.mImgUrl));
                        holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    holder.tvNums.setText(String.format(context.getResources().getString(R.string.down_video_nums), bean.mChildNum));
                }
            }else if(mode == TYPE_COLL){
                if(bean.mRid > 0) {
                    ImageLoaderManager.getInstance().loadWithFallback(ImageLoaderManager.getCollectIcon(bean,false), holder.ivCover, UrlUtils.getTotalUrl(bean.cdnhost, bean.mImgUrl));
                    holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            // Only the row at position 9, the tenth, shows the show-more text and arrow; every
            // other finished row hides them.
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
    public DownViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_down, viewGroup, false);
        return new DownViewHolder(view);
    }

    /**
     * Views are found once per inflated row, so each rebind only changes content. The casts assume
     * item_user_down declares these ids with matching widget types.
     */
    public class DownViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public ImageView vMore;
        public TextView tvTitle;
        public TextView tvNums;
        public View vShade;
        public TextView tvDowningNums;
        public TextView tvShowMore;
        public ImageView ivShowMore;

        public DownViewHolder(@NonNull View view) {
            super(view);
            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            vMore = (ImageView) view.findViewById(R.id.v_more);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvNums = (TextView) view.findViewById(R.id.tv_nums);
            vShade = view.findViewById(R.id.v_shade);
            tvDowningNums = (TextView) view.findViewById(R.id.tv_downing_nums);
            tvShowMore = (TextView) view.findViewById(R.id.tv_show_more);
            ivShowMore = (ImageView) view.findViewById(R.id.iv_show_more);
        }
    }
}
