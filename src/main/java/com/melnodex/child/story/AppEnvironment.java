/*
 * Holds process-wide static state about the app, device and screen, filled in once by initialize
 * and then read directly through the public fields. initialize stores the context, sets up logging
 * and the storage root, resolves device identifiers, reads package and manifest metadata, composes
 * the install source string and flags system installs. It returns false and leaves the class
 * uninitialised if the storage root is unavailable or any step throws. Screen fields are filled
 * lazily by readScreenMetrics and matchesFullScreen, which put every size into portrait order so
 * width never exceeds height.
 */
package com.melnodex.child.story;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.meituan.android.walle.WalleChannelReader;
import common.base.io.file.PathUtil;
import framework.core.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.UUID;

public class AppEnvironment {
    // 内置（系统）应用标志
    public static boolean BUILD_IN = false;

    public static String SYSTEM_NAME = "unknown";

    public static int VERSION = 0;
    public static String VERSION_CODE;
    public static String VERSION_NAME;

    public static String INSTALL_SOURCE;
    public static String UMENG_CHANNEL = "melnodex";
    public static String UMENG_KEY = "";

    public static String PACKAGE_NAME;
    public static boolean TEST_AD = false;
    public static String CLIENT_NET_IP;
    public static String DEVICE_ID;
    public static String MAC_ADDR;
    public static String ANDROID_ID;
    public static String IMEI;

    public static int DENSITY_DPI;
    public static int WIDTH;
    public static int HEIGHT;
    public static int FULL_WIDTH;
    public static int FULL_HEIGHT;
    public static float DENSITY;
    public static int TARGET_SDK_VER = 22;
    public static boolean IS_DEBUG = false;

    /**
     * Set only after initialize completes without error, so a failed call can be retried; later
     * calls just replace CONTEXT and return true.
     */
    private static boolean initialized = false;
    private static boolean configLoaded = false;

    private static final String TAG = "AppContext";

    public static Context CONTEXT = null;

    /**
     * Empty means not yet resolved; getChannel repeats the lookup on every call while it stays
     * empty.
     */
    private static String channelCache = "";

    static public String getResString(int id)
    {
        if (CONTEXT != null) {
            return CONTEXT.getString(id);
        }
        return "";
    }

    /**
     * The arguments are read before matchesFullScreen overwrites FULL_WIDTH and FULL_HEIGHT. The
     * first call therefore compares 0 x 0 against the real size, while later calls compare the
     * last stored size with the new one.
     */
    static public boolean isFullScreen(Activity activity) {
        boolean ret = matchesFullScreen(activity, FULL_WIDTH, FULL_HEIGHT);
        return ret;
    }

    /**
     * Combined with storage directory 1 to form the file that keeps a generated device id across
     * launches.
     */
    private static final String ID_FILE_SUFFIX = ".id";

    /**
     * 添加为提取设备的MAC地址写的函数
     */
    public static String getMacAddress2() {
        // Looked up once; after that the cached value, including the placeholder, is returned
        // without touching the Wi-Fi service.
        if (MAC_ADDR == null) {
            if (CONTEXT != null) {
                WifiManager wifi = (WifiManager) CONTEXT.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    MAC_ADDR = info.getMacAddress();
                }
            }
            // The placeholder also counts as cached, so a missing context or address is not
            // retried.
            if (MAC_ADDR == null) {
                MAC_ADDR = "MAC_ADDR_UNAVAILABLE";
            }
        }

