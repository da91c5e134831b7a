/*
 * Window helpers: one hides the system bars in sticky immersive mode, and one lets content extend
 * into the display cutout on short edges. Each helper has an Activity overload that forwards to
 * the Window version. Both check the SDK level, so they do nothing on older versions.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenUtils {
	/** 隐藏底部虚拟键*/
    public static void setImmersive(Activity activity){
        // Forwards to the Window overload using the activity's window.
        setImmersive(activity.getWindow());
    }

    /**
     * Forwards to the Window overload using the activity's window.
     */
    public static void setDisplayCutout(Activity activity) {
        setDisplayCutout(activity.getWindow());
    }
	public static void setImmersive(Window window) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The six SYSTEM_UI_FLAG constants are read by reflection and ORed into one value,
                // which is then set on the decor view through a reflective setSystemUiVisibility
                // call.
                int flags =
                        ReflectUtils.getIntField(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION")
                                | ReflectUtils.getIntField(View.class,
                                        "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN")
                                | ReflectUtils.getIntField(View.class,
                                        "SYSTEM_UI_FLAG_HIDE_NAVIGATION")
                                | ReflectUtils.getIntField(View.class, "SYSTEM_UI_FLAG_FULLSCREEN")
                                | ReflectUtils.getIntField(View.class,
                                        "SYSTEM_UI_FLAG_IMMERSIVE_STICKY")
                                | ReflectUtils.getIntField(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
                ReflectUtils.invokeMethod(window.getDecorView(), "setSystemUiVisibility",
                        new Class<?>[] {Integer.TYPE}, new Object[] {flags});
            } catch (NullPointerException e) {
                // Ignored.
            }
        }
	}

    public static void setDisplayCutout(Window window) {
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES exists only from Android P, so earlier
        // versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The edited attributes take effect only once they are passed back through
            // setAttributes.
            window.setAttributes(lp);
        }
    }
}
