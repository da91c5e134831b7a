/*
 * Renders rows of a personal menu list of CommonBean entries, each with a name, an icon and an
 * optional subtitle, all chosen from the bean's mRequestType. For some request types the subtitle
 * is the bean's own summary, for others a fixed label from getListTitle. The type 35 row also
 * shows a badge chosen from the current CtccProxyConfig state.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.CtccProxyConfig;
import framework.core.common.utils.StringUtils;

public class MineListAdapter extends DuoListAdapter<CommonBean> {

  public MineListAdapter(Context context) {
    super(context);
  }

  /**
   * Maps four request types to fixed labels; any other type, or a null bean, gives an empty
   * string, which hides the subtitle.
   */
  private String getListTitle(CommonBean bean) {
    if (bean == null) {
      return "";
    }
    int requestType = bean.mRequestType;
    switch (requestType) {
      case 1:
        {
          return "音频合集";
        }
      case 15:
        {
          return "视频合集";
        }
      case 29:
        {
          return "课件合集";
        }
      case 100:
        {
          return "绘本合集";
        }
    }
    return "";
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MineViewHolder holder = null;
    if (convertView == null) {
      convertView =
        getInflater().inflate(R.layout.item_list_mine, parent, false);
      holder = new MineViewHolder();
      holder.nameView =
        (TextView) convertView.findViewById(R.id.song_name);
      holder.artistView =
        (TextView) convertView.findViewById(R.id.song_artist);
      holder.coverView =
        (ImageView) convertView.findViewById(R.id.item_cover);
      holder.markNew =
        (ImageView) convertView.findViewById(R.id.mark_new);

      convertView.setTag(holder);
    } else {
      holder = (MineViewHolder) convertView.getTag();
    }

    // With no items the inflated row is returned unbound.
    if (items == null || items.size() == 0) {
      return convertView;
    }

    CommonBean item = getItem(position);
    holder.nameView.setText(item.mName);
    holder.coverView.setImageResource(getIconResource(item.mRequestType));
    String listTitle =item.mSummary;
    // Types 20, 35, 36, 37 and 38 show mSummary, and every other type gets the fixed label; type
    // 15 shows its label while type 37 shows its summary.
    if (item.mRequestType==20||item.mRequestType==35||item.mRequestType==36||item.mRequestType==37||item.mRequestType==38){
      listTitle = item.mSummary;
    } else {
      listTitle = getListTitle(item);
    }
    if (!StringUtils.isBlank(listTitle)) {
      holder.artistView.setText(listTitle);
      holder.artistView.setVisibility(View.VISIBLE);
    } else {
      holder.artistView.setVisibility(View.GONE);
    }

    // Reset to hidden first so a recycled row never keeps the badge of an earlier type 35 row.
    holder.markNew.setVisibility(View.GONE);
    if (item.mRequestType == 35) {
        CtccProxyConfig.getInstance().getStatus();
        // The overflow check takes precedence over the open check when both hold; when neither
        // holds the badge stays hidden.
        if (CtccProxyConfig.getInstance().isSpecialStatus()) {
          holder.markNew.setImageResource(R.drawable.icon_flow_pkg_overflow);
          holder.markNew.setVisibility(View.VISIBLE);
      } else if (CtccProxyConfig.getInstance().hasProxyStatus()) {
          holder.markNew.setImageResource(R.drawable.icon_flow_pkg_open);
          holder.markNew.setVisibility(View.VISIBLE);
      } else {
          holder.markNew.setVisibility(View.GONE);
      }
    }

    return convertView;
  }

  /**
   * Four request types get their own icons; all others, including 37, fall back to the default
   * icon.
   */
  private int getIconResource(int requestType) {
    int resId;
    switch (requestType) {
      case 35:{
        resId = R.drawable.icon_mine_flow_package;
        } break;
      case 38:
        {
          resId = R.drawable.icon_mine_attention;
        }
        break;
      case 36:
        {
          resId = R.drawable.my_media_work;
        }
        break;
      case 20:
        {
          resId = R.drawable.icon_mine_fav;
        }
        break;
      default:
        {
          resId = R.drawable.icon_mine_like;
        }
    }

    return resId;
  }

  private static class MineViewHolder {
    private TextView nameView;
    private TextView artistView;
    private ImageView coverView;
    private ImageView markNew;
  }
}
