/*
 * Loads one native ad through the MultiNativeUtils2 instance returned for the activity and
 * position ids, and builds its view with the AdRenderer. It then binds the view with the helper
 * for the ad's source (GDT, Toutiao or Baidu) and records that source. A failed or empty load
 * marks the controller as failed, which setAdEnabled treats as forcing the ad on. It also asks the
 * AdHandler, at most once per cycle, to load again. The Builder gathers the configuration, and
 * release destroys any GDT ad, releases the loader and ends the load cycle.
 */
package com.melnodex.child.story.ui.controller.ad.nativec;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.ad.MultiNativeUtils2;
import com.melnodex.child.story.ad.data.AdData;
import com.melnodex.child.story.ad.data.AdListener;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.data.BaiduAdData;
import com.melnodex.child.story.ad.data.GdtAdData;
import com.melnodex.child.story.ad.data.ToutiaoNativeAd;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.ui.controller.ad.base.AdCallback;
import com.melnodex.child.story.ui.controller.ad.base.AdHandler;
import com.melnodex.child.story.ui.controller.ad.base.BaseAdController;
import com.melnodex.child.story.ui.controller.ad.view.AdRenderer;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

/**
 * @Description: 该控制器负责加载/展示/销毁 native 广告
 */
public class MultiNativeCtrl extends BaseAdController {
    private static final String TAG = "MultiNativeCtrl";
    private MultiUmid umidType;
    private AdRenderer viewFactory;
    private AdHandler listener;
    private AdCallback callback;
    /**
     * Starts as NULL and changes only after a successful load, so setAdEnabled forces the ad on
     * only once a GDT ad has been bound.
     */
    private AdSrcType srcType = AdSrcType.NULL;
    private List<PosIdBean> posIds;
    private NativeUnifiedADData nativeAd;
    /**
     * Set when a reload is requested from the handler and cleared only in finishLoading, so
     * repeated failures trigger one onLoad(true) per cycle.
     */
    private boolean requesting;
    private boolean loadFailed = false;//最后一次请求是否失败

    public MultiNativeCtrl(Activity activity, Builder builder) {
        super(activity, builder.position);
        this.posIds = builder.posIds;
        this.umidType = builder.umid;
        this.viewFactory = builder.viewFactory;
        this.callback = builder.callback;
        this.listener = builder.listener;
        // The Builder must have been given a view factory, because it is used here before any load
        // happens.
        viewFactory.init();
    }

    @Override
    public void setAdEnabled(boolean enabled) {
        //如果是广点通、或者上次加载失败，则强制可用
        enabled = srcType == AdSrcType.GDT || loadFailed || enabled;
        super.setAdEnabled(enabled);
    }

    private String umIdFor(AdSrcType src) {
        // Index 0 of the enum's arrays is used for the renderer's first position and index 1
        // otherwise.
        return umidType.getUmId(src, viewFactory.isFirstPos());
    }

    /**
     * Always marks the failure and updates the view. When a listener was given it asks for a
     * reload once, and later failures only update the view until finishLoading() clears the
     * flag.
     */
    private void onLoadFailed() {
        loadFailed = true;
        viewFactory.onLoadFailed();
        if (listener != null && !requesting) {
            requesting = true;
            listener.onLoad(true);
        }
    }

    private void finishLoading() {
        if (listener != null) {
            // The flag is cleared only when a handler exists, which matches onLoadFailed, the only
            // place it is set.
            requesting = false;
            listener.onFinish();
        }
    }

    @Override
    public void release() {
        super.release();
        if (nativeAd != null) {
            // nativeAd is assigned only in the GDT branch, so Toutiao and Baidu ads have nothing
            // destroyed here.
            nativeAd.destroy();
        }
        MultiNativeUtils2 adUtil = MultiNativeUtils2.getInstance(activity, posIds);
        adUtil.release();
        // Closes any pending reload cycle so the handler receives onFinish even when no ad
        // arrived.
        finishLoading();
    }

