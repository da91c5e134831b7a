/*
 * Drives a RecyclerView grid for an album. The first list item after any headers is drawn as a
 * full-width detail header with cover, stats, a description or buy panel, and a last-played row.
 * The remaining items are grid cells showing title, play count, share and download state. View
 * types 1 and 2 come from the base adapter. This class adds TYPE_TOP_ITEM and sets span sizes so
 * only normal items share a row. Clicks go through the base bindItemClick with the adapter
 * position, and download progress can be redrawn on its own through a payload.
 */
package app.cartoon.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.PackageUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.ui.adapter.BaseGridAdapter;
import com.melnodex.child.story.ui.controller.DownloadStateListener;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.FileCacheCleaner;
import com.melnodex.ui.utils.ViewHolder;

import java.util.List;
import java.util.Locale;

import framework.core.common.utils.StringUtils;

public class AlbumListAdapter extends BaseGridAdapter<CommonBean> {
  /**
   * This value only needs to differ from the base adapter's types 1 and 2 that are checked below.
   */
  public static final int TYPE_TOP_ITEM = 10;
  /**
   * Sent as the first payload of a partial change so that only the download widgets of an item are
   * redrawn.
   */
  public static final int PAYLOAD_UPDATE_PROGRESS = 1;
  /**
   * Shown in the header's last-played row; null or empty hides that row the next time the header
   * binds.
   */
  private String lastPlayTitle;
  /**
   * Starts true, so the footer's no-more-data view appears only after setHasMore(false) and a
   * rebind of the footer.
   */
  private boolean hasMore = true;
  /**
   * Handed to FavDataMgr.checkState for every item that bindItem draws.
   */
  private DownloadStateListener controller;
  /**
   * One flag for the whole adapter, flipped by each tap on the header description.
   */
  private boolean descExpanded = false;

  public AlbumListAdapter(Context context, DownloadStateListener controller) {
    super(context);
    this.controller = controller;
  }

  @Override
  public int getItemViewType(int position) {
    int type = super.getItemViewType(position);
    // view type 2 is a normal list item
    if (type == 2 && position == getHeaderCount()) {
      return TYPE_TOP_ITEM;
    }
    return type;
  }

  public void setLastPlayTitle(String t) {
    lastPlayTitle = t;
  }

