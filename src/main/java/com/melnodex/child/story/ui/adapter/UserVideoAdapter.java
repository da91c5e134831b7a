/*
 * Grid adapter for video covers laid out in a StaggeredGridLayoutManager with columnCount columns.
 * The first created item view supplies the left and right padding, which computeItemWidth uses to
 * derive a cached column width. onBindViewHolder then sets each cover's height so the image keeps
 * its aspect ratio at that width. Header and footer rows are set to span the full width when
 * attached.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.ui.utils.ViewHolder;

public class UserVideoAdapter extends BaseGridAdapter<CommonBean> {
    public int columnCount = 2;
    /**
     * -1 means not read yet; createViewHolder fills both from the first inflated row.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;
    private int itemWidth = 0;

    public UserVideoAdapter(Context context, int columnCount) {
        super(context);
        this.columnCount = columnCount;
    }

    /**
     * Computed on the first call and cached while itemWidth stays nonzero. Example: WIDTH 1080, 2
     * columns, and padding 12 and 12 give 1080 / 2 - 24 = 516.
     */
    private int computeItemWidth() {
        if (itemWidth == 0) {
            itemWidth = AppEnvironment.WIDTH / columnCount - (paddingLeft + paddingRight);
        }
        return itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(columnCount > 2 ? R.layout.item_user_video_list_v2 : R.layout.item_user_video_list, parent, false);
        if (paddingLeft == -1 || paddingRight == -1) {
            paddingLeft = contentView.getPaddingLeft();
            paddingRight = contentView.getPaddingRight();
        }
        return new VideoCoverHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CommonBean user = getItem(position);
        // Header and footer positions have no item and return here, leaving their views as they
        // are.
        if (user == null) return;
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_ITEM) {
            VideoCoverHolder videoHolder = (VideoCoverHolder) holder;
            ViewGroup.LayoutParams params = videoHolder.cover.getLayoutParams();
            if (user.mImgHeight != 0 && user.mImgWidth != 0) {
                // Example: item width 516 and an image 400 wide by 600 tall give 516 * 600 / 400 =
                // 774 pixels; if either dimension is zero, the layout keeps its own height.
                double scaledHeight = computeItemWidth() * user.mImgHeight;
                params.height = (int) (scaledHeight * 1.0 / user.mImgWidth);
                videoHolder.cover.setLayoutParams(params);
            }
            ImageLoaderManager.getInstance().load4(videoHolder.cover, user.mImgUrl);
            if (itemClickListener != null) {
                videoHolder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the data index rather than the adapter position by taking off
                        // the header rows.
                        itemClickListener.onItemClick(position - headerCount, v);
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = getItemViewType(holder.getLayoutPosition());
        if (type != TYPE_ITEM) {
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            //让布局管理器按一行处理
            params.setFullSpan(true);
        }
    }

    public static class VideoCoverHolder extends RecyclerView.ViewHolder {
        ImageView cover;

        public VideoCoverHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ViewHolder.findView(itemView, R.id.video_cover);
        }
    }

}
