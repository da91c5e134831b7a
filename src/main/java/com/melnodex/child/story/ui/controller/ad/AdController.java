/*
 * Shows a two-part ad strip, a left banner and a right native slot, inside an inflated layout, and
 * keeps it in step with the page lifecycle, the player state and a collapse animation. The
 * constructor must inflate and size the views before it builds the ad controllers, because
 * BannerAd and RightNativeAd read the containers and pixel sizes when they are created. refreshAd
 * is the gate to showAdViews: it stops and hides everything while ads are disabled or closed, and
 * otherwise lets showAdViews start the controllers once per load cycle. Closing sets adInProgress,
 * stops the ads and posts a delayed restore on the handler. animateBanner calls made in the
 * meantime are parked in pendingBanner, and that restore replays them.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story.AppConstants;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.config.bean.AdBannerBean;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.player.PlayerManager2;
import com.melnodex.child.story.settings.AdConfig;
import com.melnodex.child.story.ui.controller.ad.base.AdCallback;
import com.melnodex.child.story.ui.controller.ad.base.AdHandler;
import com.melnodex.child.story.ui.controller.ad.nativec.MultiNativeCtrl;
import com.melnodex.child.story.ui.controller.ad.render.AdRenderer;
import com.melnodex.child.story.ui.controller.ad.render.AdViewHolder;
import com.melnodex.child.story.ui.controller.ad.render.ListAdRenderer;
import com.melnodex.child.story.ui.controller.ad.render.SingleAdRenderer;
import com.melnodex.child.story.ui.view.video.VideoViewHelper;
import com.melnodex.child.story.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AdController {
    private final String logTag = AdController.class.getSimpleName();


    protected Activity activity;
    protected View adContainer;
    protected RelativeLayout bannerContainer = null;
    protected FrameLayout nativeContainer = null;
    protected ImageView closeButton = null;
    /**
     * Banner height in pixels when the configured dp value is positive, otherwise the raw
     * configured value; the native slot copies it unless it is not positive.
     */
    protected int bannerHeightPx;
    protected int nativeWidthPx;
    protected int nativeHeightPx;
    private BannerAd bannerAd;
    private RightNativeAd rightNativeAd;
    private FrameLayout rightNativeContainer;
    private FrameLayout leftNativeContainer;
    private PendingBanner pendingBanner;
    private ImageView logoLeft;
    private ImageView logoRight;
    /**
     * True once the controllers have been started in the current load cycle; showAdViews sets it,
     * and refreshAd and closeAds clear it.
     */
    private boolean loadingFlag = false;
    /**
     * Gate for animateBanner, set once the banner width is known, either from the config in
     * calcSizes or from the measured container in cacheSizes.
     */
    private boolean sizesReady = false;
    private TextView errorHintTitle;
    /**
     * Widths used by the animation maths; 0 means not yet known.
     */
    protected int bannerWidthPx = 0;
    protected int bannerNativeWidthPx = 0;
    /**
     * Last flag passed to an onAdShow callback; while true, the close button is hidden.
     */
    private boolean bannerHidden = false;
    private SourceType sourceType = SourceType.Melnodex;

    /**
     * True from closeAds until the delayed restore or setSourceType clears it; while set,
     * refreshAd hides everything and animateBanner only records its request.
     */
    private boolean adInProgress;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this controller, so
     * the restore runnable runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Cleared when small mode 2 hides the native slot, so later native onAdShow callbacks do not
     * show it again; every end pass of animateBanner first sets it back to true.
     */
    private boolean adVisible = true;
    /**
     * Records whether onPagePause ran since the last resume; onPageResume passes it to refreshAd
     * so that the built controllers are restarted.
     */
    private boolean paused;

    /**
     * Views come first, then controllers: BannerAd and RightNativeAd capture the containers, logos
     * and pixel sizes that initViews sets, so swapping the two calls would build them with null
     * containers and zero sizes.
     */
    public AdController(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        initViews(viewGroup);
        initAdControllers();
    }


    /**
     * Stops and hides all ads when they are disabled for a refresh or the user has closed them,
     * and clears loadingFlag so the next enabled call starts the controllers again; otherwise it
     * shows them, and refreshAds asks for a restart of controllers that are already built.
     */
    private void refreshAd(boolean refreshAds) {
        if (!isAdEnabledFor(true) || adInProgress) {
            loadingFlag = false;
            hideAllAds();
            return;
        }
        showAdViews(refreshAds);
    }

    /**
     * Callback for the right native slot. It only acts while adVisible is true; it then shows the
     * native container and stores the callback flag in bannerHidden, a flag it shares with the
     * banner callback.
     */
    private class AdVisibilityListener extends AdCallback {

        @Override
        public void onAdShow(boolean visible) {
            if (adVisible) {
                nativeContainer.setVisibility(View.VISIBLE);
                bannerHidden = visible;
                updateCloseButton();
            }
        }

    }

    /**
     * Hides the button when bannerHidden is true; otherwise shows it only if the banner config
     * allows closing, and leaves it unchanged when it does not.
     */
    private void updateCloseButton() {
        if (closeButton == null) {
            return;
        }
        if (bannerHidden) {
            closeButton.setVisibility(View.GONE);
        } else if (AdConfig.BANNER_AD_CONF.isBannerClosealbe()) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * BannerAd.setAdVisible ignores this call when the controller has already been started since
     * its last stop.
     */
    private void showBannerAd() {
        if (bannerAd == null) {
            return;
        }
        bannerAd.setAdVisible(true);
    }

    /**
     * Banner callback. A close from the ad goes through closeAds, just like the close button, and
     * onAdShow updates the close button and reveals the banner container.
     */
    public class BannerAdListener extends AdCallback {

        @Override
        public void onClose() {
            closeAds();
        }

        @Override
        public void onAdShow(boolean visible) {
            bannerHidden = visible;
            updateCloseButton();
            bannerContainer.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Builds one banner controller from a configured position. showType 1 with TOUTIAO, GDT or
     * BAIDU, and showType 2 with BAIDU, TOUTIAO or non-express GDT, go through addBannerAds;
     * showType 2 with express GDT gets a GdtExpressCtrl; any other combination leaves bannerCtrl
     * null.
     */
    private class BannerAd {
        /**
         * Set when start is called and cleared by destroy, so start runs once per start/stop cycle
         * however often setAdVisible is called.
         */
        boolean clicked;
        String appId;
        String posId;
        int showType;
        AdHandler bannerCtrl;
        AdSrcType srcType;
        /**
         * Marks that addBannerAds ran, which changes how isValid judges this object.
         */
        boolean started;

        public BannerAd(AdBannerBean.PosId bannerId, List<PosIdBean> extraAds) {
            if (bannerId == null) {
                return;
            }
            appId = AdConfig.BANNER_AD_CONF.getAppid();
            posId = bannerId.getPosid();
            showType = bannerId.getType();
            boolean express = AdConfig.BANNER_AD_CONF.isExpress();
            srcType = AdConfig.BANNER_AD_CONF.getSrcType();
            // Example: type 1 with BAIDU is multi native, while type 2 with express GDT sets
            // neither flag and takes the branch below.
            boolean multiNative = showType == 1
                    && (srcType == AdSrcType.TOUTIAO || srcType == AdSrcType.GDT || srcType == AdSrcType.BAIDU);
            boolean listAds = showType == 2
                    && (srcType == AdSrcType.BAIDU || srcType == AdSrcType.TOUTIAO || (srcType == AdSrcType.GDT && !express));
            if (multiNative || listAds) {
                addBannerAds(extraAds);
            } else if (srcType == AdSrcType.GDT && showType == 2 && express) {
                bannerCtrl = (new GdtExpressCtrl.Builder())
                        .setAppId(appId)
                        .setPosId(posId)
                        .setUmid("gdt_express_left")
                        .setInterval(AdConfig.BANNER_AD_CONF.getInterval())
                        .setCallback(new BannerAdListener())
                        .setWidth(bannerWidthPx)
                        .setHeight(bannerHeightPx)
                        .setContainer(leftNativeContainer)
                        .setParent(bannerContainer)
                        .build(AdController.this.getContext());
            }
        }

        /**
         * Builds a MultiNativeCtrl over a list of positions. For showType 1, the source-specific
         * banner controller becomes its listener and the list holds only the extra positions; for
         * showType 2, the list starts with this position and the extras follow. The renderer is
         * chosen by the banner config's own show type, not by bannerId's. If that value is neither
         * 1 nor 2, no controller is built and isValid then returns false.
         */
        private void addBannerAds(List<PosIdBean> extraAds) {
            started = true;
            List<PosIdBean> adList = new ArrayList<PosIdBean>();
            AdHandler listener = null;
            AdRenderer render = null;
            if (showType == 1) {
                if (srcType == AdSrcType.TOUTIAO) {
                    listener = new ToutiaoBannerCtrl(activity, posId,
                            AdConfig.BANNER_AD_CONF.getInterval(), leftNativeContainer, new BannerAdListener());
                } else if (srcType == AdSrcType.GDT) {
                    listener = new GdtBannerCtrl(activity, posId, new BannerAdListener(),
                            leftNativeContainer, AdConfig.BANNER_AD_CONF.getInterval(),
                            bannerWidthPx, bannerHeightPx);
                } else if (srcType == AdSrcType.BAIDU) {
                    listener = new BaiduBannerCtrl(activity, posId,
                            new BannerAdListener(), leftNativeContainer, bannerWidthPx, bannerHeightPx);
                }
            } else {
                adList.add(new PosIdBean(appId, posId, srcType.code()));
            }
            if (!ListUtils.isEmpty(extraAds)) {
                adList.addAll(extraAds);
            }

            if (AdConfig.BANNER_AD_CONF.getShowtype() == 1) {
                render = new SingleAdRenderer(new AdViewHolder(leftNativeContainer, logoLeft, 0), adList);
            } else if (AdConfig.BANNER_AD_CONF.getShowtype() == 2) {
                render = new ListAdRenderer(new AdViewHolder(leftNativeContainer, logoLeft, 0), adList);
            }
            if (render != null) {
                bannerCtrl = new MultiNativeCtrl.Builder()
                        .setPosIds(adList)
                        .setUmid(MultiNativeCtrl.MultiUmid.LEFT)
                        .setPosition(AdConfig.BANNER_AD_CONF.getInterval())
                        .setCallback(new BannerAdListener())
                        .setViewFactory(render)
                        .setListener(listener)
                        .build(activity);
            }
        }

        /**
         * After addBannerAds, valid means that a controller was built. Otherwise the object needs
         * a non-empty appId and posId and one of the three supported sources; an express GDT
         * banner is judged this way even though its controller already exists.
         */
        public boolean isValid() {
            return started ? bannerCtrl != null :
                    (!(TextUtils.isEmpty(posId)
                            || TextUtils.isEmpty(appId)
                            || (srcType != AdSrcType.BAIDU && srcType != AdSrcType.GDT && srcType != AdSrcType.TOUTIAO)));
        }


        /**
         * Clears clicked so the next setAdVisible starts the controller again; the object itself
         * is kept for reuse.
         */
        public void destroy() {
            if (bannerCtrl != null) {
                clicked = false;
                bannerCtrl.stop();
            }
        }

        public void setAdVisible(boolean visible) {
            if (bannerCtrl != null && !clicked) {
                clicked = true;
                bannerCtrl.start(visible);
            }
        }
    }

    /**
     * The banner is built only from position 0 and is kept only when isValid passes, so bannerAd
     * stays null otherwise. The native slot is built here only if native ads are enabled now;
     * showAdViews builds it later if they become enabled.
     */
    private void initAdControllers() {
        AdBannerBean.PosId bannerId = AdConfig.BANNER_AD_CONF.getPosId(0);
        if (bannerId != null) {
            BannerAd bannerAd = new BannerAd(bannerId, AdConfig.BANNER_AD_CONF.getExt());
            if (bannerAd.isValid()) {
                this.bannerAd = bannerAd;
            }
        }
        if (isNativeAdEnabled()) {
            rightNativeAd = new RightNativeAd();
        }
    }

    private Activity getContext() {
        return activity;
    }

    /**
     * Right-slot counterpart of BannerAd, built from the native config. Non-express GDT, BAIDU and
     * TOUTIAO use a MultiNativeCtrl fed by this position and then the extras. Express GDT uses a
     * GdtExpressCtrl sized by nativeWidthPx and nativeHeightPx. An unsupported source leaves
     * nativeCtrl null, so start and stop then do nothing.
     */
    private class RightNativeAd {
        /**
         * These field initializers read the native config when the object is constructed, before
         * the constructor body runs.
         */
        String appId = AdConfig.NATIVE_AD_CONF.getAppid();
        String posId = AdConfig.NATIVE_AD_CONF.getPosid();
        private AdHandler nativeCtrl;
        private AdSrcType srcType = AdConfig.NATIVE_AD_CONF.getSrcType();
        private int showType;

        public RightNativeAd() {
            boolean express = AdConfig.NATIVE_AD_CONF.isExpress();

            showType = AdConfig.NATIVE_AD_CONF.getShowtype();
            if (!isSrcSupported()) {
                return;
            }
            if (srcType == AdSrcType.BAIDU || srcType == AdSrcType.TOUTIAO
                    || (srcType == AdSrcType.GDT && !express)) {
                addNativeAds(AdConfig.NATIVE_AD_CONF.getExt());
            } else if (srcType == AdSrcType.GDT && express) {
                int width = nativeWidthPx;
                int height = nativeHeightPx;
                nativeCtrl = new GdtExpressCtrl.Builder()
                        .setAppId(appId)
                        .setPosId(posId)
                        .setUmid("gdt_express_right")
                        .setInterval(AdConfig.NATIVE_AD_CONF.getInterval())
                        .setCallback(new AdVisibilityListener())
                        .setWidth(width)
                        .setHeight(height)
                        .setContainer(rightNativeContainer)
                        .setParent(nativeContainer)
                        .build(AdController.this.getContext());
            }
        }

        private void addNativeAds(List<PosIdBean> extraAds) {
            List<PosIdBean> adList = new ArrayList<PosIdBean>();
            adList.add(new PosIdBean(appId, posId, srcType.code()));
            if (!ListUtils.isEmpty(extraAds)) {
                adList.addAll(extraAds);
            }

            // The renderer depends on the native show type; values other than 1 and 2 leave
            // nativeCtrl null.
            AdRenderer render = null;
            if (showType == 1) {
                render = new SingleAdRenderer(new AdViewHolder(rightNativeContainer, logoRight,
                        0), adList);
            } else if (showType == 2) {
                render = new ListAdRenderer(new AdViewHolder(rightNativeContainer, logoRight,
                        0), adList);
            }
            if (render != null) {
                nativeCtrl = new MultiNativeCtrl.Builder()
                        .setPosIds(adList)
                        .setUmid(MultiNativeCtrl.MultiUmid.RIGHT)
                        .setPosition(AdConfig.NATIVE_AD_CONF.getInterval())
                        .setCallback(new AdVisibilityListener())
                        .setViewFactory(render)
                        .build(activity);
            }
        }

        public boolean isSrcSupported() {
            return srcType == AdSrcType.BAIDU || srcType == AdSrcType.GDT || srcType == AdSrcType.TOUTIAO;
        }

        public void destroy() {
            if (nativeCtrl != null) {
                nativeCtrl.stop();
            }
        }

        public void setContainerVisibility(int visibility) {
            nativeContainer.setVisibility(visibility);
        }

        public void setAdVisible(boolean visible) {
            if (nativeCtrl != null) {
                nativeCtrl.start(visible);
            }
        }
    }

    private void hideAllAds() {
        hideAdViews(true);
    }

    /**
     * Stops both controllers and hides any video view; the container itself is hidden only when
     * asked. loadingFlag is left unchanged, so after a pause the restart comes from the firstTime
     * path in showAdViews.
     */
    private void hideAdViews(boolean hideContainer) {
        if (hideContainer) {
            adContainer.setVisibility(View.GONE);
        }
        VideoViewHelper.hide();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (rightNativeAd != null) {
            rightNativeAd.destroy();
        }
    }

    /**
     * True when the banner is enabled, the small banner mode is 2 and the ads are not in their
     * closed period.
     */
    public boolean isSmallBannerShown() {
        return isBannerEnabled() && AdConfig.BANNER_AD_CONF.getBannerSmall() == 2 && !adInProgress;
    }

    /**
     * Passing null drops every pending handler message, which cancels a scheduled restore;
     * onPageResume posts a new one with the full delay.
     */
    public void onPagePause() {
        AppLog.d(logTag, "onPagePause");
        hideAdViews(shouldHideOnPause());
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A resume that follows a pause restarts the built controllers, while one without a pause does
     * not. If the ads are still closed, a new restore is scheduled.
     */
    public void onPageResume() {
        AppLog.d(logTag, "onPageResume");
        refreshAd(paused);
        paused = false;
        if (adInProgress) {
            scheduleRestore();
        }
    }

    // Shows the ads again three minutes after they were closed.
    private void scheduleRestore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is gone or finishing when the delay ends, nothing is restored.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Cleared first so that the replayed animateBanner call and refreshAd are not
                // blocked.
                adInProgress = false;
                if (pendingBanner != null) {
                    animateBanner(false, pendingBanner.visible,
                            pendingBanner.alpha, pendingBanner.view);
                    pendingBanner = null;
                }
                refreshAd(false);
            }
        }, 180 * 1000);
    }

    /**
     * Moves the ad strip for a collapse animation. The start pass hides the container during the
     * animation. The end pass shows it and, when keepRight is set, applies the small banner mode;
     * otherwise it resets translation and scale. delta is the scale factor for mode 2. Calls made
     * before the sizes are known or while ads are disabled are dropped, and calls made while
     * closed are saved in pendingBanner, replacing any earlier one.
     */
    public void animateBanner(boolean startOfAnimation, boolean keepRight, float delta, View view) {
        if (!sizesReady) {
            return;
        }
        if (!isAdEnabled()) {
            return;
        }
        if (adInProgress) {
            pendingBanner = new PendingBanner(keepRight, delta, view);
            return;
        }
        if (startOfAnimation) {
            adContainer.setVisibility(View.INVISIBLE);
            if (rightNativeAd != null) {
                rightNativeAd.setContainerVisibility(View.VISIBLE);
            }
            VideoViewHelper.hide();
        } else {
            adContainer.setVisibility(View.VISIBLE);
            adVisible = true;
            updateCloseButton();
            if (keepRight) {
                // Mode 0 keeps the strip invisible, mode 2 shrinks it over view and hides the
                // native slot, and mode 1 slides it sideways; any other value only makes it
                // visible.
                int smallType = AdConfig.BANNER_AD_CONF.getBannerSmall();
                if (smallType == 0) {
                    adContainer.setVisibility(View.INVISIBLE);
                } else if (smallType == 2) {
                    if (rightNativeAd != null) {
                        rightNativeAd.setContainerVisibility(View.GONE);
                        adVisible = false;
                    }
                    if (!isBannerEnabled()) {
                        closeButton.setVisibility(View.GONE);
                    }
                    adVisible = false;
                    if (view == null) {
                        return;
                    }
                    int[] viewLocation = new int[2];
                    view.getLocationInWindow(viewLocation);
                    int viewWidth = view.getWidth();

                    int defaultAdWidthPx = DensityUtil.getScreenWidth();
                    int appWidth = AppConstants.WIDTH;

                    // halfSize is where a banner centred on the screen starts, so translateX works
                    // out to the view's centre minus the screen's centre. Example: with a 1080
                    // screen, a 960 banner and a view at x 100 with width 400, halfSize is 60 and
                    // translateX is -(60 + 280 - 100) = -240, which moves the banner centre from
                    // 540 to 300, the view's centre.
                    int halfSize = (defaultAdWidthPx - bannerWidthPx) / 2;

                    float translateX = -(halfSize - (viewWidth - bannerWidthPx) / 2 - viewLocation[0]);
                    float translateY = viewLocation[1];

                    // The pivot is at half the screen width and at y 0, so scaling keeps the top
                    // edge at translateY, the view's top in the window.
                    adContainer.setPivotX(defaultAdWidthPx / 2);
                    adContainer.setPivotY(0);
                    adContainer.setTranslationX(translateX);
                    adContainer.setTranslationY(translateY);
                    if (bannerWidthPx != 0) {
                        delta = Math.max(200 / bannerWidthPx, delta);
                    }
                    adContainer.setScaleX(delta);
                    adContainer.setScaleY(delta);

                } else if (smallType == 1) {
                    int screenWidth = DensityUtil.getScreenWidth();
                    int adWidth = bannerWidthPx + bannerNativeWidthPx;
                    float titleWidth = DensityUtil.dipToPx(70.0F);
                    // Shifts a strip that starts at (screenWidth - adWidth) / 2, where a centred
                    // strip of banner plus native width begins, so that it starts 70 dp from the
                    // left instead. Example: a 1080 screen, an adWidth of 800 and 70 dp equal to
                    // 210 px give x = 210 - 140 = 70.
                    float x = titleWidth - (screenWidth - adWidth) / 2;
                    adContainer.setTranslationX(x);

                }
            } else {
                // Without keepRight, any translation and scale left by an earlier end pass are
                // cleared.
                adContainer.setTranslationX(0);
                adContainer.setTranslationY(0);
                adContainer.setScaleX(1);
                adContainer.setScaleY(1);
            }
        }
    }


    /**
     * Reached from the close button and from a banner's onClose. It starts the closed period,
     * stops and hides everything, and posts the delayed restore.
     */
    private void closeAds() {
        adInProgress = true;
        loadingFlag = false;
        hideAllAds();
        scheduleRestore();
    }

    /**
     * firstTime is true when refreshAd asks for a restart; both controllers are then started with
     * false first. That sets BannerAd.clicked, so the showBannerAd call below does not start the
     * banner a second time in the same pass.
     */
    private void showAdViews(boolean firstTime) {
        adContainer.setVisibility(View.VISIBLE);
        if (firstTime) {
            if (bannerAd != null) {
                bannerAd.setAdVisible(false);
            }
            if (rightNativeAd != null) {
                rightNativeAd.setAdVisible(false);
            }
        }
        // The controllers are started only once until closeAds, or refreshAd when it stops them,
        // resets this flag. Later calls only make the container visible.
        if (loadingFlag) return;
        loadingFlag = true;
        if (isBannerEnabled()) {
            showBannerAd();
        } else if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        if (rightNativeAd != null) {
            rightNativeAd.setAdVisible(true);
        } else if (isNativeAdEnabled()) {
            rightNativeAd = new RightNativeAd();
            rightNativeAd.setAdVisible(true);
        }
    }

    /**
     * Looks up the views in the layout just inflated into viewGroup. Sizes are computed last
     * because calcSizes needs both containers.
     */
    private void initViews(ViewGroup viewGroup) {
        inflateAdLayout(viewGroup);

        adContainer = viewGroup.findViewById(R.id.v_ad_container);
        logoRight = adContainer.findViewById(R.id.iv_logo_right);
        logoLeft = adContainer.findViewById(R.id.iv_logo_left);
        rightNativeContainer = viewGroup.findViewById(R.id.v_right);
        leftNativeContainer = viewGroup.findViewById(R.id.v_left);

        bannerContainer = adContainer.findViewById(R.id.banner_container);
        nativeContainer = adContainer.findViewById(R.id.native_container);
        closeButton = adContainer.findViewById(R.id.iv_close_banner);
        errorHintTitle = adContainer.findViewById(R.id.tv_error_hint_title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAds();
            }
        });
        calcSizes();
    }

    /**
     * Converts the configured dp sizes into pixels and writes them into the containers'
     * ConstraintLayout params, so both containers must have such params. Non-positive configured
     * values pass through unconverted; -2, for example, reaches the params as WRAP_CONTENT. With
     * no native width configured, the slot becomes twice the banner height: 50 dp at density 3
     * gives 150 px high and 300 px wide.
     */
    protected void calcSizes() {
        int w = AdConfig.BANNER_AD_CONF.getBannerWidth();
        if (w > 0) {
            w = DensityUtil.dipToPx(w);
        }
        bannerHeightPx = AdConfig.BANNER_AD_CONF.getBannerHeight();
        if (bannerHeightPx > 0) {
            bannerHeightPx = DensityUtil.dipToPx(bannerHeightPx);
        }
        if (bannerHeightPx > 0) {
            nativeHeightPx = bannerHeightPx;
        } else {
            nativeHeightPx = AdConfig.NATIVE_AD_CONF.getHeight();
        }
        if (AdConfig.NATIVE_AD_CONF.getWidth() > 0) {
            nativeWidthPx = DensityUtil.dipToPx(AdConfig.NATIVE_AD_CONF.getWidth());
        } else {
            nativeWidthPx = bannerHeightPx * 2;
            // A negative banner height doubles to a negative width, which is replaced by
            // WRAP_CONTENT.
            nativeWidthPx = (nativeWidthPx < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : nativeWidthPx);
        }

        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
        lp.width = w;
        lp.height = bannerHeightPx;

        lp = (ConstraintLayout.LayoutParams) nativeContainer.getLayoutParams();
        lp.width = nativeWidthPx;
        lp.height = nativeHeightPx;

        // Only a configured width makes the sizes final here; otherwise cacheSizes reads the
        // widths later.
        if (w > 0) {
            bannerWidthPx = w;
            if (isNativeAdEnabled()) {
                bannerNativeWidthPx = nativeWidthPx;
            }
            sizesReady = true;
        }

        // Posted to the container's queue so the widths are read later on the UI thread rather
        // than now, while the freshly inflated container has not been measured.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                cacheSizes();
            }
        });
    }

    /**
     * A new source ends the closed period at once and refreshes, but the restore already posted on
     * the handler is not cancelled.
     */
    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
        adInProgress = false;
        refreshAd(false);
    }

    protected boolean isAdEnabled() {
        return isAdEnabledFor(false);
    }

    /**
     * A VIP current item disables ads outright, even with TEST_AD set. Otherwise TEST_AD enables
     * them; without it, ads need the global switch, a non-VIP user, and either the banner enabled
     * for this source, play mode and refresh flag, or the native slot enabled. The native check
     * uses SourceType.Melnodex, not the current source.
     */
    protected boolean isAdEnabledFor(final boolean refresh) {
        final CommonBean bean = PlayerManager2.getInstance().getCurrentBean();
        if (bean != null && bean.isVip) {
            return false;
        }
        final int playerMode = PlayerManager2.getInstance().getPlayMode();
        return AppConstants.TEST_AD || (AdConfig.AD_ENABLE
                && !UserManager.getInstance().isVipUser()
                && (AdConfig.BANNER_AD_CONF.isBannerEnable(sourceType, playerMode, refresh)
                || AdConfig.NATIVE_AD_CONF.isNativeAdEnable(SourceType.Melnodex)));
    }

    /**
     * Same VIP item check, then the banner rule with refresh false; TEST_AD bypasses the banner
     * config but not the VIP item check.
     */
    protected boolean isBannerEnabled() {
        final CommonBean bean = PlayerManager2.getInstance().getCurrentBean();
        if (bean != null && bean.isVip) {
            return false;
        }
        final int playerMode = PlayerManager2.getInstance().getPlayMode();
        return AdConfig.BANNER_AD_CONF.isBannerEnable(sourceType, playerMode, false) || AppConstants.TEST_AD;
    }

    /**
     * Skipped when a configured width has already set the sizes, so measured widths never
     * overwrite configured ones.
     */
    protected void cacheSizes() {
        if (sizesReady) {
            return;
        }
        bannerWidthPx = bannerContainer.getWidth();
        if (isNativeAdEnabled()) {
            bannerNativeWidthPx = nativeContainer.getWidth();
        }
        sizesReady = true;
    }

    /**
     * The two-argument inflate attaches the layout to viewGroup, which is why initViews can then
     * find the views there.
     */
    protected void inflateAdLayout(ViewGroup viewGroup) {
        LayoutInflater.from(activity).inflate(R.layout.v_video_ad, viewGroup);
    }

    protected boolean isNativeAdEnabled() {
        return AdConfig.NATIVE_AD_CONF.isNativeAdEnable(SourceType.Melnodex) || AppConstants.TEST_AD;
    }

    /**
     * Subclasses can return false to keep the container on screen during a pause; the controllers
     * are stopped either way.
     */
    protected boolean shouldHideOnPause() {
        return true;
    }

    /**
     * Holds the arguments of the latest animateBanner call made while the ads were closed; alpha
     * carries the delta argument.
     */
    class PendingBanner {
        boolean visible;
        float alpha;
        View view;

        public PendingBanner(boolean visible, float delta, View view) {
            this.visible = visible;
            this.alpha = delta;
            this.view = view;
        }
    }
}
