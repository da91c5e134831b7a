/*
 * Base for one native ad source that keeps a local cache of ads and serves them to a listener.
 * loadAd hands out a valid cached ad, prunes expired ones and calls the subclass's fillFromNetwork
 * when the cache runs short. Subclasses return results through addAds or addAdsInternal, which
 * filter with isValidAd and then call the AdCallback. successCallback delivers the deferred ad
 * when loadAd had nothing to give and, in auto-refill mode, keeps fetching toward the cache limit.
 * Subclasses tune this through isAutoRefill, getCacheLimit, shouldForceLoad and isValidAd.
 */
package com.melnodex.child.story.ad;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ad.data.AdData;
import com.melnodex.child.story.ad.data.AdListener;
import com.melnodex.child.story.ad.data.AppAdData;
import com.melnodex.child.story.ui.util.loadImage.ImageLoadManager;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.ui.controller.ad.base.AdCallback;
import framework.core.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告基类，管理缓存等
 *
 */

public abstract class NativeAdBase {
    private List<AdData> cachedAds = new ArrayList<>();
    private boolean showAppAd = true;
    protected AdListener listener;
    /**
     * Counts chained refills after one loadAd; reset to 0 by each loadAd.
     */
    private int retryCount = 0;
    /**
     * True when loadAd had no ad to give, so the next successful fill delivers one.
     */
    private boolean needFill = false;
    private int rotationIndex = 0;  //缓存的广告轮播指针

    /**
     * Only ads not already expired are copied from the given list.
     */
    public NativeAdBase(List<AdData> cachedAds) {
        showAppAd = true;
        if (this.cachedAds == null) {
            this.cachedAds = new ArrayList<>();
        }

        if (cachedAds != null) {
            for (AdData adData : cachedAds) {
                if (!adData.isExpired()) {
                    this.cachedAds.add(adData);
                }
            }
        }
    }

    /**
     * Returns true whenever an ad was taken, even with no listener, so that ad is still consumed.
     */
    private boolean deliverCachedAd() {
        AdData ad = pollNextAd();
        if (ad != null) {
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            return true;
        }
        return false;
    }

    /**
     * The index advances only when an ad is kept, and rotationIndex drops for each removal before
     * it so it still points at the same ad: [A,B,C] at index 2, with A expired, becomes [B,C] at
     * index 1.
     */
    private void removeExpired() {
        for (int i = 0; i < cachedAds.size(); ) {
            AdData ad = cachedAds.get(i);
            if (ad == null || ad.isExpired()) {
                cachedAds.remove(i);
                AppLog.d("lxpmoon", "广告过期::" + ad.getTitle());
                if (i < rotationIndex) {
                    rotationIndex--;
                }
            } else {
                i++;
            }
        }
    }

    /**
     * Starts at rotationIndex modulo the size and drops invalid entries until a valid ad is found.
     * In auto-refill mode the ad stays and the pointer wraps (size 3, index 2 moves to 0);
     * otherwise the ad is removed.
     */
    private AdData pollNextAd() {
        if (cachedAds == null) {
            cachedAds = new ArrayList<>();
            return null;
        }

        while (cachedAds.size() > 0) {
            int i = rotationIndex % cachedAds.size();
            AdData ad = cachedAds.get(i);
            if (ad == null || ad.isExpired() || !isValidAd(ad)) {
                cachedAds.remove(i);
                if (i < rotationIndex) {
                    rotationIndex--;
                }
                continue;  // 尝试获取下一个广告
            }

            if (cachedAds.size() > 1) {
            }

            if (isAutoRefill()) {
                // 循环播放
                rotationIndex = cachedAds.size() == 0 ? 0 : (rotationIndex + 1) % cachedAds.size();
            } else {
                // 一次性消费
                cachedAds.remove(i);
            }

            return ad;
        }

        return null;
    }

    private void preloadImage(AdData ad) {
        if (ad == null) {
            return;
        }

        final String url = getImageUrl(ad);
        if (!StringUtils.isEmpty(url)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoadManager.getInstance().preload(App.getContext(), url, null);
            }
        }).start();
    }

    /**
     * 子类可覆盖，广告可见性判断
     *
     * @param ad 广告数据
     * @return true: 有效、可见
     */
    protected boolean isValidAd(AdData ad) {
        if (ad instanceof AppAdData) {  // 应用广告无需定制
            return true;
        }

        AppLog.d("TAG", "filter imgUrl: " + ad.getImageUrl() + "  iconUrl: " + ad.getIconUrl() + " mIsShowAppAd: " + showAppAd + " isApp: " + ad.isApp() + " ");
        // Valid when at least one of image or icon URL is set, and app-install ads pass only while
        // showAppAd is true.
        if (!(StringUtils.isEmpty(ad.getImageUrl()) && StringUtils.isEmpty(ad.getIconUrl())) && (showAppAd || !ad.isApp())) {
            return true;
        }

        return false;
    }


    protected boolean isAutoRefill() {
        return false;
    }


    protected int getCacheLimit() {
        return 0;
    }

    protected List<AdData> getAds() {
        return cachedAds;
    }

    protected String getImageUrl(AdData ad) {
        return ad.getImageUrl();
    }

    abstract void fillFromNetwork(AdCallback callback);

    /**
     * 请求广告
     *
     * @param listener 回调接口
     */
    public void loadAd(AdListener listener) {
        this.listener = listener;
        needFill = !deliverCachedAd();
        removeExpired();

        // Fetches when auto-refill is below its limit, fewer than 2 ads are cached, nothing was
        // delivered, or a subclass forces it.
        if ((isAutoRefill() && cachedAds.size() < getCacheLimit()) || cachedAds.size() < 2 || needFill || shouldForceLoad()) {
            retryCount = 0;
            fillFromNetwork(successCallback);
        }
    }

    private AdCallback successCallback = new AdCallback() {
        @Override
        public void success() {
            if (needFill) {
                needFill = !deliverCachedAd();
            }

            // Chains at most six extra fetches per loadAd and stops while the network is
            // disconnected.
            if (isAutoRefill() && cachedAds.size() < getCacheLimit() && retryCount < 6 && NetworkStateUtil.isConnected2()) {
                retryCount++;
                fillFromNetwork(successCallback);
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    protected boolean shouldForceLoad() {
        return false;
    }


    /**
     * Reports the error to both the fetch callback and the current listener.
     */
    protected void notifyFail(AdCallback callback, int errorCode) {
        if (callback != null) {
            callback.onError(errorCode);
        }
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
    }

    protected void addAds(List<AdData> list, AdCallback callback) {
        this.addAdsInternal(list, false, callback);
    }

    /**
     * With isFirst each ad is inserted at the front, so [X,Y] ends up as [Y,X] ahead of the older
     * ads. success is called even if every ad was filtered out, while an empty or null list
     * reports -4321 to both the listener and the callback.
     */
    protected void addAdsInternal(List<AdData> list, boolean isFirst, AdCallback callback) {
        if (list != null && list.size() > 0) {

            for(AdData ad: list) {
                if (!isValidAd(ad)) {
                    continue;
                }

                if (isFirst) {
                    cachedAds.add(0, ad);
                } else {
                    cachedAds.add(ad);
                }
            }

            if (callback != null) {
                callback.success();
            }

        } else {
            if (listener != null) {
                listener.onAdFailed(-4321);  // 接口返回结果为空
            }

            if (callback != null) {
                callback.onError(-4321);
            }
        }
    }


    /**
     * Clears only the listener, so cached ads stay for the next loadAd.
     */
    public void detach() {
        listener = null;
    }
}
