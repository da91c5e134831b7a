/*
 * Binds picture-book collection rows for a RecyclerView, using the selection and click handling of
 * BaseAudioAdapter. A StoryItem flagged hidden is drawn as a fixed summary row with a local icon
 * and a count taken from getLevel. Every other item shows its bean's cover, title, album, play
 * count and VIP mark. The cover's size is chosen per row from the bean's mIsMusic value, and
 * getDisplayCount leaves the hidden summary entry out of the count it reports.
 */
package com.melnodex.child.story.ui.adapter.pic;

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

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.ui.adapter.video.BaseAudioAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.DensityUtil;

import app.home.url.UrlUtils;

public class PicCollAdapter extends BaseAudioAdapter<PicCollAdapter.PicCollHolder> {


    public PicCollAdapter(Context context) {
        super(context);
    }



    @Override
    public void onBindViewHolder(@NonNull PicCollHolder holder, int position) {
        StoryItem storyItem = getItem(position);

        // The cover's layout params are edited in place on every bind, so each branch below sets
        // both width and height; otherwise a recycled holder would keep the previous row's size.
        ConstraintLayout.LayoutParams llp = (ConstraintLayout.LayoutParams) holder.cover.getLayoutParams();

        // Summary row: the text and visibility of each view are set here because the holder may be
        // recycled from a normal row. The early return skips the network image load and
        // updateSelectState.
        if (storyItem.isHidden()) {
            holder.titleView.setText("绘本合集");
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText("收藏了" + storyItem.getLevel() + "本合集");
            holder.vipMark.setVisibility(View.GONE);
            holder.playCountView.setVisibility(View.GONE);
            llp.width = DensityUtil.dip2px(88.0f);
            llp.height = DensityUtil.dip2px(88.0f);
            holder.cover.setImageResource(R.drawable.ic_pic_list_coll);
            bindItemClick(holder.itemView, position);
            return;
        }

        CommonBean bean = storyItem.getBean();
        int type = bean.mIsMusic;
        // Size is chosen by mIsMusic: 6 gives a 125x75 dp wide cover, 8 gives 90x72 dp, and 5 or
        // any other value gives an 88 dp square.
        if (type == 6) {
            llp.width = DensityUtil.dip2px(125.0f);
            llp.height = DensityUtil.dip2px(75.0f);
        } else if (type == 5) {
            llp.width = DensityUtil.dip2px(88.0f);
            llp.height = DensityUtil.dip2px(88.0f);
        } else if (type == 8) {
            llp.width = DensityUtil.dip2px(90.0f);
            llp.height = DensityUtil.dip2px(72.0f);
        } else {
            llp.width = DensityUtil.dip2px(88.0f);
            llp.height = DensityUtil.dip2px(88.0f);
        }
        updateSelectState(holder, position);

        holder.titleView.setText(storyItem.getTitle());
        // The image URL is the bean's cdnhost joined with mImgUrl, and the default picture serves
        // as the placeholder in a rounded style.
        ImageLoaderManager.getInstance().display(holder.cover, UrlUtils.joinUrl(bean.cdnhost, bean.mImgUrl),
                ImageLoaderManager.roundedOptions(R.drawable.default_picture));


        // The subtitle is hidden when the album is null or empty (TextUtils.isEmpty) and shown
        // otherwise, since the summary branch may have left it visible with its own text.
        if (TextUtils.isEmpty(bean.mAlbum)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(bean.mAlbum);

        }

        // Made visible explicitly because the summary branch hides it on the same recyclable
        // holder.
        holder.playCountView.setVisibility(View.VISIBLE);
        holder.playCountView.setText(FormatUtils.formatCount(bean.mPlayCount));
        holder.vipMark.setVisibility(bean.isVip ? View.VISIBLE : View.GONE);
        bindItemClick(holder.itemView, position);
    }

    /**
     * For example, a list of five items whose first is hidden reports 4. Without a hidden first
     * item it falls back to the base count, which is getItemCount.
     */
    @Override
    public int getDisplayCount() {
        // the leading collection entry is not counted
        if (getItem(0) != null && getItem(0).isHidden()) {
            return getItemCount() - 1;
        }
        return super.getDisplayCount();
    }

    /**
     * In select mode the play-button slot shows the checked or unchecked icon, taken from
     * item.pinned; outside select mode the slot is GONE. The base class also calls this alone for
     * PAYLOAD_SELECTED_STATE rebinds.
     */
    @Override
    protected void updateSelectState(PicCollHolder holder, int position) {
        StoryItem item = getItem(position);
        if (selectMode) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        } else {
            holder.playButton.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public PicCollHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(context).inflate(R.layout.item_pic_coll, parent, false);

        return new PicCollHolder(header);
    }

    /**
     * Looks up the item_pic_coll views once per holder, so each bind reuses them instead of
     * searching the view tree.
     */
    class PicCollHolder extends RecyclerView.ViewHolder {
        public ImageView playButton;
        public ImageView cover;
        public TextView titleView;
        public TextView subtitleView;
        public TextView playCountView;
        public ImageView vipMark;

        public PicCollHolder(@NonNull View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.item_subtitle);
            playCountView = (TextView) itemView.findViewById(R.id.item_playcnt);
            vipMark = (ImageView) itemView.findViewById(R.id.item_vip_mark);
        }
    }
}
