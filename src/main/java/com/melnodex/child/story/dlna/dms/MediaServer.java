/*
 * Builds a UPnP MediaServer LocalDevice that carries the ContentDirectoryService above, with a UDN
 * derived from the wlan0 MAC address. It also starts an HttpServer on a background thread, and
 * that thread sets the base URL, from the local IP and the server's port, that toFullUrl prepends
 * to paths. Both httpServer and baseUrl are assigned only once that thread has run.
 */
package com.melnodex.child.story.dlna.dms;

import android.content.Context;

import com.melnodex.child.story.dlna.time.NetworkUtil;

import java.util.UUID;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;

public class MediaServer {

    public final static String LOGO = "app_logo.png";
    public final static String DMS_DESC = "MSI MediaServer";

    private static final String DEVICE_TYPE = "MediaServer";

    private static final String DEVICE_NAME = "MediaServer";

    private static final int DEVICE_VERSION = 1;

    private LocalDevice localDevice;

    private Context context;

    private HttpServer httpServer;

    private UDN udn;

    /**
     * Static, so all instances share it, and it holds whatever the most recently finished
     * background thread wrote.
     */
    private static String baseUrl;


    /**
     * 构造函数
     *
     * @param context Context
     */
    public MediaServer(final Context context) {
        this.context = context;
        // The service description is read from ContentDirectoryService's annotations, and
        // DefaultServiceManager supplies the instance that handles its actions.
        LocalService contentDirectoryService = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);

        contentDirectoryService.setManager(new DefaultServiceManager<ContentDirectoryService>
                (contentDirectoryService, ContentDirectoryService.class));

        String wifiAddress = NetworkUtil.getMacAddress("wlan0");
        // nameUUIDFromBytes is deterministic, so the same MAC string always gives the same UDN.
        UDN deviceUdn = UDN.valueOf(UUID.nameUUIDFromBytes(wifiAddress.getBytes()).toString());

        DeviceIdentity deviceIdentity = new DeviceIdentity(deviceUdn);

        UDADeviceType deviceType = new UDADeviceType(DEVICE_TYPE);

        DeviceDetails deviceDetails = new DeviceDetails("Local Media Server");

        try {
            // If validation fails, the exception is printed and localDevice stays null, so
            // getDevice returns null.
            localDevice = new LocalDevice(deviceIdentity,
                    deviceType,
                    deviceDetails,
                    new LocalService[]{contentDirectoryService});
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        // The HttpServer is created off the calling thread, so the constructor returns before
        // httpServer and baseUrl are set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpServer = new HttpServer();
                baseUrl = "http://" + NetworkUtil.getLocalIpAddress(context).getHostAddress() + ":" + httpServer.getPort();
            }
        }).start();
    }


    /**
     * 获取本地设备
     */
    public LocalDevice getDevice() {
        return localDevice;
    }


    /**
     * Does nothing if the background thread has not yet created the server.
     */
    public void stopServer() {
        if (httpServer != null)
            httpServer.stop();
    }

    /**
     * The path is appended directly after the port, so it needs a leading "/". Before the
     * background thread has run, the result begins with "null".
     */
    public String toFullUrl(String path) {
        return baseUrl + path;
    }


}
