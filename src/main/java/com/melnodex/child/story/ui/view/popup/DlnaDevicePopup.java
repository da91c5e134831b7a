/*
 * Popup listing DLNA cast devices, with a refresh button, a network-status panel and a button that
 * opens the system Wi-Fi settings. initContent looks up the views and creates the device adapter.
 * The setters then update those views, so they must run only after initContent. The owner reports
 * scan progress through setScanning, fills the list through setDevices and chooses between the
 * list and a message through setNetState. A refresh tap asks DLNAManager to rescan only when no
 * scan is in progress.
 */
package com.melnodex.child.story.ui.view.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DlnaDevice;
import com.melnodex.child.story.dlna.DLNAManager;
import com.melnodex.child.story.ui.adapter.DeviceListAdapter;
import com.melnodex.child.story.ui.util.BasePopupWindow;

import java.util.List;

public class DlnaDevicePopup extends BasePopupWindow implements View.OnClickListener {
    private RecyclerView deviceList;
    private ImageView refreshButton;
    private DeviceListAdapter deviceAdapter;
    private View netStateView;
    private TextView netStateText;
    private Button wifiSettingsButton;
    private ImageButton dismissButton;
    /**
     * Starts as true, so a first setScanning(true) returns early and neither shows the adapter
     * header nor starts the refresh icon animation.
     */
    private boolean scanning = true;

    public DlnaDevicePopup(Context context) {
        super(context,
                LayoutInflater.from(context).inflate(R.layout.view_cast_screen, null),
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        super.setupWindow();
        setAnimationStyle(R.style.RightFade);
    }


    /**
     * Returns early when the state is unchanged. Otherwise it shows or hides the adapter's header
     * and starts or stops the refresh icon. The cast requires the icon's drawable to implement
     * Animatable.
     */
    public void setScanning(boolean scanning) {
        if (this.scanning == scanning) {
            return;
        }

        this.scanning = scanning;
        deviceAdapter.setHeaderShown(scanning);

        if (scanning) {
            ((Animatable)refreshButton.getDrawable()).start();
        } else {
            ((Animatable)refreshButton.getDrawable()).stop();

        }
    }

    public boolean isScanning() {
        return this.scanning;
    }

    /**
     * Refresh taps are ignored while scanning, so a scan already running is not restarted. The
     * Wi-Fi button opens the system Wi-Fi settings screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_refresh_device:
                if (!this.scanning) {
                    DLNAManager.getInstance().refreshDevices();
                }
                break;
            case R.id.btn_setting_wifi:
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initContent(View contentView) {
        deviceList = contentView.findViewById(R.id.rv_device);
        deviceList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The adapter starts without devices; setDevices supplies them later.
        deviceAdapter = new DeviceListAdapter(context, null);
        deviceList.setAdapter(deviceAdapter);
        refreshButton = contentView.findViewById(R.id.bt_refresh_device);
        refreshButton.setOnClickListener(this);
        netStateView = contentView.findViewById(R.id.view_net_state);
        netStateText = contentView.findViewById(R.id.tv_net_state);
        wifiSettingsButton = contentView.findViewById(R.id.btn_setting_wifi);
        wifiSettingsButton.setOnClickListener(this);
        dismissButton = contentView.findViewById(R.id.bt_dismiss);
        // The close button has its own listener rather than going through onClick.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setDeviceListener(DeviceListAdapter.DeviceSelectListener listener) {
        deviceAdapter.setOnDeviceSelectListener(listener);
    }

    public void setDevices(List<DlnaDevice> dlnaDevices) {
        deviceAdapter.setDevices(dlnaDevices);
    }

    /**
     * Statuses 0 and 2 hide the list and refresh button and show the net-state panel, with the
     * nonet and mobilenet messages respectively. Status 1 shows the list and refresh button. Any
     * other value leaves the views as they are.
     */
    public void setNetState(int status) {
        switch (status) {
            case 0:
                deviceList.setVisibility(View.GONE);
                netStateView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                netStateText.setText(R.string.nonet_can_not_cast_screen);
                break;
            case 1:
                deviceList.setVisibility(View.VISIBLE);
                netStateView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                deviceList.setVisibility(View.GONE);
                netStateView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                netStateText.setText(R.string.mobilenet_can_not_cast_screen);
                break;
        }
    }

}