        return MAC_ADDR;
    }

    public static void markConfigLoaded() {
        if (configLoaded)
            return;
        configLoaded = true;
    }

    public static boolean isVideoCacheEnabled() {
        return AppConfig.USE_VIDEO_CACHE;
    }

    /**
     * Resolves an identifier in two tiers. A non-empty telephony device id comes first and is also
     * stored in IMEI. Otherwise the id kept in a file under storage directory 1 is used, and that
     * file gets a random UUID when it has none. Any exception from the telephony lookup is
     * swallowed and falls through to the file.
     */
    private static String resolveDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // PHONE ID
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }

        if (!StringUtils.isEmpty(deviceId)) {
            // 1、先返回IMEI （插入SIM卡获取的ID）
            IMEI = deviceId;
            return deviceId;
        }

        String id = null;
        File file = new File(PathUtil.combine(StorageDirs.getDir(1), ID_FILE_SUFFIX));
        if (file.exists()) {
            FileInputStream fis = null;
            byte[] b = new byte[1024];
            int count = 0;
            StringBuilder strb = new StringBuilder();
            try {
                fis = new FileInputStream(file);
                // Reads in 1024-byte chunks and decodes each with the platform default charset. A
                // read error leaves id null, so a new one is generated below.
                while ((count = fis.read(b)) > 0) {
                    strb.append(new String(b, 0, count));
                }
                id = strb.toString();
            } catch (Exception e) {

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }

        // The new UUID is persisted so later launches return the same id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            writeFile(file, id);
        }
        return id;
    }

    /**
     * CONTEXT is replaced on every call, even after a successful initialisation.
     */
    public static boolean initialize(Context context) {
        CONTEXT = context;
        if (initialized) {
            return true;
        }

        try {
            // Logging is pointed at files under storage directory 10 before the storage root is
            // checked.
            AppLog.setEnabled(false, PathUtil.combine(StorageDirs.getDir(10), "debug.log"));
            AppLog.configure(false, PathUtil.combine(StorageDirs.getDir(10), "trace.log"));
            AppLog.getLogger().setLevel(2);
            // Returning here leaves initialized false, so a later call tries again.
            if (!StorageDirs.initSdRootPath()) {
                return false;
            }

            try {
                ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

            }
            try {
                DEVICE_ID = resolveDeviceId(context);
            } catch (Exception e) {

            }

            // Example: an empty ANDROID_ID with a telephony id present makes both fields hold that
            // telephony id; with neither, both hold the file-backed UUID.
            if (StringUtils.isEmpty(ANDROID_ID))
                ANDROID_ID = DEVICE_ID;      //如果android_id为空，就替换成device id

            PackageManager pm = context.getPackageManager();
            PACKAGE_NAME = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            // VERSION_CODE takes the version name string, and VERSION takes the integer code.
            VERSION_CODE = packageInfo.versionName;
            VERSION = packageInfo.versionCode;
            VERSION_NAME = "childlisten_ar_" + VERSION_CODE;
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    if (info.metaData != null) {
                        // 动态获取包中的channel
                        UMENG_CHANNEL = getChannel();
                        Object key = info.metaData.get("UMENG_APPKEY");
                        if (null != key) {
                            UMENG_KEY = key.toString();
                        } else {
                            UMENG_KEY = "";
                        }

                        TARGET_SDK_VER = info.targetSdkVersion;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
            INSTALL_SOURCE = VERSION_NAME + "_" + UMENG_CHANNEL;
            AppLog.debug(TAG, "install source:" + INSTALL_SOURCE);

            // 判断当前程序是否为debug版本也就是IS_DEBUG
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                IS_DEBUG = false;
            } else {
                IS_DEBUG = false;
            }
            // Preinstalled system apps and updated system apps both count as built in; nothing
            // here sets BUILD_IN back to false.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                BUILD_IN = true;
            }

            detectSystemName();

        } catch (Exception e) {
            AppLog.logException(e);
            return false;
        }

        initialized = true;
        return true;
    }

    /**
     * Reads the channel that the Walle packaging library stores in the installed APK and falls
     * back to the UMENG_CHANNEL manifest metadata when that is empty. It uses App.getInstance
     * rather than CONTEXT.
     */
    public static String getChannel() {
        if(TextUtils.isEmpty(channelCache)) {
            channelCache = WalleChannelReader.getChannel(App.getInstance(), "");
            if(TextUtils.isEmpty(channelCache)) {
                try {
                    ApplicationInfo info = App.getInstance().getPackageManager()
                            .getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                    if (info != null) {
                        if (info.metaData != null) {
                            // 动态获取包中的channel
                            channelCache = info.metaData.get("UMENG_CHANNEL").toString();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }
        return channelCache;
    }

    /**
     * Queries the display only while any of the four values is still 0, so the first successful
     * reading is kept for the process. Sizes are swapped into portrait order, e.g. 1920x1080
     * becomes WIDTH 1080 and HEIGHT 1920. Errors are printed and leave the fields unchanged.
     */
    public static void readScreenMetrics(Activity activity) {
        try {
            if (WIDTH == 0 || HEIGHT == 0 || DENSITY == 0 || DENSITY_DPI == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                android.view.Display display = activity.getWindowManager().getDefaultDisplay();
                // Get screen information
                display.getMetrics(dm);
                WIDTH = dm.widthPixels;
                HEIGHT = dm.heightPixels;
                if (WIDTH > HEIGHT) {
                    int t = HEIGHT;
                    HEIGHT = WIDTH;
                    WIDTH = t;
                }
                DENSITY = dm.density;
                DENSITY_DPI = dm.densityDpi;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Stores the display's real size in FULL_WIDTH and FULL_HEIGHT in portrait order and reports
     * whether the given size equals it. If the reflective call fails, readScreenMetrics fills the
     * usable size, which then becomes the full size as well.
     */
    public static boolean matchesFullScreen(Activity activity, int width, int height) {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        boolean ret = false;
        try {
            // Looking up getRealMetrics by reflection sends a platform that lacks it into the
            // catch block.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            FULL_WIDTH = dm.widthPixels;
            FULL_HEIGHT = dm.heightPixels;
            if (FULL_WIDTH > FULL_HEIGHT) {
                int t = FULL_HEIGHT;
                FULL_HEIGHT = FULL_WIDTH;
                FULL_WIDTH = t;
            }

            // A square real size is replaced by the cached WIDTH and HEIGHT, which are still 0 if
            // readScreenMetrics has not run yet.
            if (FULL_WIDTH == FULL_HEIGHT) {
                FULL_WIDTH = WIDTH;
                FULL_HEIGHT = HEIGHT;
            }

            ret = (width == FULL_WIDTH && height == FULL_HEIGHT);
        } catch (Exception e) {
            e.printStackTrace();
            readScreenMetrics(activity);
            FULL_WIDTH = WIDTH;
            FULL_HEIGHT = HEIGHT;

            ret = (width == WIDTH && height == HEIGHT);
        }
        return ret;
    }

    /**
     * Sets SYSTEM_NAME to the literal only when a package with that name is found, counting
     * uninstalled ones through the flag; otherwise it becomes empty, replacing the unknown
     * default. It needs CONTEXT, so it runs at the end of initialize.
     */
    private static void detectSystemName(){
        PackageManager packageManager = CONTEXT.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            SYSTEM_NAME = "";
        }
        if(packageInfo != null)
            SYSTEM_NAME = "miui";
    }

    /**
     * Writes with the platform default charset and replaces any existing content; it logs and
     * returns false when opening or writing fails.
     */
    private static boolean writeFile(File file, String content) {
        boolean result = true;
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(new FileOutputStream(file));
            osw.write(content);
        } catch (IOException e) {
            AppLog.logException(e);
            result = false;
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {

                }
            }
        }

        return result;
    }

    /**
     * Returns false whatever the TEST_AD field holds.
     */
    public static boolean isTestAd() {
        return false;
    }
}
