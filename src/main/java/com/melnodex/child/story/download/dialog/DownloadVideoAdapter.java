/*
 * Binds CommonBean items into grid cells showing a title, a cover image, a VIP badge and a
 * download-state overlay. The overlay is worked out at bind time by looking up the item's rid in
 * the download manager's record store. So after a download is queued, calling notifyItemChanged or
 * notifyDataSetChanged is what makes the icon change. Click handling is wired through
 * BaseListAdapter's bindItemClick.
 */
package com.melnodex.child.story.download.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

public class DownloadVideoAdapter extends BaseListAdapter<DownloadVideoAdapter.DownloadVideoViewHolder, CommonBean> {

    public DownloadVideoAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DownloadVideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.rv_dialog_download_video, viewGroup, false);
        return new DownloadVideoViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadVideoViewHolder downloadVideoViewHolder, int position) {
        // The click is rebound on every bind because a recycled holder would otherwise report the
        // position it had before.
        bindItemClick(downloadVideoViewHolder.itemView, position);
        CommonBean bean = getItem(position);
        downloadVideoViewHolder.titleView.setText(bean.mName);
        ImageLoaderManager.getInstance().load4(downloadVideoViewHolder.imageView, bean.mImgUrl);
        // Zero means no download record; any positive drawable id turns on both the shade and the
        // state icon.
        int icon = getDownloadStateIcon(bean.mRid);
        if (icon > 0) {
            downloadVideoViewHolder.shadeView.setVisibility(View.VISIBLE);
            downloadVideoViewHolder.stateIcon.setVisibility(View.VISIBLE);
            downloadVideoViewHolder.stateIcon.setImageResource(icon);
        } else {
            // Both branches set visibility so that a recycled cell cannot keep the overlay from a
            // previous item.
            downloadVideoViewHolder.shadeView.setVisibility(View.INVISIBLE);
            downloadVideoViewHolder.stateIcon.setVisibility(View.INVISIBLE);
        }
        downloadVideoViewHolder.vipIcon.setVisibility(bean.isVip ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns ic_state_download when the record's download value is 1, ic_state_downloading for
     * any other value, and 0 when there is no record or its rid differs.
     */
    public static int getDownloadStateIcon(int rid) {
        StoryRecord matchRecord = DataManager.getInstance().getDownloadMgr().getRecord(rid);
        if (matchRecord != null && matchRecord.getRid() == rid) {
            if (matchRecord.getDownload() == 1)
                return R.drawable.ic_state_download;
            else
                return R.drawable.ic_state_downloading;
        }
        return 0;
    }

    /**
     * Holds the view lookups made once per inflated cell; vipIcon is private but still reachable
     * from the enclosing adapter.
     */
    public class DownloadVideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public ImageView stateIcon;
        private ImageView vipIcon;
        public View shadeView;
        public DownloadVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.mine_item_title);
            imageView = (ImageView) itemView.findViewById(R.id.mine_item_img);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            shadeView = itemView.findViewById(R.id.v_shade);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
        }
    }
}
