/*
 * Shows a timed native ad over the player before a video starts. The constructor inflates the
 * frame, copies the configured position ids and, for a FragmentActivity host, observes its
 * lifecycle. requestShow passes VIP, config, network, busy and frequency checks, sets the
 * countdown, builds one item view per position id and asks MultiNativeUtils2 to load ads, with
 * this view as the AdListener. onAdReady shows only the item matching the ad's position id, binds
 * the ad by its type, and starts the countdown once a video view is bound or the fallback image
 * has loaded. remainingSeconds is the shared state: isShowing is true while it is zero or more,
 * and hideAd puts it back to -1.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppConstants;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.MultiNativeUtils2;
import com.melnodex.child.story.ad.data.AdData;
import com.melnodex.child.story.ad.data.AdListener;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.data.BaiduAdData;
import com.melnodex.child.story.ad.data.GdtAdData;
import com.melnodex.child.story.ad.data.ToutiaoNativeAd;
import com.melnodex.child.story.conf.AdConfig;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.stat.report.AdStatLogger;
import com.melnodex.child.story.stat.report.StatLogger;
import com.melnodex.child.story.ui.util.loadImage.ImageLoadManager;
import com.melnodex.child.story.ui.util.loadImage.LoadImageListener;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogManager;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import framework.core.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频播放前展示的广告视图。
 *
 */
public class VSplashAdView extends RelativeLayout implements AdListener, View.OnClickListener, LifecycleObserver {
    /**
     * Event names passed to StatLogger under the current source tag when an ad is bound and when a
     * generic ad is clicked.
     */
    private static final String AD_SHOW = "ad_show";
    private static final String AD_CLICK = "ad_click";
    /**
     * Static, so the frequency count in shouldShowIndex is shared by every instance of this view
     * in the process. It holds the position indexes seen since the last accepted show.
     */
    private static List<Integer> recentShows = new ArrayList<>();

    /**
     * Views of one inflated ad item. findViewById yields null for an id the chosen item layout
     * lacks, which is why videoContainer and clickArea are null-checked before use.
     */
    class AdViewHolder {
        private ViewGroup container;
        private ImageView picView;
        private FrameLayout videoContainer;
        private View clickArea;
        private MediaView mediaView;
    }

    private View adLayout;
    private RelativeLayout itemLayout;
    private TextView titleView;
    private ImageView logoView;
    private TextView hintView;
    private TextView timerView;
    private ImageView closeView;
    /**
     * Set in onAdReady to the current holder's click area. onAdClick passes it to performClick,
     * and the generic branch puts its click listener on it.
     */
    private View clickView = null;

    /**
     * Guards createHolders so the item views are inflated and added to itemLayout once per view
     * instance, however many times requestShow runs.
     */
    private boolean itemsCreated;
    /**
     * Filled once by loadPosIds in the constructor. While it is empty, requestShow returns early
     * and no item views are built.
     */
    private List<PosIdBean> posIdList = new ArrayList();
    private AdData currentAd = null;
    /**
     * Keeps the last GdtAdData native object so the lifecycle callbacks can resume and destroy it.
     */
    private NativeUnifiedADData gdtAdData;
    private AdViewHolder currentHolder;
    /**
     * Keyed by PosIdBean.getPosid(), and onAdReady looks holders up by ad.getPosId(), so both ids
     * must match for an ad to be shown. A duplicate posid replaces the earlier holder in the map.
     */
    protected HashMap<String, AdViewHolder>  holderByPosId = new HashMap<>();

    private static final String TAG = VSplashAdView.class.getSimpleName();

    /**
     * Stored by requestShow and passed on to performClick and to onShow for generic ads.
     */
    private int adPosition; // 调用广告时传入的广告位置索引

