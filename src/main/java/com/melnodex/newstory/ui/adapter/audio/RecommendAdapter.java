/*
 * Builds the recommendation home as one grid from a list of AudioHomeState entries: a banner
 * carousel, section titles, category cards and a footer. The base class's type 2 is replaced by
 * each entry's own type: 11 selects the banner, 12 a title, and any other value a category card,
 * while the footer stays type 1. The banner row embeds a ViewPager driven by BannerAdapter, and a
 * Handler advances it every five seconds. The timer restarts on every page change, bind and
 * reattach, and stops once the pager is detached or the banner holder is recycled. rootId and
 * picParam are copied into the BannerAdapter when the banner is first bound, so their setters must
 * be called before that.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.RecommendBean;
import com.melnodex.ui.utils.ViewHolder;
import app.audio.home.AudioHomeState;
import app.home.url.UrlUtils;

import java.util.List;

public class RecommendAdapter extends BaseGridAdapter<AudioHomeState> {

    /**
     * Image parameter for card covers. It is also handed to BannerAdapter as its fromPath.
     */
    private String picParam;

    /**
     * Pager of the bound banner row. It is null when no banner is bound or after the banner's
     * holder is recycled, and the timer checks for that.
     */
    private ViewPager bannerPager;

    /**
     * Starts true, so the footer's indicator is left alone until setHasMore(false).
     */
    private boolean hasMore = true;

    /**
     * Root id copied into BannerAdapter for its tap navigation.
     */
    private int rootId;

    /**
     * Construct this adapter on a thread with a Looper, normally the main thread: the
     * bannerHandler field initializer creates a Handler bound to the current thread.
     */
    public RecommendAdapter(Context c) {
        super(c);
    }

    /**
     * Advances the banner one page each time the timer fires. It does nothing once the pager
     * reference is cleared, while the pager is detached from its window, or when there is only one
     * banner.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (bannerPager != null && bannerPager.getWindowToken() != null
                    && bannerPager.getAdapter().getCount() > 1) {
                // setCurrentItem fires onPageSelected, which calls restartBannerTimer, so each
                // tick schedules the next one. When the checks above fail, nothing is rescheduled.
                bannerPager.setCurrentItem(bannerPager.getCurrentItem()+1, true);
            }
        }
    };

    /**
     * Clearing every pending message first keeps at most one tick queued. Otherwise restarts from
     * binds, swipes and reattach would stack up and speed up the rotation.
     */
    private void restartBannerTimer() {
        // 首先移除所有的消息
        bannerHandler.removeCallbacksAndMessages(null);

        // 默认5秒自动翻页
        bannerHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BannerViewHolder) {
            // With the reference dropped, pending ticks do nothing, so the timer cannot move a
            // pager whose holder is being reused, until a banner is bound again.
            bannerPager = null;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The timer stops while the pager is detached, so it starts again when the banner returns.
        if (holder instanceof BannerViewHolder) {
            restartBannerTimer();
        }
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setPicParam(String picParam) {
        this.picParam = picParam;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Only data rows are remapped; the footer keeps type 1. For example, an entry whose
        // getType() returns 11 becomes the banner type.
        if (viewType == 2) {
            AudioHomeState dp = getItem(position);
            viewType = dp.getType();
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        // Any type other than 11 and 12 gets the card layout, including the 13 and 14 that the
        // span lookup sizes.
        if (viewType == 11) {
            // 推荐区域的Banner数据
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_banner, parent, false);
            vh = new BannerViewHolder(view);
        } else if (viewType == 12) {
            // 推荐区域的title数据
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_title, parent, false);
            vh = new TitleViewHolder(view);
        } else {
            // 其余的结构统一按item处理
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_rec, parent, false);
            vh = new ItemViewHolder(view);
        }
        return vh;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // 类型1为底部“没有更多”视图
        if (type == 1) {
            // This only ever switches the indicator on; it never hides it again.
            if (!hasMore) {
                holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data).setVisibility(View.VISIBLE);
            }
            return;
        }

        if (type == 11) {
            bindBanner((BannerViewHolder) holder, position);
        } else if (type == 12) {
            bindTitle((TitleViewHolder) holder, position);
        } else {
            bindItem((ItemViewHolder) holder, position);
        }
    }

    private void bindBanner(final BannerViewHolder holder,int position) {
        final AudioHomeState dp = getItem(position);
        final List<RecommendBean.Banner> banners = dp.getBanners();

        // Taken before the adapter check, so the timer always targets the pager of the most
        // recently bound banner.
        bannerPager = holder.bannerPager;
        // A pager keeps its first BannerAdapter, listener and dots. Later binds of the same holder
        // only restart the timer and do not apply new banner data.
        if (bannerPager.getAdapter() == null) {
            final BannerAdapter adapter = new BannerAdapter(context, banners);
            adapter.setRootId(rootId);
            adapter.setFromPath(picParam);
            holder.bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    restartBannerTimer();
                    final int count = holder.dotContainer.getChildCount();
                    int index = i;
                    if (index < 0) {
                        return;
                    }
                    // For example, with 3 banners, page 31 marks dot 31 % 3 = 1 black and all the
                    // others white.
                    for (int position = 0; position < count; position++) {
                        ((ImageView)holder.dotContainer.getChildAt(position))
                                .setImageResource(position == index % banners.size()
                                        ? R.drawable.icon_circle_black : R.drawable.icon_circle_white);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            holder.bannerPager.setAdapter(adapter);
            holder.dotContainer.removeAllViews();
            // Adds one 6dp dot per banner, with 4dp side margins and an 8dp bottom margin, all
            // white to start.
            for (int i = 0; i < banners.size(); i++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(6.0F), DensityUtil.dpToPx(6.0F));
                params.leftMargin = DensityUtil.dpToPx(4.0F);
                params.rightMargin = DensityUtil.dpToPx(4.0F);
                params.bottomMargin = DensityUtil.dpToPx(8.0F);
                iv.setLayoutParams(params);
                iv.setImageResource(R.drawable.icon_circle_white);
                holder.dotContainer.addView(iv);
            }
            // Starts at banners.size() * 10 so there is room to swipe backwards: with 3 banners
            // that is page 30, which maps to banner 0. With a single banner, getCount is 1 and the
            // pager is clamped to page 0.
            holder.bannerPager.setCurrentItem(banners.size() * 10);
        }

        // Runs on every bind, whether or not a new adapter was just set.
        restartBannerTimer();
    }

    private void bindTitle(TitleViewHolder holder,int position) {
        final AudioHomeState dp = getItem(position);
        // Title entries must carry non-null cate data. The row goes through bindItemClick, so the
        // section header reacts to taps.
        holder.titleView.setText(dp.getCateData().getName());
        bindItemClick(holder.itemView, position);
    }

    private void bindItem(ItemViewHolder holder,int position) {
        final AudioHomeState dp = getItem(position);
        // A null entry, or an entry without a category, leaves an invisible cell that keeps its
        // grid space.
        if (dp == null || dp.getAudioCate() == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }

        final AudioCateBean bean = dp.getAudioCate();
        // Holders are reused, so a cell hidden for a missing category must be made visible again
        // here.
        holder.itemView.setVisibility(View.VISIBLE);
        ImageLoaderManager.getInstance().display(holder.coverView, UrlUtils.withCdnHost(bean, bean.getPic(), picParam),
                ImageLoaderManager.roundedOptions(R.drawable.ic_audio_rec_default, 3));
        holder.titleView.setText(bean.getName());
        holder.playCountView.setText(FormatUtils.formatCount(bean.getPlaycnt()));
        holder.playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        holder.playCountView.setCompoundDrawablePadding(DensityUtil.dpToPx(2.0F));
        holder.itemView.setTag(position);

        // Only the item at the last adapter position gets 18dp of extra bottom padding; every
        // other item gets 0 extra.
        int bottomSize = position == getItemCount() - 1 ? DensityUtil.dpToPx(18.0F) : 0;
        // Adds the dimension and the extra, then truncates to whole pixels. For example, a 30.6px
        // dimension plus 54px gives (int) 84.6 = 84.
        int bottom = (int) (context.getResources().getDimension(R.dimen.recommend_item_padding_bottom) +  + bottomSize);
        int right = (int) context.getResources().getDimension(R.dimen.recommend_item_padding_right);
        // Padding is reset on every bind, so a recycled holder that was once last loses its extra
        // space.
        holder.itemView.setPadding(0, 0, right, bottom);
        bindItemClick(holder.itemView, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The lookup is installed only here, so the GridLayoutManager must be set on the
        // RecyclerView before this adapter.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager)lm;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 6, type 13 cards take 2 spans so three
                    // share a row, and type 14 cards take 3 so two share a row. Banners, titles,
                    // the footer and any other type span the whole row.
                    if (RecommendAdapter.this.getItemViewType(position) == 13) {
                        return 2;
                    }

                    if (RecommendAdapter.this.getItemViewType(position) == 14) {
                        return 3;
                    }

                    return gridManager.getSpanCount();
                }
            });
        }
    }

    /**
     * Holds the banner row's dot strip and pager, found once per holder.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout dotContainer;
        public ViewPager bannerPager;

        public BannerViewHolder(View itemView) {
            super(itemView);
            dotContainer = (LinearLayout) ViewHolder.findView(itemView, R.id.v_dot_container);
            bannerPager = (ViewPager) ViewHolder.findView(itemView, R.id.vp);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView moreView;
        public ImageView moreIconView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) ViewHolder.findView(itemView, R.id.tv_title);
            moreView = (TextView) ViewHolder.findView(itemView, R.id.tv_more);
            moreIconView = (ImageView) ViewHolder.findView(itemView, R.id.iv_more);
        }
    }

    /**
     * Holds the item_gridview_rec card views, found by the same ids AudioGridAdapter uses.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView playCountView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) ViewHolder.findView(itemView, R.id.iv_cover);
            titleView = (TextView) ViewHolder.findView(itemView, R.id.item_title);
            playCountView = (TextView) ViewHolder.findView(itemView, R.id.tv_play_count);
        }
    }
}
