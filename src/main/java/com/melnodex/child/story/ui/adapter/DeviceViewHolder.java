/*
 * Holds the title text and selected-marker icon of one device row, looked up once from the
 * inflated item_device layout so DeviceListAdapter can rebind without repeated view searches.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;

class DeviceViewHolder extends RecyclerView.ViewHolder {
  public TextView titleView;
  public ImageView selectedIcon;

  public DeviceViewHolder(View rootView) {
    super(rootView);
    this.titleView = rootView.findViewById(R.id.tv_device_title);
    this.selectedIcon = rootView.findViewById(R.id.iv_device_selected);
  }
}
