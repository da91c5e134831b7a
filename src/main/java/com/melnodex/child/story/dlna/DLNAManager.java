/*
 * Keeps one shared controller that finds UPnP media renderers on the network, lists them in a
 * popup and sends playback commands to the one the user picks. open binds the UPnP service and
 * registers a connectivity receiver. When the service connects, the control point, DMC and local
 * media server are created and a search starts. BrowseRegistryListener turns registry events for
 * MediaRenderer devices into updates of the devices list on the UI thread. Playback calls go
 * through dmc to selectedDevice, so they work only after open has run and the service has
 * connected; release undoes the bindings and drops the singleton.
 */
package com.melnodex.child.story.dlna;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.Gravity;

import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DlnaDevice;
import com.melnodex.child.story.dlna.dmc.DMC;
import com.melnodex.child.story.dlna.dms.MediaServer;
import com.melnodex.child.story.dlna.time.NetworkUtil;
import com.melnodex.child.story.ui.adapter.DeviceListAdapter;
import com.melnodex.child.story.ui.view.popup.DlnaDevicePopup;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class DLNAManager implements DeviceListAdapter.DeviceSelectListener {
    /**
     * Analytics event name and value, logged each time open shows the popup.
     */
    public static final String DLNA_EVENT = "tv_dlna";
    public static final String SHOW = "show";

    public static final String CAST_SCREEN_SUCCESS = "start_successed";
    public static final String CAST_SCREEN_FAILED = "start_failed";

    private Activity activity;
    private AndroidUpnpService upnpService;
    private ControlPoint controlPoint;
    private DMC dmc;
    private MediaServer mediaServer;
    private LocalDevice localDevice;// 本地设备
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built manager.
     */
    private static volatile DLNAManager instance;

    private BrowseRegistryListener registryListener = new BrowseRegistryListener();
    /**
     * Renderer list shown by the popup; it is created in open and set to null by release.
     */
    private List<DlnaDevice> devices;

    /**
     * Target of every playback command; null until the user picks a device, and again after
     * clearSelection.
     */
    private DlnaDevice selectedDevice;

    DlnaDevicePopup popup;

    private NetBroadcastReceiver netReceiver;

    private OnDeviceSelectedListener deviceListener;

    public static final String DLNA_DEVICE_EVENT = "dlna_devices";
    /**
     * Devices whose name starts with this are logged under this single value instead of their own
     * name.
     */
    public static final String APP_NAME = "小星童谣";

    private DLNAManager() {

    }

    public static DLNAManager getInstance() {
        if (instance == null) {
            synchronized (DLNAManager.class) {
                if (instance == null) {
                    instance = new DLNAManager();
                }
            }
        }
        return instance;
    }

    /**
     * Relies on dmc's playing flag, which clearSelection resets to false.
     */
    public void toggleCast() {
        if (dmc.isPlaying()) {
            pauseCast();
        } else {
            playCast();
        }
    }

    /**
     * Does nothing until the service has connected. It restarts the 3-second scanning timeout,
     * empties the shown list and clears the registry, so the search reports each renderer again
     * through remoteDeviceAdded.
     */
    public void refreshDevices() {
        if (upnpService == null) {
            return;
        }
        activity.getWindow().getDecorView().removeCallbacks(refreshTask);
        activity.getWindow().getDecorView().postDelayed(refreshTask, 3000);
        devices.clear();
        popup.setDevices(devices);

        // Known devices would not be announced as added again, so without this the emptied list
        // would stay empty.
        upnpService.getRegistry().removeAllRemoteDevices();// 清除所有已发现设备
        controlPoint.search();

        popup.setScanning(true);
    }

    /**
     * Tears down only after open has set activity; clearing instance makes the next getInstance
     * build a fresh manager.
     */
    public void release() {
        if (activity != null) {
            if (upnpService != null) {
                // Removed before unbinding so that late registry events do not run against the
                // fields cleared below.
                upnpService.getRegistry().removeListener(registryListener); // 移除监听
            }
            activity.unbindService(serviceConnection);
            activity.getWindow().getDecorView().removeCallbacks(refreshTask);
            activity.unregisterReceiver(netReceiver);
            upnpService = null;
            activity = null;
            popup = null;
            devices = null;
            dmc = null;
            instance = null;
        }
        if (mediaServer != null) {
            mediaServer.stopServer();
        }
    }

    /**
     * No-op before open or after release.
     */
    public void showPopup() {
        if (activity != null && popup != null) {
            popup.showAt(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    public void disconnectDevice() {
        // Needs a selected device; selectedDevice null throws here, as in pauseCast, playCast,
        // requestPositionInfo and requestTransportInfo.
        dmc.stop(selectedDevice.getDevice());
    }

    public OnDeviceSelectedListener getDeviceListener() {
        return deviceListener;
    }

    public void requestPositionInfo() {

        dmc.requestPositionInfo(selectedDevice.getDevice());

    }

    public DlnaDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void requestTransportInfo() {
        dmc.requestTransportInfo(selectedDevice.getDevice());

    }

    /**
     * False before the service connects and after release, since dmc is null then.
     */
    public boolean isCasting() {
        if (dmc != null) {
            return dmc.isPlaying();
        }
        return false;
    }

    public void pauseCast() {
        dmc.pause(selectedDevice.getDevice());
    }

    public void playCast() {
        dmc.play(selectedDevice.getDevice());
    }

    public void setDeviceListener(OnDeviceSelectedListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * Only the first call after construction or release does the setup, because popup is null only
     * then; later calls just show the popup again. Binding is asynchronous, so dmc stays null
     * until onServiceConnected runs.
     */
    public void open(Activity activity) {
        if (popup == null) {
            this.activity = activity;
            // 绑定Upnp服务
            this.activity.bindService(new Intent(this.activity, AndroidUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);

            // 注册监听网络变化广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netReceiver = new NetBroadcastReceiver();
            this.activity.registerReceiver(netReceiver, intentFilter);
            popup = new DlnaDevicePopup(activity);
            popup.setDeviceListener(this);
            popup.setNetState(NetworkUtil.getNetState());
            devices = new ArrayList<>();
        }
        popup.showAt(this.activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
        UmengHelper.logEventWithValue(DLNA_EVENT, SHOW);
    }

    @Override
    public void onDeviceSelected(DlnaDevice device) {
        // Picking the current device again is ignored: nothing is logged and the listener is not
        // called.
        if (device.equals(this.selectedDevice)) {
            return;
        }
        if (device.getName().startsWith(APP_NAME)) {
            UmengHelper.logEventWithValue(DLNA_DEVICE_EVENT, APP_NAME);
        } else {
            UmengHelper.logEventWithValue(DLNA_DEVICE_EVENT, device.getName());
        }
        this.selectedDevice = device;
        // Afterwards only the entries equal to the chosen device are marked selected.
        for (DlnaDevice dlnaDevice : devices) {
            dlnaDevice.setSelected(dlnaDevice.equals(device));
        }
        popup.setDevices(devices);
        popup.dismiss();
        if (deviceListener != null) {
            deviceListener.onDeviceSelected(device);
        }
    }

    /**
     * Silently ignored when no device is selected; the item's own video URL is sent unchanged.
     */
    public void castMedia(CommonBean item) {
        if (selectedDevice != null) {
            dmc.startPlayback(selectedDevice.getDevice(), item.getVideoUrl(), item.mRid,
                    item.mName, item.mDuration);
        }
    }

    public void castMediaWithUrl(CommonBean item, String url) {
        if (selectedDevice != null) {
            // The URL is passed through the local MediaServer's toFullUrl before it is sent to the
            // renderer.
            dmc.startPlayback(selectedDevice.getDevice(), mediaServer.toFullUrl(url), item.mRid,
                    item.mName, item.mDuration);
        }

    }

    public void seekTo(int progress) {
        // Both checks are needed: a selected wrapper may still hold a null device.
        if (selectedDevice != null && selectedDevice.getDevice() != null) {
            dmc.seek(selectedDevice.getDevice(), progress);
        }
    }

    public void setDmcCallback(DMC.PlaybackListener listener) {
        if (dmc != null) {
            dmc.setListener(listener);
        }
    }

    /**
     * Resetting the playing flag makes isCasting return false and the next toggleCast call play.
     */
    public void clearSelection() {
        selectedDevice = null;
        for (DlnaDevice dlnaDevice : devices) {
            dlnaDevice.setSelected(false);
        }
        popup.setDevices(devices);
        dmc.setPlaying(false);
    }

    // 监听网络变化广播
    public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The popup is told about every connectivity change, but a new search starts only
                // for state 1.
                int netWorkState = NetworkUtil.getNetState();
                // 接口回调传过去状态的类型
                popup.setNetState(netWorkState);
                if (netWorkState == 1) {
                    refreshDevices();
                }
            }
        }
    }

    /**
     * Runs once binding succeeds. The listener is added before refreshDevices calls search so that
     * no discovery is missed, and the media server is registered in the registry as a local
     * device.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            //Bind Upnp service
            upnpService = (AndroidUpnpService) service;
            /**
             * 注册BrowseRegistryListener,处理上线设备（remoteDeviceAdded）
             * 下线设备（remoteDeviceRemoved）等
             */
            upnpService.getRegistry().addListener(registryListener);
            // Get ControlPoint for control device
            controlPoint = upnpService.getControlPoint();
            dmc = new DMC(controlPoint);
            // controlPoint has to be set first, because refreshDevices calls search on it.
            refreshDevices();
            mediaServer = new MediaServer(activity);
            if (mediaServer != null) {
                // Get device，用于构建本地Service
                localDevice = mediaServer.getDevice();
                // 注册本地设备
                upnpService.getRegistry().addDevice(localDevice);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only upnpService is cleared, which makes refreshDevices return early until the
            // service connects again.
            upnpService = null;
        }
    };

    // 设备变化监听
    protected class BrowseRegistryListener extends DefaultRegistryListener {
        @Override
        // 设备添加
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            // Only devices of type MediaRenderer in the standard UPnP namespace are listed; any
            // other device type never appears.
            if (device.getType().getNamespace().equals("schemas-upnp-org")
                    && device.getType().getType().equals("MediaRenderer")) {
                addDevice(device);
            }
        }

        @Override
        // 设备移除
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            if (device.getType().getNamespace().equals("schemas-upnp-org")
                    && device.getType().getType().equals("MediaRenderer")) {
                removeDevice(device);
            }
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
        }

        public void addDevice(final Device device) {
            // Events that arrive after release are dropped.
            if (activity == null) {
                return;
            }
            final DlnaDevice dlnaDevice = new DlnaDevice(device);
            // The change is posted to the UI thread, where devices and the popup are updated.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int index = devices.indexOf(dlnaDevice);
                    // 重新设置选择的设备，防止刷新数据时选择状态丢失
                    if (dlnaDevice.equals(selectedDevice)) {
                        dlnaDevice.setSelected(true);
                        selectedDevice = dlnaDevice;
                    }

                    // An entry that is already listed is replaced in place to keep the order
                    // stable: with [A, B, C], a repeated B goes back to index 1. New devices are
                    // appended.
                    if (index >= 0) {
                        devices.remove(dlnaDevice);
                        devices.add(index, dlnaDevice);
                    } else {
                        devices.add(dlnaDevice);
                    }

                    popup.setDevices(devices);

                    // Each discovery pushes the scanning timeout 3 seconds further, so scanning
                    // ends 3 seconds after the last device found.
                    activity.getWindow().getDecorView().removeCallbacks(refreshTask);
                    activity.getWindow().getDecorView().postDelayed(refreshTask, 3000);
                }
            });

        }

        public void removeDevice(final Device device) {
            if (activity == null) {
                return;
            }
            // Removal goes by equals between this fresh wrapper and the listed one.
            final DlnaDevice dlnaDevice = new DlnaDevice(device);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    devices.remove(dlnaDevice);
                    popup.setDevices(devices);
                }
            });
        }

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
        }

    }

    /**
     * Turns off the popup's scanning indicator when the timeout set by refreshDevices or addDevice
     * runs out.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            popup.setScanning(false);
        }
    };

    //////////////////////////////// Interface ////////////////////////////////////

    public interface OnDeviceSelectedListener {
        /**
         * Called after a different device has been picked and the popup dismissed.
         */
        void onDeviceSelected(DlnaDevice device);
    }
}
