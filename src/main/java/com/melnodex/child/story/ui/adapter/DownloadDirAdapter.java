/*
 * Shows FileItem entries as directory rows that display only each item's name, with list storage
 * and filtering inherited from DuoListAdapter.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.FileItem;

public class DownloadDirAdapter extends DuoListAdapter<FileItem> {
  public DownloadDirAdapter(Context context) {
    super(context);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // The row is inflated and its name view cached in a tag holder only when no recycled view is
    // given; recycled rows reuse that holder. getItem gives null outside 0..getCount-1, so
    // position must stay in range.
    DirViewHolder holder = null;
    if (convertView == null) {
      convertView =
        getInflater().inflate(R.layout.menu_download_dirsetting_item, parent, false);

      holder = new DirViewHolder();
      holder.nameView = convertView.findViewById(R.id.menu_dir_name_item);

      convertView.setTag(holder);
    } else {
      holder = (DirViewHolder) convertView.getTag();
    }

    FileItem item = getItem(position);
    holder.nameView.setText(item.name);
    return convertView;
  }

  private static class DirViewHolder {
    private TextView nameView;
  }
}
