package com.melnodex.child.story.ui.view;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StorageDirs;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.StoryFileUtil;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.DuoImageView;

import frame.base.core.callback.Callback;
import framework.core.common.utils.StringUtils;
import lib.core.io.file.FileSizeFormatter;

import java.io.File;
import java.util.Locale;

public class VideoSplashAdView extends RelativeLayout implements View.OnClickListener, LifecycleObserver {
    private static final String TAG = VideoSplashAdView.class.getSimpleName();
    private View mainLayout = null;
    private TextView titleTv = null;
    // 倒计时秒数
    private TextView clockText = null;
    private View titleLayout = null;
    // 点击广告提示文字
    private TextView clickAdText = null;
    // 关闭按钮
    private DuoImageView closeButton = null;
    // 购买按钮
    private View buyVipButton = null;
    // 版权文字说明
    private TextView copyrightText = null;
    // 标题
    private TextView titleText;
    // 广告位置id
    private int adId;

    private static final String AD_CLICK_ACTION = "ad_click";
    private static final String AD_SHOW_ACTION = "ad_show";
    private static final String AD_EVENT_TAG = "GDT_AD_EVENT";

    /**
     * 定时器结束之后需要执行的任务
     */
    private Callback<Object> pendingCallback = null;

    /**
     * 倒计时监听器
     */
    private KwTimer.TimerCallback timerListener = new KwTimer.TimerCallback() {
        @Override
        public void onTick() {
            // The count drops before it is checked, so startCountdown(n) shows n-1 down to 0 and
            // finishes on tick n+1. For example, n = 1 shows 0 on the first tick; the second tick
            // reaches -1, stops the timer, notifies onAdFinished and runs the pending callback.
            remainingSeconds--;
            AppLog.warn("adtrace", "展示广告剩余时间:" + remainingSeconds);
            if (remainingSeconds <= -1) {
                countdownTimer.stop();
                if (listener != null)
                    listener.onAdFinished();
                runPendingCallback();
            } else {
                clockText.setText(String.format(Locale.getDefault(), "%d", remainingSeconds));
            }
        }
    };

    /**
     * Delay before the first tick when showAd starts a countdown; resumeCountdown uses a fixed
     * 1000 ms instead.
     */
    private long tickInterval = 1000L;
    /**
     * Field initializers run in text order, and timerListener is declared above this line, so it
     * is already assigned when the timer is built.
     */
    private KwTimer countdownTimer = new KwTimer(timerListener);
    // 剩余秒数
    private int remainingSeconds = 0;
    private Context context;