    public static class Builder {
        private int position;
        private List<PosIdBean> posIds;
        private MultiUmid umid;

        private AdRenderer viewFactory;
        private AdHandler listener;
        private AdCallback callback;

        /**
         * Fields never set stay null or 0; a null view factory fails in the constructor.
         */
        public MultiNativeCtrl build(Activity activity) {
            return new MultiNativeCtrl(activity, this);
        }

        public Builder setViewFactory(AdRenderer viewFactory) {
            this.viewFactory = viewFactory;
            return this;
        }

        public Builder setListener(AdHandler listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPosIds(List<PosIdBean> posIds) {
            this.posIds = posIds;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setCallback(AdCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setUmid(MultiUmid umid) {
            this.umid = umid;
            return this;
        }
    }

    public static enum MultiUmid {
        LEFT(new String[]{"baidu_video_native_left", "baidu_video_native_custom_left"}, new String[]{"gdt_native2_img_left", "gdt_native2_img_text_left"}, new String[]{"tt_native_img_left", "tt_native_img_text_left"})
        ,
        RIGHT(new String[]{"baidu_video_native_right", "baidu_video_native_custom_right"}, new String[]{"gdt_native2_img_right", "gdt_native2_img_text_right"}, new String[]{"tt_native_img_right", "tt_native_img_text_right"});

        String[] bdids;
        String[] gdtids;
        String[] ttids;

        MultiUmid(String[] bdids, String[] gdtids, String[] ttids) {
            this.bdids = bdids;
            this.gdtids = gdtids;
            this.ttids = ttids;
        }

        /**
         * For example, RIGHT with GDT and firstPos false gives "gdt_native2_img_text_right"; any
         * other source, including NULL, gives an empty string.
         */
        public String getUmId(AdSrcType src, boolean firstPos) {
            if (src == AdSrcType.BAIDU) {
                return firstPos ? bdids[0] : bdids[1];
            } else if (src == AdSrcType.GDT) {
                return firstPos ? gdtids[0] : gdtids[1];
            } else if (src == AdSrcType.TOUTIAO) {
                return firstPos ? ttids[0] : ttids[1];
            }
            return "";
        }
    }

    @Override
    protected void loadAd() {
        MultiNativeUtils2 adUitls2 = MultiNativeUtils2.getInstance(activity, posIds);
        adUitls2.loadAds(new AdListener() {
            @Override
            public void onAdLoaded(AdData data) {
                // Results arriving after the activity is gone are dropped entirely: no failure is
                // recorded and no view is built.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (data == null) {
                    onLoadFailed();
                    return;
                }
                // The view is created before binding because each source helper attaches the ad to
                // this view.
                View adContentView = viewFactory.createView(data);

                // Clearing the failure first means a later setAdEnabled call is no longer forced
                // on by the previous failure.
                loadFailed = false;
                finishLoading();

                if (data instanceof GdtAdData) {
                    srcType = AdSrcType.GDT;
                    nativeAd = GdtNativeHelper.bind(activity, data, adContentView, umIdFor(AdSrcType.GDT), TAG, viewFactory);
                } else if (data instanceof ToutiaoNativeAd) {
                    srcType = AdSrcType.TOUTIAO;
                    ToutiaoNativeHelper.bind(activity, data, adContentView, umIdFor(AdSrcType.TOUTIAO), TAG);
                } else if (data instanceof BaiduAdData) {
                    srcType = AdSrcType.BAIDU;
                    BaiduNativeHelper.bind(activity, data, adContentView, umIdFor(AdSrcType.BAIDU), TAG);
                }
                // Runs for every non-null result, even one of an unmatched type, in which case
                // srcType keeps its previous value.
                viewFactory.onAdBound(data);
                if (callback != null) {
                    callback.setVisible(false);
                }
            }

            @Override
            public void onAdFailed(int errCode) {
                // The error code is not used; every failure takes the same path as an empty
                // result.
                onLoadFailed();
            }
        });
    }

}
