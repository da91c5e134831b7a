/*
 * Feeds a RecyclerView with a list of DLNA devices, optionally preceded by a fixed status row
 * while headerShown is true. getItemCount and onBindViewHolder share one position mapping: with
 * the header, adapter position p shows devices[p-1]; without it, p shows devices[p]. A null or
 * empty list still yields one placeholder row, whose text depends on the header flag. Taps on
 * device rows go to the registered DeviceSelectListener, and setDevices and setHeaderShown trigger
 * a full rebind.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DlnaDevice;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
  private Context context;
  private List<DlnaDevice> devices;
  private DeviceSelectListener listener;
  /**
   * Starts true, so a new adapter shows the status row until the caller turns it off.
   */
  private boolean headerShown = true;

  public DeviceListAdapter(Context context, List<DlnaDevice> devices) {
    this.devices = devices;
    this.context = context;
  }

  public boolean isHeaderShown() {
    return headerShown;
  }

  /**
   * Stores the caller's list reference and rebinds every row; passing null falls back to the
   * single placeholder row.
   */
  public void setDevices(List<DlnaDevice> devices) {
    this.devices = devices;
    notifyDataSetChanged();
  }

  public void setOnDeviceSelectListener(DeviceSelectListener listener) {
    this.listener = listener;
  }

  public void setHeaderShown(boolean headerShown) {
    // Returns early when the flag is unchanged, so no full rebind happens.
    if (this.headerShown == headerShown) {
      return;
    }
    this.headerShown = headerShown;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull final DeviceViewHolder CustomViewHolder, final int position) {
    if (headerShown) {
      // Row 0 is the status row; clearing its click listener keeps a recycled device row from
      // still firing selection.
      if (position == 0) {
        CustomViewHolder.titleView.setText(R.string.searching_device);
        CustomViewHolder.selectedIcon.setVisibility(View.GONE);
        CustomViewHolder.itemView.setOnClickListener(null);
        CustomViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.upload_text_color));
      } else {
        // Offset by one because the header holds position 0; with devices [A, B] and the header
        // on, position 2 shows B.
        final DlnaDevice device = this.devices.get(position - 1);
        CustomViewHolder.titleView.setText(device.getName());
        if (device.isSelected()) {
          CustomViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.btn_text_color_blue));
        } else {
          CustomViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.upload_text_color));
        }

        CustomViewHolder.selectedIcon.setVisibility(device.isSelected() ? View.VISIBLE : View.GONE);
        CustomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (DeviceListAdapter.this.listener != null) {
              // The list is read at tap time using the position captured at bind time, so it
              // relies on the list being unchanged since the last rebind.
              DeviceListAdapter.this.listener.onDeviceSelected((DlnaDevice) DeviceListAdapter.this.devices.get(position - 1));
            }
          }
        });
      }
    } else {
      // Reached only at position 0, when getItemCount returned its placeholder count of 1.
      if (this.devices == null || this.devices.size() == 0) {
        CustomViewHolder.titleView.setText(R.string.unfind_device);
        CustomViewHolder.selectedIcon.setVisibility(View.GONE);
        CustomViewHolder.itemView.setOnClickListener(null);
        CustomViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.upload_text_color));
      } else {
        final DlnaDevice device = this.devices.get(position);
        CustomViewHolder.titleView.setText(device.getName());
        if (device.isSelected()) {
          CustomViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.btn_text_color_blue));
        } else {
          CustomViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.upload_text_color));
        }

        CustomViewHolder.selectedIcon.setVisibility(device.isSelected() ? View.VISIBLE : View.GONE);
        CustomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (DeviceListAdapter.this.listener != null) {
              DeviceListAdapter.this.listener.onDeviceSelected((DlnaDevice) DeviceListAdapter.this.devices.get(position));
            }
          }
        });
      }
    }

  }

  @Override
  @NonNull public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    int layoutId = R.layout.item_device;
    View rootView = LayoutInflater.from(this.context).inflate(layoutId, viewGroup, false);
    return new DeviceViewHolder(rootView);
  }

  @Override
  public int getItemCount() {
    // Null and empty lists both give one row: the searching row in header mode, the not-found row
    // otherwise. Three devices give 4 rows with the header and 3 without.
    if (this.devices != null && this.devices.size() != 0) {
      return this.headerShown ? this.devices.size() + 1 : this.devices.size();
    } else {
      return 1;
    }
  }

  public interface DeviceSelectListener {
    void onDeviceSelected(DlnaDevice device);
  }
}