    /**
     * Inflates gdt_view into this view before initViews, because initViews looks up its children.
     * The view registers as a lifecycle observer only when the context is a FragmentActivity.
     */
    public VideoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gdt_view, this);
        initViews(context, attrs);
        initState();
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).getLifecycle().addObserver(this);
        }
    }

    private void reportClickEvent() {
        UmengHelper.logEventWithValue(AD_EVENT_TAG, AD_CLICK_ACTION);
    }

    /**
     * Looks the button up again on every call. It is shown, with this view as its click listener,
     * only when the remote VIP config enables the video side; otherwise it is hidden.
     */
    private void updateBuyVipButton() {
        buyVipButton = findViewById(R.id.btn_buy_vip);
        if (AppConfig.VIP_CONF.isVideoSide()) {
            buyVipButton.setVisibility(VISIBLE);
            buyVipButton.setOnClickListener(this);
        } else {
            buyVipButton.setVisibility(GONE);
        }
    }

    public interface AdListener {
        void onAdFinished();

        void onAdClick(String frPath);

        void onAdSkipped();
    }

    /**
     * Optional: every call site checks it for null, so events are dropped while it is unset.
     */
    private AdListener listener = null;

    /**
     * 运行任务
     */
    private void runPendingCallback() {
        AppLog.warn("adtrace", "workAfterAd");
        // Clearing the field after running it means a stored callback fires once.
        if (pendingCallback != null) {
            pendingCallback.onResult(null, null);
            pendingCallback = null;
        }
    }

    /*
    界面元素的事件处理
     */
    @Override
    public void onClick(View v) {
        // The close button swaps the ad layout for the loading animation and leaves the countdown
        // running. The clock area and the VIP button report clicks with different source paths.
        switch (v.getId()) {
            case R.id.btn_close_ad:
                setLoadingVisible(true);
                setAdLayoutVisible(false);
                break;
            case R.id.ad_clock_layout:
                if (listener != null) {
                    listener.onAdClick("AdBeforeVideo");
                }
                break;
            case R.id.btn_buy_vip:
                if (listener != null) {
                    listener.onAdClick("sideAd");
                }
                break;
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        ViewUtils.findTextView(this, R.id.item_title_tv, title);
    }

    /**
     * 设置广告布局是否可见
     */
    private void setAdLayoutVisible(boolean visible) {
        // A missing view is ignored, as in setLoadingVisible.
        View view = findViewById(R.id.ad_layout);
        if (view != null)
            view.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置loading是否可见
     */
    private void setLoadingVisible(boolean visible) {
        ImageView loading = (ImageView) findViewById(R.id.no_ad_loading);
        if (loading != null) {
            Drawable drawable = loading.getDrawable();
            // Any other drawable leaves the visibility unchanged; the animation starts and stops
            // together with the visibility.
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (visible) {
                    loading.setVisibility(VISIBLE);
                    animationDrawable.start();
                } else {
                    loading.setVisibility(GONE);
                    animationDrawable.stop();
                }
            }
        }
    }

    /**
     * A null callback is ignored and keeps any earlier one. Otherwise the earlier callback is
     * dropped, and the new one runs at once if no time is left or waits for the countdown to end.
     * remainingSeconds starts at 0, so a callback set before any countdown also waits.
     */
    public void setAfterAdCallback(Callback<Object> callback) {
        AppLog.warn("adtrace", "doAfterAd");
        if (callback == null) return;

        pendingCallback = null;
        if (!hasRemainingTime()) {
            callback.onResult(null, null);
        } else {
            pendingCallback = callback;
        }
    }

    public void resumeCountdown() {
        // Restarts ticking from the stored seconds after pauseCountdown. Any stored callback is
        // discarded first, so it has to be set again after resuming.
        if (countdownTimer != null && hasRemainingTime()) {
            pendingCallback = null;
            countdownTimer.startDelayed(1000L);
        }
    }

    public void showTitleLayout() {
        titleLayout.setVisibility(VISIBLE);
        updateBuyVipButton();
        // 20 dp converted to pixels pads the left, top and right; the bottom stays 0.
        int padding = DensityUtil.dp2px(App.getContext(), 20.0F);
        mainLayout.setPadding(padding, padding, padding, 0);
    }

    public void hideTitleLayout() {
        titleLayout.setVisibility(GONE);
        // buyVipButton is assigned during construction by updateBuyVipButton, so it is not null
        // here.
        buyVipButton.setVisibility(GONE);
        mainLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * 开始倒计时
     *
     * @param second 倒计时秒数
     */
    private void startCountdown(int second) {
        remainingSeconds = second;
        countdownTimer.startDelayed(tickInterval);
    }

    /**
     * True while remainingSeconds is 0 or more, which includes the initial 0 before any countdown;
     * a countdown that has ended makes it false.
     */
    public boolean hasRemainingTime() {
        return remainingSeconds >= 0;
    }

    /**
     * 开始显示广告
     *
     * @param adType   广告类型
     * @param second   广告位置id，同一位置已显示时不重复显示
     * @param ignoreTs 为true时即使同一位置已显示也重新显示
     */
    public boolean showAd(String videoUrl, int second, int adType
            , boolean ignoreTs, String copyrightTips, final CommonBean commonBean) {
        // 只有不是会员才展示广告
        if (UserManager.getInstance().isVipUser()) {
            adType = 0;
        }
        // Like the VIP check above, a disabled ad switch or splash config forces adType 0, which
        // rules out the timed branch; the test flag is checked afterwards and overrides both with
        // 3.
        if (!AppConfig.AD_ENABLE || !AppConfig.VSPLASH_AD_CONF.isVSplashEnable()) {
            adType = 0;
        }
        if (AppEnvironment.TEST_AD) {
            adType = 3;
        }

        // While the view is already visible for the same id, the call is ignored unless ignoreTs
        // is true. This path and every other path return false.
        if (getVisibility() == VISIBLE && adId == second && !ignoreTs) {
            return false;
        }

        // 更新adid
        adId = second;
        setVisibility(View.VISIBLE);
        // videoUrl is only written into the title view here.
        if (titleTv != null) {
            titleTv.setText(videoUrl);
        }

        // 先显示loading框
        setLoadingVisible(true);
        setAdLayoutVisible(false);
        copyrightText.setVisibility(GONE);

        // With a real network and an ad type, only the tips and loading are shown, for adType seconds
        // (the caller passes the ad duration there). Otherwise a cached video ends after the first
        // tick, and the uncached path counts down one second.
        if (NetworkStateUtil.isConnectedActual() && adType > 0) {
            AppLog.warn("adtrace", "展示广告视频");
            showCopyrightTips(copyrightTips);
            startCountdown(adType);
            return false;
        } else if (hasCachedVideo(commonBean)) {
            // 缓存中存在则跳过广告
            titleLayout.setVisibility(GONE);
            setLoadingVisible(false);
            setAdLayoutVisible(false);
            copyrightText.setVisibility(INVISIBLE);
            startCountdown(0);
        } else {
            AppLog.warn("adtrace", "不展示广告视频");
            showCopyrightTips(copyrightTips);
            // 开始倒计时
            startCountdown(1);
            return false;
        }
        return false;
    }

    public void pauseCountdown() {
        if (countdownTimer != null && hasRemainingTime())
            countdownTimer.stop();
    }

    public VideoSplashAdView(Context context) {
        this(context, null);
    }

    /**
     * Looks for a local copy of the bean's video: "<mRid>-0.mp4" in storage dirs 2 and 13, or the
     * default download path if that file is over 310 KB. Because of integer division, that file
     * needs at least 311 × 1024 = 318464 bytes.
     */
    public boolean hasCachedVideo(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        String vPath = StorageDirs.getDir(2) + bean.mRid + "-0.mp4";
        String wPath = StorageDirs.getDir(13) + bean.mRid + "-0.mp4";
        // 默认下载视频保存路径
        String oPath = StoryFileUtil.getDownloadPath(bean);

        File vFile = new File(vPath);
        File wFile = new File(wPath);
        File oFile = new File(oPath);

        // 判断本地视频是否存在
        if (vFile.exists() || wFile.exists() || (oFile.exists() && FileSizeFormatter.getFileLength(oPath) / 1024L > 310L)) {
            return true;
        }

        // With a known size it also checks dir 13 for "<mRid>-<size>.mp4", or for a ".cat" file
        // over the same 310 KB limit. For example, mRid 42 and size 5000 give "42-5000.mp4" and
        // "42-5000.cat". A size of 0 or less skips these checks.
        if (bean.mFileSize > 0) {
            String rPath = StorageDirs.getDir(13) + bean.mRid + "-" + bean.mFileSize + ".mp4";
            String cPath = StorageDirs.getDir(13) + bean.mRid + "-" + bean.mFileSize + ".cat";
            File rFile = new File(rPath);
            File cFile = new File(cPath);
            // 判断缓存中视频是否存在
            if (rFile.exists() || (cFile.exists() && FileSizeFormatter.getFileLength(cPath) / 1024L > 310L)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the loading animation running and the ad layout hidden; empty tips hide the text view.
     */
    private void showCopyrightTips(String copyrightTips) {
        setLoadingVisible(true);
        setAdLayoutVisible(false);
        if (!StringUtils.isEmpty(copyrightTips)) {
            copyrightText.setVisibility(VISIBLE);
            copyrightText.setText(copyrightTips);
        } else {
            copyrightText.setVisibility(GONE);
        }
    }

    /**
     * Hides the view and clears the ad image; the countdown is not stopped here.
     */
    public void hideAd() {
        setVisibility(GONE);
        setAdLayoutVisible(false);
        ImageView gdtAdImg = (ImageView) findViewById(R.id.gdt_ad_img);
        if (gdtAdImg != null) {
            gdtAdImg.setImageResource(0);
        }
        setLoadingVisible(false);
    }

    /**
     * Needs the layout already inflated. The click hint comes from remote config, and the buy
     * button state is set here once and refreshed later by showTitleLayout.
     */
    private void initViews(Context context, AttributeSet attrs) {
        ImageView gdt_ad_img = (ImageView) findViewById(R.id.gdt_ad_img);
        gdt_ad_img.setOnClickListener(this);
        mainLayout = findViewById(R.id.main_layout);
        titleTv = (TextView) findViewById(R.id.item_title_tv);
        clockText = (TextView) findViewById(R.id.clock_tv);
        closeButton = (DuoImageView) findViewById(R.id.btn_close_ad);
        closeButton.setOnClickListener(this);
        // 点击广告提示
        showClickAdText(AppConfig.VSPLASH_AD_CONF.getBtnType());
        // 购买按钮
        updateBuyVipButton();
        // 点击进入广告
        findViewById(R.id.ad_clock_layout).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_ad_title);
        titleLayout = findViewById(R.id.title_layout);
        copyrightText = (TextView) findViewById(R.id.copyright_tips);
    }

    /**
     * 点击广告提示文字
     *
     * @param adTextType 点击文案样式
     */
    private void showClickAdText(int adTextType) {
        // 首先隐藏所有点击文案
        int[] ids = {
                R.id.click_ad_tv_1,
                R.id.click_ad_tv_2,
                R.id.click_ad_tv_3,
                R.id.click_ad_tv_4,
                R.id.click_ad_tv_5
        };

        // All five hints are hidden first, so only the one chosen below is visible.
        for (int id : ids)
            findViewById(id).setVisibility(View.GONE);

        // 根据广告类型，获取需要展示的点击文案id
        switch (adTextType) {
            // Type 1 shows hint 3, 2 shows hint 2, 3 shows hint 4 and 4 shows hint 5; any other
            // value shows hint 1.
            case 1:
                clickAdText = (TextView) findViewById(R.id.click_ad_tv_3);
                break;
            case 2:
                clickAdText = (TextView) findViewById(R.id.click_ad_tv_2);
                break;
            case 3:
                clickAdText = (TextView) findViewById(R.id.click_ad_tv_4);
                break;
            case 4:
                clickAdText = (TextView) findViewById(R.id.click_ad_tv_5);
                break;
            default:
                clickAdText = (TextView) findViewById(R.id.click_ad_tv_1);
                break;
        }

        clickAdText.setVisibility(View.VISIBLE);
    }

    /**
     * A button that is not for an app download always gets the browse label. For app downloads,
     * status 4 shows progress, so p = 37 gives "37%". Statuses 0, 1, 2, 8 and 16 get fixed labels,
     * and any other value falls back to browse.
     */
    public static void setDownloadText(TextView btn, boolean isDownloadApp, int status, int p) {
        if (!isDownloadApp) {
            btn.setText("浏览");
            return;
        }

        switch (status) {
            case 0:
                btn.setText("下载");
                break;
            case 1:
                btn.setText("启动");
                break;
            case 2:
                btn.setText("更新");
                break;
            case 4:
                btn.setText(p + "%");
                break;
            case 8:
                btn.setText("安装");
                break;
            case 16:
                btn.setText("下载失败，重新下载");
                break;
            default:
                btn.setText("浏览");
                break;
        }
    }

    private String getNativeAdTag(boolean isGif) {
        return isGif ? "gdt_dex_v_native" : "gdt_v_native";
    }


    private void initState() {

    }
}