  public void setHasMore(boolean m) {
    hasMore = m;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
    // TYPE_TOP_ITEM inflates the album detail header, and any other type passed here gets an
    // ItemHolder.
    if (type == TYPE_TOP_ITEM) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_album_detail_header, parent, false);
      return new HeaderHolder(v);
    } else {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cartoon_list_view_n, parent, false);
      return new ItemHolder(v);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    // view type 1 is the tail footer
    if (type == 1) {
      // The footer's no-more view is found by id and is only made visible, which happens when
      // hasMore is false.
      if (!hasMore) {
        View tailView = holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data);
        tailView.setVisibility(View.VISIBLE);
      }
      return;
    }
    // Types other than 2 and TYPE_TOP_ITEM bind nothing here.
    switch (getItemViewType(position)) {
      case 2:
        bindItem((ItemHolder) holder, position);
        break;
      case TYPE_TOP_ITEM:
        bindHeader((HeaderHolder) holder, position);
        break;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
    // An empty payload list means a full rebind.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position);
      return;
    }
    CommonBean item = getItem(position);
    if (item == null) {
      return;
    }
    // Progress payloads apply only to ItemHolder rows; the header and the footer ignore them.
    if (!(holder instanceof ItemHolder)) {
      return;
    }
    // Only the first payload is read, and it must be an Integer flag or the cast fails; unknown
    // flags do nothing.
    int flag = (int) payloads.get(0);
    switch (flag) {
      case PAYLOAD_UPDATE_PROGRESS:
        // Redraws just the download widgets and leaves cover, title and padding untouched.
        bindDownload(item, position, (ItemHolder) holder);
        break;
    }
  }

  private void bindDownload(CommonBean item, int position, ItemHolder item2) {
    // Only items of source type Melnodex get a download panel; all others hide it with GONE so it
    // takes no space.
    if (item.mResType == SourceType.Melnodex) {
      item2.downloadPanel.setVisibility(View.VISIBLE);
      // The tag carries the adapter position so the click handler can find the item.
      item2.downloadIcon.setTag(position);
      bindItemClick(item2.downloadIcon, position);
      // There are three states. Not downloaded with no progress shows the download icon, and
      // mDownload == 1 shows the downloaded icon. Any other case shows progress as text, so
      // mDlProgress 45 gives "45%".
      if (item.mDownload != 1 && (item.mDlProgress <= 0)) {
        item2.downloadIcon.setVisibility(View.VISIBLE);
        item2.downloadText.setVisibility(View.INVISIBLE);
        item2.downloadIcon.setImageResource(R.drawable.icon_download_dvideo_selector);
      } else if (item.mDownload == 1) {
        item2.downloadIcon.setVisibility(View.VISIBLE);
        item2.downloadText.setVisibility(View.INVISIBLE);
        item2.downloadIcon.setImageResource(R.drawable.ic_audio_downloaded);
      } else {
        item2.downloadIcon.setVisibility(View.INVISIBLE);
        item2.downloadText.setVisibility(View.VISIBLE);
        item2.downloadText.setText(item.mDlProgress + "%");
      }
    } else {
      item2.downloadIcon.setVisibility(View.INVISIBLE);
      item2.downloadText.setVisibility(View.INVISIBLE);
      item2.downloadPanel.setVisibility(View.GONE);
    }
  }

  private void bindItem(ItemHolder item2, int position) {
    CommonBean item = getItem(position);
    // A missing item keeps its cell in the layout but hides its view.
    if (item == null) {
      item2.itemView.setVisibility(View.INVISIBLE);
      return;
    }
    item2.itemView.setVisibility(View.VISIBLE);
    // Side padding alternates, counted from the cell after the top item. With no headers, position
    // 1 gives 0 and gets 1dp on the right, while position 2 gives 1 and gets 1dp on the left. Both
    // cases get 10dp at top and bottom.
    if ((position - getHeaderCount() - 1) % 2 == 0) {
      item2.itemView.setPadding(0, DensityUtil.dip2px(App.getContext(), 10.0F), DensityUtil.dip2px(App.getContext(), 1.0F), DensityUtil.dip2px(App.getContext(), 10.0F));
    } else {
      item2.itemView.setPadding(DensityUtil.dip2px(App.getContext(), 1.0F), DensityUtil.dip2px(App.getContext(), 10.0F), 0, DensityUtil.dip2px(App.getContext(), 10.0F));
    }
    // The bean stores its adapter position before FavDataMgr.checkState sees it.
    item.mPosition = position;
    FavDataMgr.getInstance().checkState(item, controller);
    ImageLoaderManager.getInstance().display(item2.cover, item.mImgUrl, ImageLoaderManager.roundedOptions(0, 10));

    // Numbering uses the raw adapter position, so with no headers the first normal item, at
    // position 1, reads "1. name".
    item2.title.setText(String.format(Locale.getDefault(), "%d. %s", position, item.mName));
    item2.subtitle.setText(FormatUtils.formatCount(item.mPlayCount));
    item2.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);

    item2.itemView.setTag(position);
    bindItemClick(item2.itemView, position);
    // Share is hidden with GONE when AppConfig.IS_SHARE_OPEN is off, but its click is still bound.
    item2.share.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);
    bindItemClick(item2.share, position);
    // Download state is drawn last, by the same method the progress payload uses.
    bindDownload(item, position, item2);
  }

  private void bindHeader(HeaderHolder holder, int position) {
    CommonBean bean = getItem(position);
    // Prefers mImgUrlV and falls back to mImgUrl when mImgUrlV is empty.
    String imgUrl = TextUtils.isEmpty(bean.mImgUrlV) ? bean.mImgUrl : bean.mImgUrlV;
    ImageLoaderManager.getInstance().display(holder.cover, imgUrl, ImageLoaderManager.roundedOptions(0, 0));
    // Play count, score and episode count are shown with fixed Chinese wording around the numbers.
    holder.playCount.setText(FormatUtils.formatCount(bean.mPlayCount) + "次播放");
    holder.score.setText(bean.mScore + "分");
    holder.tracks.setText("更新至" + bean.mChildNum + "集");
    bindHeaderInfo(bean, holder);
    // A partner offer needs both mAdurl and mAdtitle, and when present it replaces the description
    // with the buy panel.
    boolean hasPartner = !TextUtils.isEmpty(bean.mAdurl) && !TextUtils.isEmpty(bean.mAdtitle);
    if (hasPartner) {
      holder.description.setVisibility(View.GONE);
      holder.buyContainer.setVisibility(View.VISIBLE);
      holder.buyInfo.setText(bean.mAdtitle);
      bindItemClick(holder.buyContainer, position);
    } else {
      holder.buyContainer.setVisibility(View.GONE);
      holder.description.setVisibility(View.VISIBLE);
      // An empty description shows a fixed placeholder text.
      holder.description.setText(StringUtils.isEmpty(bean.mDesc) ? "暂无简介" : bean.mDesc);
      holder.description.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          TextView textView = (TextView) v;
          // Taps toggle between 4 lines and 1000. With descExpanded false, the first tap sets 1000
          // and flips the flag to true, and the next tap sets 4 again.
          textView.setMaxLines(descExpanded ? 4 : 1000);
          descExpanded = !descExpanded;
        }
      });
    }
    // The app button is hidden when ads are off, when the shared config does not enable the
    // cartoon recommendation, or when the package named here is installed.
    if (!AppConfig.AD_ENABLE || !AppConfig.SHARE_CONF.isRecCartoon() || PackageUtils.isInstalled(context, "com.melnodex.duoduocartoon")) {
      holder.appButton.setVisibility(View.GONE);
    } else {
      holder.appButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        FileCacheCleaner.clearFileCache("com.melnodex.duoduocartoon");
        }
      });
    }
    // The last-play click is bound even when the panel ends up hidden.
    bindItemClick(holder.lastPlayPanel, position);
    if (TextUtils.isEmpty(lastPlayTitle)) {
      holder.lastPlayPanel.setVisibility(View.GONE);
    } else {
      holder.lastPlayPanel.setVisibility(View.VISIBLE);
      holder.lastPlayTitle.setText(lastPlayTitle);
    }
  }

  private void bindHeaderInfo(CommonBean bean, HeaderHolder holder) {
    String splitter = "·";
    StringBuilder infoBuilder = new StringBuilder();
    // Uses only the first four characters of mCreateYear, and only when it has at least four; a
    // three-character value is skipped.
    if (!StringUtils.isEmpty(bean.mCreateYear) && bean.mCreateYear.length() >= 4) {
      infoBuilder.append(splitter).append(bean.mCreateYear.substring(0, 4));
    }
    if (!StringUtils.isEmpty(bean.mArea)) {
      // Area and language are preceded by the splitter only when something is already in the
      // builder.
      infoBuilder.append(infoBuilder.length() > 0 ? splitter : "").append(bean.mArea);
    }
    if (!StringUtils.isEmpty(bean.mLang)) {
      infoBuilder.append(infoBuilder.length() > 0 ? splitter : "").append(bean.mLang);
    }
    // An empty content type falls back to a fixed default, so one part is always appended. For
    // example, area "A" and type "B" with no year or language give "A·B".
    String contentType = StringUtils.isEmpty(bean.mContentType) ? "动画片" : bean.mContentType;
    infoBuilder.append(contentType.length() > 0 ? splitter : "").append(contentType);
    if (infoBuilder.length() > 0) {
      holder.areaInfo.setText(infoBuilder.toString());
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    // Span sizes are set only for a GridLayoutManager; other layout managers keep their own
    // sizing.
    if (lm instanceof GridLayoutManager) {
      final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // normal items take one span, everything else the full row
          return getItemViewType(position) == 2 ? 1 : gridLayoutManager.getSpanCount();
        }
      });
    }
  }

  /**
   * Views of the album detail header, looked up once in the constructor and filled by bindHeader
   * and bindHeaderInfo.
   */
  public static class HeaderHolder extends RecyclerView.ViewHolder {
    protected ImageView cover;
    protected TextView description;
    protected TextView score;
    protected TextView playCount;
    protected TextView tracks;
    protected TextView areaInfo;
    protected View appButton;
    public View lastPlayPanel;
    public TextView lastPlayTitle;
    public View buyContainer;
    public TextView buyInfo;
    public TextView discount;

    public HeaderHolder(View view) {
      super(view);
      cover = (ImageView) ViewHolder.findView(view, R.id.item_cover);
      playCount = (TextView) ViewHolder.findView(view, R.id.item_playcnt);
      score = (TextView) ViewHolder.findView(view, R.id.item_score);
      tracks = (TextView) ViewHolder.findView(view, R.id.item_tracks);
      description = (TextView) ViewHolder.findView(view, R.id.item_des);
      appButton = ViewHolder.findView(view, R.id.rec_cartoon_app);
      areaInfo = (TextView) ViewHolder.findView(view, R.id.item_area_info);
      lastPlayPanel = ViewHolder.findView(view, R.id.last_play_panel);
      lastPlayTitle = (TextView) ViewHolder.findView(view, R.id.last_play_title);
      buyContainer = ViewHolder.findView(view, R.id.v_buy_container);
      buyInfo = (TextView) ViewHolder.findView(view, R.id.tv_buy_info);
      discount = (TextView) ViewHolder.findView(view, R.id.tv_discount);
    }
  }

  /**
   * Views of one grid cell, filled by bindItem and by bindDownload.
   */
  public static class ItemHolder extends RecyclerView.ViewHolder {
    public ImageView cover;
    public TextView title;
    public TextView subtitle;
    public ImageView downloadIcon;
    public TextView downloadText;
    public View downloadPanel;
    public ImageView share;

    public ItemHolder(View view) {
      super(view);
      cover = (ImageView) ViewHolder.findView(view, R.id.iv_cover);
      title = (TextView) ViewHolder.findView(view, R.id.item_title);
      subtitle = (TextView) ViewHolder.findView(view, R.id.item_subtitle);
      downloadIcon = (ImageView) ViewHolder.findView(view, R.id.iv_download);
      downloadText = (TextView) ViewHolder.findView(view, R.id.tv_download);
      downloadPanel = ViewHolder.findView(view, R.id.v_download);
      share = (ImageView) ViewHolder.findView(view, R.id.iv_share);
    }
  }
}
