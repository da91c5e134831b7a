/*
 * Collects app-specific static helpers. These cover VIP gating for a CommonBean with a toast on
 * denial, checks for device manufacturer and the "don't keep activities" developer option, and a
 * guide-display decision. Small helpers handle lists, blank strings and pipe-separated lists. For
 * channels named in a fixed list, the guide decision waits a number of hours after the first query
 * for the current version code. It times this with a timestamp stored in preferences under a
 * version-specific key.
 */
package com.melnodex.child.story.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.UserManager;

import framework.core.common.utils.StringUtils;

import java.util.List;

/**
 * 项目内独有的一些方法放这里
 */
public class AppUtil {
    /**
     * The version code is appended to this prefix, so each app version starts its own timer from
     * its first query.
     */
    private static String FIRST_TIME_PREFIX = "first_time_";


    /**
     * 检测视频是否有权限播放
     *
     * @param bean 播放的bean
     * @return true=有权限播放，false无权限
     */
    public static boolean checkVipAccess(final CommonBean bean, Context context, String eventId) {
        // The null check must come first, because hasVipAccess dereferences the bean.
        if (bean == null) {
            return false;
        }
        if (!hasVipAccess(bean)) {
            ToastUtils.showLong("开通vip，极速观看专属资源");
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static boolean isAlwaysFinishActivities() {
        try {
            // Settings.Global exists only from API 17, hence the SDK check. Any Throwable from the
            // lookup is treated as the option being off.
            return (Build.VERSION.SDK_INT >= 17)
                    && android.provider.Settings.Global.getInt(App.getInstance().getContentResolver(),
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
        } catch (Throwable th) {
            return false;
        }

    }

    //判断是否是华为手机
    public static boolean isHuawei() {
        return matchesHuawei();
    }

    private static boolean matchesHuawei() {
        // Matches only these two exact spellings of the manufacturer string, unlike the
        // case-insensitive Xiaomi check below.
        return TextUtils.equals(Build.MANUFACTURER, "HUAWEI") || TextUtils.equals(Build.MANUFACTURER, "huawei");
    }

    public static boolean isXiaomi() {
        return matchesXiaomi();
    }

    private static boolean matchesXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }


    /**
     * Content not flagged VIP is always allowed. VIP content is allowed only for a VIP user, and
     * vd must not be null.
     */
    public static boolean hasVipAccess(CommonBean vd) {
        // 标识为vip则需检查用户权限
        return !vd.isVip || UserManager.getInstance().isVipUser();
    }


    /**
     * @return 是否显示引导
     */
    public static boolean shouldShowGuide() {
        // Channels outside this list show the guide at once. Listed channels defer it until two
        // hours after their first query on this version.
        if (!AppUtil.isInPipeList(AppEnvironment.UMENG_CHANNEL,
                "toutiaooppo|anzhi|Leshi|oppo|hw|vivo|jinli")) {
            return true;
        }
        return checkFirstTimeInterval(2);
    }

    /**
     * 检查app版本更新或使用过程中的间隔时间
     */
    private static synchronized boolean checkFirstTimeInterval(int hours) {
        return checkIntervalElapsed(FIRST_TIME_PREFIX + AppEnvironment.VERSION_CODE, hours);
    }

    /**
     * 检查指定key启动的间隔时间
     */
    private static synchronized boolean checkIntervalElapsed(String key, int hours) {
        // A zero or negative interval counts as already elapsed.
        if (hours <= 0) {
            return true;
        }
        long lastTime = PreferenceUtils.getLong2(key, 0L);

        long currentTime = System.currentTimeMillis();

        // The first query stores the current time and returns false, so the guide is withheld that
        // time. With hours = 2, later calls return true once 2 × 3600 × 1000 = 7,200,000 ms have
        // passed. The stored time is never updated afterwards.
        if (lastTime == 0) {// first
            PreferenceUtils.putLong(key, currentTime);
            return false;
        } else {
            long deltaMillis = currentTime - lastTime;
            // hours时间后再次显示引导
            return deltaMillis >= hours * 3600 * 1000;
        }
    }

    public static boolean isEmptyList(List<?> list) {
        if (null == list || 0 == list.size()) {
            return true;
        }
        return false;
    }

    public static boolean isBlank(String string) {
        return StringUtils.isEmpty(string);
    }

    /**
     * str是否存在于inStr中，inStr用|分隔
     */
    public static boolean isInPipeList(String str, String inStr) {
        if (StringUtils.isEmpty(inStr)) {
            return false;
        }
        // The pipe is escaped because split takes a regex. "oppo|hw" splits into ["oppo", "hw"].
        // Empty segments are skipped, matching is exact and case-sensitive, and a null str never
        // matches.
        String[] strList = inStr.split("\\|");
        if (strList == null || strList.length == 0) {
            return false;
        }
        for (String s : strList) {
            if (!StringUtils.isEmpty(s) && s.equals(str)) {
                return true;
            }
        }
        return false;
    }


}
