/*
 * Binds video list rows through a VideoHolder creator, or a VideoErgeHolder when the erge layout
 * is requested. Each row shows a cover loaded from the joined CDN host and image path, a numbered
 * title, the artist, a formatted play count, a VIP mark and a share button. The right side depends
 * on the resource type and on deleteMode. Iqiyi and Youku rows hide the download controls and show
 * a source icon, while other rows show a delete button, a done or percent label, or a download
 * button. Share, download and delete taps all go to itemClickListener, with the row position as
 * the view tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.ui.adapter.viewholder.item.VideoErgeHolder;
import com.melnodex.child.story.ui.adapter.viewholder.item.VideoHolder;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.DuoImageView;

import app.home.url.UrlUtils;

import java.util.Locale;

public class VideoAdapter extends BaseCreatorAdapter<VideoHolder, CommonBean> {
    private boolean useErgeLayout = false;
    private boolean deleteMode = false;

    public VideoAdapter(Context context) {
        this(context, false);
    }

    public VideoAdapter(Context context, boolean useErgeLayout) {
        // The holder type is chosen once here, so the adapter cannot switch layouts after
        // construction.
        super(context, useErgeLayout ? new VideoErgeHolder() : new VideoHolder());
        this.useErgeLayout = useErgeLayout;
    }

    /**
     * Takes effect on each row's next bind; this method sends no notify call.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public void bind(VideoHolder item, CommonBean data, int position) {
        data.mPosition = position;
        ImageLoaderManager.getInstance().load4(item.avatar, UrlUtils.joinUrl(data.cdnhost, data.mImgUrl));
        // Example: position 0 and the name "Song" give "1. Song".
        String title = String.format(Locale.getDefault(), "%d. %s", position + 1, data.mName);
        item.title.setText(title);
        item.subtitle.setText(data.mArtist);
        item.playCount.setText(FormatUtils.formatCount(data.mPlayCount));
        item.vipMark.setVisibility(data.isVip ? View.VISIBLE : View.GONE);
        item.shareButton.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);
        item.shareButton.setTag(position);
        item.shareButton.setOnClickListener(itemClickListener);

        if (SourceType.Iqiyi.equals(data.mResType) || SourceType.Youku.equals(data.mResType)) {
            if (item.downloadContainer != null) {
                item.downloadContainer.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps their space in the row.
            item.downloadButton.setVisibility(View.INVISIBLE);
            item.downloadProgress.setVisibility(View.INVISIBLE);
            int iconResId = SourceType.Iqiyi.equals(data.mResType) ? R.drawable.icon_iqiyi_list_item : R.drawable.icon_youku_list_item;
            item.title.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            item.title.setCompoundDrawablePadding(DensityUtil.dipToPx(context, 5.0F));
        } else {
            if (item.downloadContainer != null) {
                item.downloadContainer.setVisibility(View.VISIBLE);
            }
            // Clears any source icon that an earlier Iqiyi or Youku binding set on this title
            // view.
            item.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // In delete mode the download button becomes a delete button. Progress text appears
            // only for Melnodex items that are not yet complete.
            if (deleteMode) {
                item.downloadButton.setVisibility(View.VISIBLE);
                item.downloadButton.setTag(position);
                item.downloadButton.setOnClickListener(itemClickListener);
                // Only a DuoImageView is switched to the delete image; other button types keep
                // their current image.
                if (item.downloadButton instanceof DuoImageView) {
                    ((DuoImageView) item.downloadButton).setStatusImage("icon_mine_delete");
                }
                item.downloadProgress.setVisibility(View.INVISIBLE);
                if (data.mResType == SourceType.Melnodex) {
                    if (data.mDownload == 1) {//下载完成
                        item.downloadText.setVisibility(View.INVISIBLE);
                    } else {
                        // Example: in delete mode, an unfinished Melnodex item at 40 shows "40%",
                        // and at 0 it shows the paused label.
                        if (data.mDlProgress > 0) {
                            item.downloadText.setVisibility(View.VISIBLE);
                            item.downloadText.setText(data.mDlProgress + "%");
                        } else {
                            item.downloadText.setVisibility(View.VISIBLE);
                            item.downloadText.setText("暂停下载");
                        }
                    }
                } else {
                    item.downloadText.setVisibility(View.INVISIBLE);
                }
            } else if (data.mDownload == 1 || data.mDlProgress > 0) {
                item.downloadButton.setVisibility(View.INVISIBLE);
                item.downloadProgress.setVisibility(View.VISIBLE);
                item.downloadText.setVisibility(View.INVISIBLE);
                if (data.mDownload == 1) {
                    item.downloadProgress.setText("完成");
                } else {
                    item.downloadProgress.setText(data.mDlProgress + "%");
                }
            } else {
                // With no download and no progress, the download button is shown and clickable,
                // and both labels are hidden.
                item.downloadButton.setVisibility(View.VISIBLE);
                item.downloadButton.setTag(position);
                item.downloadButton.setOnClickListener(itemClickListener);
                item.downloadProgress.setVisibility(View.INVISIBLE);
                item.downloadText.setVisibility(View.INVISIBLE);
            }
        }
    }

}