    /**
     * 是否处于倒计时展示状态
     */
    private boolean countingDown = false;
    /**
     * The label shows remainingSeconds + 1. With remain 3, startCountdown shows 4, the ticks show
     * 3, 2 and 1, and the fourth tick takes the count to -1 and calls hideAd. So the label never
     * shows 0, and the ad stays up for four ticks.
     */
    private KwTimer.TimerCallback countdownTask = new KwTimer.TimerCallback() {
        @Override
        public void onTick() {
            remainingSeconds--;
            AppLog.d("lxpmoon", "展示广告剩余时间:" + remainingSeconds);
            if (remainingSeconds <= -1) {
                hideAd();
            } else {
                timerView.setText(String.format("%d", remainingSeconds + 1));
            }
        }
    };
    /**
     * Passed to KwTimer.start each time the countdown starts or resumes.
     */
    private long tickInterval = 1000;
    private KwTimer countdownTimer = new KwTimer(countdownTask);
    /**
     * -1 means no ad is in progress. isShowing tests for zero or more, and requestShow sets the
     * value before any ad has arrived.
     */
    private int remainingSeconds = -1;

    /**
     * Kept so it can be cast to Activity for the download dialog and for Toutiao download ads.
     * Those casts need the view to be built with an Activity context.
     */
    private Context context;

    public VSplashAdView(Context context) {
        this(context, null);
    }

