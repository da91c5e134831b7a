/*
 * Lays out album cells three to a ListView row, reusing the cell binding of AlbumDoubleAdapter and
 * adding a formatted play count with a play icon to each cell. getCount turns the cell total into
 * a row count, and getView binds row r to cells 3r, 3r+1 and 3r+2.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.util.FormatUtils;
import com.melnodex.child.story.util.DensityUtil;

import java.util.ArrayList;

public class TripleAlbumAdapter extends AlbumDoubleAdapter {

  public TripleAlbumAdapter(Context context) {
    super(context);
  }

  @Override
  protected void bindCell(AlbumDoubleAdapter.AlbumCellHolder holder, int position) {
    super.bindCell(holder, position);
    CommonBean bean = getItem(position);

    // Cells past the last item have no bean and get no play count.
    if (bean == null) {
      return;
    }

    holder.scoreView.setText("");
    holder.playCountText.setVisibility(View.VISIBLE);
    holder.playCountText.setText(FormatUtils.formatCount(bean.mPlayCount));
    holder.playCountText
        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
    holder.playCountText.setCompoundDrawablePadding(DensityUtil.dpToPx(2f));
  }

  @Override public int getCount() {
    if (items != null) {
      // Each row holds three cells, so the count is the combined size of items and items3 rounded
      // up to whole rows. For example, 7 + 0 + 2 = 9 gives 3 rows.
      return (items.size() + items3.size() + 2) / 3;
    } else {
      // With no items the row count rests on items3 alone.
      return (items3.size() + 2) / 3;
    }
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    DoubleCellHolder holder = null;

    if (convertView == null) {
      convertView =
        getInflater().inflate(R.layout.item_list_double_album_3, parent, false);
      holder = new DoubleCellHolder();

      holder.first = createHolder(convertView.findViewById(R.id.item_first));
      holder.second = createHolder(convertView.findViewById(R.id.item_sec));
      holder.third = createHolder(convertView.findViewById(R.id.item_third));

      convertView.setTag(holder);
    } else {
      holder = (DoubleCellHolder) convertView.getTag();
    }

    int bottom = 0;

    // Only the last row gets 18dp bottom padding to match the top; the other rows get 0.
    if (getCount() - 1 == position) {
      bottom = DensityUtil.dpToPx(18f);
    }

    convertView.setPadding(DensityUtil.dpToPx(5f), DensityUtil.dpToPx(18f),
      DensityUtil.dpToPx(5f), bottom);

    ArrayList list = items;
    // With no items the row is returned padded but unbound.
    if (list == null || list.size() == 0) {
      return convertView;
    }

    // Row 2, for example, binds cells 6, 7 and 8.
    bindCell(holder.first, position * 3);

    bindCell(holder.second, position * 3 + 1);

    bindCell(holder.third, position * 3 + 2);

    return convertView;
  }
}