    /**
     * The layout must be inflated before initViews, because the lookups there search this view's
     * children. Position ids are read once here, so later config changes do not reach an existing
     * view. Lifecycle callbacks are registered only when the context is a FragmentActivity.
     */
    public VSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vsplash_ad_n, this);
        initViews();
        loadPosIds();
        if (context instanceof FragmentActivity) {
            Lifecycle lifecycle = ((FragmentActivity) context).getLifecycle();
            lifecycle.addObserver(this);
        }
    }

    /**
     * 请求展示视频广告。
     *  @param remain 广告展示的倒计时秒数
     *
     */
    public void requestShow(int position, int remain) {
        // 如果是会员或者整个广告总开关禁用，记得关闭广告展示
        if (UserManager.getInstance().isVipUser()) {
            remain = 0;
        }
        // 只有广告总开关和视频前广告配置都开启时才展示
        if (!AdConfig.AD_ENABLE || !AdConfig.VSPLASH_AD_CONF_NEW.isVSplashEnableN()) {
            remain = 0;
        }
        // TEST_AD is checked after the VIP and config gates, so it overrides both and forces a
        // three second countdown.
        if (AppConstants.TEST_AD) {
            remain = 3;
        }
        // Any gate above that set remain to 0 ends the request here, as does having no network or
        // no position ids.
        if (!NetworkStateUtil.isConnected2() || remain <= 0 || ListUtils.isEmpty(posIdList)) {
            return;
        }
        // A countdown in progress, or a request still waiting for its ad, blocks a new request.
        if (isShowing()) {
            return;
        }

        // Checked last, so the frequency count only moves for requests that could otherwise show
        // an ad.
        if (!shouldShowIndex(position)) {
            return;
        }

        adPosition = position;
        // 每次请求广告时都需要把已经剩余的广告展示时间重置
        remainingSeconds = remain;
        AppLog.d("lxpmoon", "展示广告视频");

        // 展示广告
        createHolders();
        // Results come back to this view through onAdReady, or through onAdDismissed, which hides
        // it.
        MultiNativeUtils2.getInstance(context, posIdList).loadAds(this);
    }

    // 额外限制广告展示频率：每隔 interval 次才展示一次，展示后计数清0，下次继续
    private boolean shouldShowIndex(int position) {
        // An interval of zero or less turns the limit off and leaves recentShows untouched.
        if (AdConfig.VSPLASH_AD_CONF_NEW.getInterval() <= 0) {
            return true;
        }

        // Example with interval 2 and positions 5, 6, 7, 8 in turn. 5 finds the list empty and
        // shows. 6 and 7 are appended and skipped. 8 finds size 3 = interval + 1, so the list
        // becomes [8] and the ad shows.
        if (ListUtils.isEmpty(recentShows)) {
            //只有这时候才需要记录第1次播放的index
            recentShows.add(position);
            return true;
        }

        // The Integer is unboxed, so values are compared. Requesting the same position again right
        // after it was recorded never shows and does not advance the count.
        if (recentShows.get(recentShows.size() - 1) == position) {
            //上次记录的就是这个index，这次不播放，也不再记录
            return false;
        }

        //间隔次数已满，这次播放，清空list并记录这次的index，为下次判断用
        if (recentShows.size() == AdConfig.VSPLASH_AD_CONF_NEW.getInterval() + 1) {
            recentShows.clear();
            recentShows.add(position);
            return true;
        }

        //list中再次添加这次index
        //这次index不播放
        recentShows.add(position);
        return false;
    }


    /**
     * Resetting remainingSeconds to -1 makes isShowing false, which lets the next requestShow
     * through. Stopping the timer here prevents further ticks after a close, dismissal or image
     * failure.
     */
    private void hideAd() {
        countingDown = false;
        setVisibility(GONE);
        countdownTimer.stop();
        remainingSeconds = -1;
    }

    /**
     * Reached only from the generic branch's click listener, through showDownloadConfirm, so
     * currentAd is already set.
     */
    private void onAdClick() {
        currentAd.performClick(clickView, adPosition);
        StatLogger.logEvent(getSourceTag(), AD_CLICK);
    }

    /**
     * Releases the held GdtAdData native object when the host activity is destroyed. The field
     * keeps its reference afterwards.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onActDestroy(LifecycleOwner owner) {
        if (gdtAdData != null) {
            gdtAdData.destroy();
        }
    }

    /**
     * Resumes the held GdtAdData native object when the host activity resumes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onActResume(LifecycleOwner owner) {
        if (gdtAdData != null) {
            gdtAdData.resume();
        }
    }

    /**
     * Called once the video view is bound or the fallback image has loaded, so the view becomes
     * visible only then. A remaining time of zero or less hides the view instead of starting.
     */
    private void startCountdown() {
        if (remainingSeconds > 0) {
            timerView.setText(String.format("%d", remainingSeconds + 1));
            countdownTimer.start(tickInterval);
            countingDown = true;
            setVisibility(VISIBLE);
        } else {
            hideAd();
        }
    }

    /**
     * Any ad that is neither GdtAdData nor ToutiaoNativeAd, including null, is tagged vsplash_bd.
     */
    private String getSourceTag() {
        String tag;
        if (currentAd instanceof GdtAdData) {
            tag = "vsplash_gdt";
        } else if (currentAd instanceof ToutiaoNativeAd) {
            tag = "vsplash_tt";
        } else {
            tag = "vsplash_bd";
        }
        return tag;
    }

    private void loadPosIds() {
        // 测试模式或配置开启时，加入广告位列表
        if (!AppConstants.TEST_AD && !AdConfig.VSPLASH_AD_CONF_NEW.isVSplashEnableN()) {
            return;
        }
        if(ListUtils.isEmpty(AdConfig.VSPLASH_AD_CONF_NEW.getExt())){
            return;
        }
        posIdList.addAll(AdConfig.VSPLASH_AD_CONF_NEW.getExt());
    }

    /**
     * Each bean gets its own item view, all stacked in itemLayout at full size, and onAdReady
     * later hides all but one. GDT beans use their own layout, whose container onAdReady casts to
     * NativeAdContainer.
     */
    private void createHolders() {
        // 确保只创建一次广告条目
        if (ListUtils.isEmpty(posIdList)||itemsCreated) {
            return;
        }
        itemsCreated = true;

        for (PosIdBean bean : posIdList) {
            AdViewHolder holder = new AdViewHolder();
            final int layoutId;
            if ( bean.getSrcType()== AdSrcType.GDT) {
                layoutId = R.layout.v_splash_ad_gdt_n;
            } else {
                layoutId = R.layout.v_splash_ad_normal_n;
            }

            View convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            holder.container = (ViewGroup) convertView.findViewById(R.id.v_splash_ad_item_container);
            holder.picView = (ImageView) convertView.findViewById(R.id.gdt_ad_img);
            // Configured sizes are used as they are, as layout pixel sizes, and only when both are
            // positive.
            if (AdConfig.VSPLASH_AD_CONF_NEW.getWidth() > 0 && AdConfig.VSPLASH_AD_CONF_NEW.getHeight() > 0) {
                ViewGroup.LayoutParams lp = holder.picView.getLayoutParams();
                lp.width = AdConfig.VSPLASH_AD_CONF_NEW.getWidth();
                lp.height = AdConfig.VSPLASH_AD_CONF_NEW.getHeight();
                holder.picView.setLayoutParams(lp);
            }
            holder.videoContainer = (FrameLayout) convertView.findViewById(R.id.v_video);
            holder.clickArea = convertView.findViewById(R.id.vsplash_click);
            holder.mediaView = (MediaView) convertView.findViewById(R.id.gdt_media_view);

            itemLayout.addView(convertView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            holderByPosId.put(bean.getPosid(), holder);
        }
    }

    private void applyPosIdDefaults(PosIdBean item) {
        item.setPriority(2);
        item.setFail(5);
        item.setFailreset(10);
        item.setMaxRetry(4);
    }

    /**
     * The close button uses this view as its listener, and onClick dispatches on the button id.
     */
    private void initViews() {
        findViewById(R.id.btn_close_ad).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_ad_title);
        logoView = (ImageView) findViewById(R.id.iv_vsplash_logo);
        hintView = (TextView) findViewById(R.id.tv_hint_ad);
        itemLayout = (RelativeLayout) findViewById(R.id.ad_item_layout);

        adLayout = findViewById(R.id.ad_layout);
        // The same configured size override as the item images, applied here to the outer ad
        // frame.
        if (AdConfig.VSPLASH_AD_CONF_NEW.getWidth() > 0 && AdConfig.VSPLASH_AD_CONF_NEW.getHeight() > 0) {
            ViewGroup.LayoutParams lp = adLayout.getLayoutParams();
            lp.width = AdConfig.VSPLASH_AD_CONF_NEW.getWidth();
            lp.height = AdConfig.VSPLASH_AD_CONF_NEW.getHeight();
            adLayout.setLayoutParams(lp);
        }
        timerView = (TextView) findViewById(R.id.tv_timer);
        closeView = (ImageView) findViewById(R.id.btn_close_ad);
    }

    /**
     * The countdown starts before the media view is bound, so it runs whether or not the video
     * loads. The media listener only logs events and never touches the countdown.
     */
    private void playGdtVideo(NativeUnifiedADData ad) {
        startCountdown();
        StatLogger.logEvent("vsplash_gdt_video", "show");

        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0) //自动播放策略
                .setAutoPlayMuted(true)
                .build();

        ad.bindMediaView(currentHolder.mediaView, videoOption, new NativeADMediaListener() {

            @Override
            public void onVideoInit() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoInit");
            }

            @Override
            public void onVideoLoading() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoLoading");
            }

            @Override
            public void onVideoReady() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoReady");
            }

            @Override
            public void onVideoStart() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoPause");
            }

            @Override
            public void onVideoCompleted() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoCompleted");
            }

            @Override
            public void onVideoError(AdError error) {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoError:" + error.getErrorCode());
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoLoaded: " + videoDuration);
            }

            @Override
            public void onVideoStop() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoStop");
            }

            @Override
            public void onVideoClicked() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoClicked");
            }

            @Override
            public void onVideoResume() {
                StatLogger.logEvent("vsplash_gdt_video", "onVideoResume");
            }
        });
    }

    /**
     * 绑定tt广告视频到对应view中。
     */
    private void bindTtVideo(TTFeedAd ad) {
        // The video listener only logs, and progress updates are ignored.
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                StatLogger.logEvent("vsplash_tt_video", "onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                StatLogger.logEvent("vsplash_tt_video", "onVideoError: " + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                StatLogger.logEvent("vsplash_tt_video", "onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                StatLogger.logEvent("vsplash_tt_video", "onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                StatLogger.logEvent("vsplash_tt_video", "onVideoAdComplete");
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                StatLogger.logEvent("vsplash_tt_video", "onVideoAdPaused");
            }
        });
        ViewGroup videoContainer = currentHolder.videoContainer;
        if (videoContainer != null) {
            final View view = ad.getAdView();
            // Posted to run later on the UI thread. It fits the video's aspect ratio inside the
            // default box. With a 300x200 box and a 640x360 video, newHeight = 300*360/640 = 168,
            // so the size is 300x168. With a 360x640 video, newHeight is 533, over 200, so the
            // width becomes 360*200/640 = 112 and the size is 112x200. Integer division truncates.
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    int defaultWidth = (int) getResources().getDimension(R.dimen.v_splash_video_width);
                    int defaultHeight = (int) getResources().getDimension(R.dimen.v_splash_video_height);
                    int videoWidth = ad.getAdViewWidth();
                    int videoHeight = ad.getAdViewHeight();
                    int newHeight = defaultWidth * videoHeight / videoWidth;
                    // 按视频宽高比缩放，不超过默认宽高
                    if (newHeight > defaultHeight) {
                        defaultWidth = videoWidth * defaultHeight / videoHeight;
                    } else {
                        defaultHeight = newHeight;
                    }
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                    lp.width = defaultWidth;
                    lp.height = defaultHeight;
                    videoContainer.setLayoutParams(lp);
                    videoContainer.requestLayout();
                }
            });
            // The SDK view is added only when it has no parent. When getAdView returns null, no
            // view is added and the countdown is not started.
            if (view != null) {
                if (view.getParent() == null) {
                    videoContainer.removeAllViews();
                    videoContainer.addView(view);
                }
                startCountdown();
                StatLogger.logEvent("vsplash_tt_video", "show");
            }
        }
    }

    @Override
    public void onAdReady(AdData ad) {
        // The daily counter is incremented on every callback, before the null checks below.
        AdConfig.VSPLASH_AD_CONF_NEW.addDayTimes();
        currentAd = ad;
        currentHolder = getHolderFor(ad);
        // A null ad, or a position id that has no holder, stops here with nothing shown.
        if (ad == null || currentHolder == null) {
            return;
        }
        ImageView picImg = currentHolder.picView;

        titleView.setText(ad.getTitle());
        // 确保只显示当前广告对应的条目，其他条目隐藏
        for (AdViewHolder oldHolder : holderByPosId.values()) {
            // Holders are compared by identity, so only the item for this ad's position id stays
            // visible.
            oldHolder.container.setVisibility(oldHolder == currentHolder ? VISIBLE : GONE);
        }

        boolean fallback = false; // 部分广告类型不支持时，降级至图片广告
        clickView = currentHolder.clickArea;
        if (ad instanceof GdtAdData) {
            List<View> clickViews = new ArrayList<>();
            if (clickView != null) {
                clickViews.add(clickView);
            }
            NativeUnifiedADData gdtAd = ((GdtAdData) ad).getNativeAd();
            gdtAdData = gdtAd;
            // Binds the holder's container, which must be a NativeAdContainer, with the click area
            // as the only click view when it exists.
            gdtAd.bindAdToView(context, (NativeAdContainer) currentHolder.container, null, clickViews);
            gdtAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    AppLog.log(TAG, "onADExposed: ");
                    StatLogger.logEvent(getSourceTag(), "onADExposed");
                }

                @Override
                public void onADStatusChanged() {
                    AppLog.log(TAG, "onADStatusChanged: ");
                    StatLogger.logEvent(getSourceTag(), "onADStatusChanged");
                }

                @Override
                public void onADError(AdError error) {
                    AppLog.log(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                    StatLogger.logEvent(getSourceTag(), "onADError");
                }

                @Override
                public void onADClicked() {
                    AppLog.log(TAG, "onADClicked:  clickUrl: " + NativeUnifiedADData.ext.get("clickUrl"));
                    StatLogger.logEvent(getSourceTag(), "onADClicked");
                }
            });
            // Video plays only when both the pattern check passes and the config allows video.
            // Otherwise the media view is hidden and the image path is used.
            if (gdtAd.getAdPatternType() == 2 && AdConfig.VSPLASH_AD_CONF_NEW.canPlayVideo()) {
                // 视频广告
                currentHolder.mediaView.setVisibility(VISIBLE);
                playGdtVideo(gdtAd);
            } else {
                currentHolder.mediaView.setVisibility(GONE);
                fallback = true;
            }
        } else if (ad instanceof ToutiaoNativeAd) {
            // Toutiao ads register interaction on the whole ad frame, with the click area as both
            // the click view and the creative view. Registration happens on both the video path
            // and the image path.
            View container = adLayout;
            List<View> clickViews = new ArrayList<View>();
            clickViews.add(clickView);
            List<View> creativeViews = new ArrayList<View>();
            creativeViews.add(clickView);
            TTFeedAd ttNativeAd = ((ToutiaoNativeAd) ad).getFeedAd();
            if (AdConfig.VSPLASH_AD_CONF_NEW.canPlayVideo() && (ttNativeAd.getImageMode() == 5 ||
                    ttNativeAd.getImageMode() == 15)) {
                // 视频广告
                bindTtVideo(ttNativeAd);
            } else {
                fallback = true;
            }
            ttNativeAd.registerViewForInteraction((ViewGroup) container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAdOther) {
                    if (ttNativeAdOther != null) {
                        AppLog.d(TAG, "tt广告" + ttNativeAdOther.getTitle() + "被点击");
                    }
                    AdStatLogger.logEvent(getSourceTag(), ad.getPosId(), "onAdClicked");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAdOther) {
                    if (ttNativeAdOther != null) {
                        AppLog.d(TAG, "tt广告" + ttNativeAdOther.getTitle() + "被创意按钮被点击");
                    }
                    AdStatLogger.logEvent(getSourceTag(), ad.getPosId(), "onAdCreativeClick");
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAdOther) {
                    if (ttNativeAdOther != null) {
                        AppLog.d(TAG, "tt广告" + ttNativeAdOther.getTitle() + "展示");
                    }
                    AdStatLogger.logEvent(getSourceTag(), ad.getPosId(), "onAdShow");
                }
            });
            if (ttNativeAd.getInteractionType() == 4) {
                // 下载类广告需要传入Activity
                ttNativeAd.setActivityForDownloadApp((Activity) context);
            }
            AdStatLogger.logEvent(getSourceTag(), ad.getPosId(), "suc");
        } else {
            // Generic ads such as BaiduAdData report their own show. Clicks on the click area go
            // through showDownloadConfirm.
            ad.onShow(this, adPosition);
            if (clickView != null) {
                clickView.setOnClickListener(v -> {
                    showDownloadConfirm();
                });
            }
            fallback = true;
        }

        // On the image path the countdown starts only after the image has loaded. If loading
        // fails, the view hides and goes back to not showing.
        if (fallback) {
            // Clears any video view left from an earlier ad so it does not remain beside the
            // image.
            if (currentHolder.videoContainer != null) {
                currentHolder.videoContainer.removeAllViews();
            }
            // 图片地址为空时使用备用地址
            String picUrl = StringUtils.isEmpty(ad.getImageUrl()) ? ad.getBackupImageUrl() : ad.getImageUrl();
            // Clears the earlier bitmap so the previous ad's image is not seen while the new one
            // loads.
            picImg.setImageBitmap(null);
            ImageLoadManager.getInstance().loadImage(picImg, picUrl, null, new LoadImageListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    startCountdown();
                    StatLogger.logEvent("video_before_ad", "success");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {
                    AppLog.d("ImageLoader", ad.getTitle() + "  load failed:");
                    StatLogger.logEvent("video_before_ad", "failed");
                    hideAd();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        // Logged as soon as the ad is bound, whether or not the image later loads.
        StatLogger.logEvent(getSourceTag(), AD_SHOW);
        StatLogger.logEvent("vsplash_ext_type_n", ad.getExtType());
        updateLogo();
    }

    /**
     * 显示广告下载确认dialog.
     */
    private void showDownloadConfirm() {
        // Ads that download an app need confirmation first. Cancel does nothing, and the countdown
        // keeps running.
        if (currentAd.isDownloadApp()) {
            DialogManager.create((Activity) context, R.id.common_dialog)
                    .show("提示", "您确定要下载该应用么？", new DialogButton("确定",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            VSplashAdView.this.onAdClick();
                                        }
                                    }),
                            new DialogButton("取消", null));
        } else {
            VSplashAdView.this.onAdClick();
        }
    }

    @Override
    public void onAdDismissed(int code) {
        // Any dismissal code hides the view and resets the countdown.
        hideAd();
    }

    /**
     * 更新分辨率切换及屏幕旋转后的窗口布局及其他元素的方法。
     *
     * @param isVerticalFull 标记是否为竖屏全屏状态
     */
    public void updateLayout(boolean isVerticalFull, boolean isFull, float rate) {
        if (adLayout != null) {
            float scale = isFull ? rate : 1.0f;
            adLayout.setScaleX(scale);
            adLayout.setScaleY(scale);
            int padding = isFull ? 0 : DensityUtil.dp2px(2.0F);
            closeView.setPadding(padding, padding, padding, padding);
        }
        // 竖屏全屏状态播放时不显示广告
        if (isShowing() && !isVerticalFull && countingDown) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 暂停倒计时
     */
    public void pauseCountdown() {
        // Only the timer stops; remainingSeconds and countingDown keep their values, so
        // resumeCountdown carries on from the same count.
        if (countdownTimer != null && isShowing()) {
            countdownTimer.stop();
        }
    }

    /**
     * Restarts the timer with the same interval. Counting continues from the current
     * remainingSeconds.
     */
    public void resumeCountdown() {
        if (countdownTimer != null && isShowing()) {
            countdownTimer.start(tickInterval);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_close_ad) {
            hideAd();

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Asks the shared loader instance to release itself whenever this view leaves the window.
        MultiNativeUtils2.getInstance(context, posIdList).release();
    }

    /**
     * Returns null for a null ad or for a position id with no holder built by createHolders.
     */
    protected AdViewHolder getHolderFor(AdData ad) {
        if (holderByPosId == null || ad == null) {
            return null;
        }
        return holderByPosId.get(ad.getPosId());
    }

    /**
     * True from an accepted requestShow until hideAd, including while the ad is still loading.
     */
    public boolean isShowing() {
        return remainingSeconds >= 0;
    }


    /**
     * Sets the source mark and hint for currentAd. BaiduAdData gets its own drawable and the hint,
     * GdtAdData hides both, and ToutiaoNativeAd uses the SDK's logo bitmap without the hint. Any
     * other type leaves the logo visible with its previous image.
     */
    protected void updateLogo() {
        AdData ad = currentAd;
        logoView.setVisibility(View.VISIBLE);
        if (ad instanceof BaiduAdData) {
            logoView.setImageResource(R.drawable.ic_logo_baidu);
            ViewGroup.LayoutParams logoLp = logoView.getLayoutParams();
            logoLp.width = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_width);
            logoLp.height = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_height);
            hintView.setVisibility(View.VISIBLE);
        } else if (ad instanceof GdtAdData) {
            logoView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        } else if (ad instanceof ToutiaoNativeAd) {
            TTNativeAd other = ((ToutiaoNativeAd) ad).getFeedAd();
            logoView.setImageBitmap(other.getAdLogo());
            ViewGroup.LayoutParams logoLp = logoView.getLayoutParams();
            logoLp.width = (int) App.getContext().getResources().getDimension(R.dimen.tt_vlogo_width);
            logoLp.height = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_height);
            hintView.setVisibility(View.GONE);
        }
    }
}
