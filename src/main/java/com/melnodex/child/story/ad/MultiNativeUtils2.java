/*
 * Chooses native ads from several configured ad networks for one screen, with one shared instance
 * for each ordered list of position ids. loadAds first hands out an ad already in readyAds.
 * Otherwise it requests every available slot of the highest priority at once. Each slot callback
 * goes through onSlotDone, which delivers the first success; once every request has failed, it
 * falls back to the priority-1 slot through loadNext, whose ads go to pendingAds. Slots that fail
 * too often are skipped until a delayed handler message resets their fail count, and every
 * delivered ad passes through reportShown before the listener gets it.
 */
package com.melnodex.child.story.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story.ad.data.AdData;
import com.melnodex.child.story.ad.data.AdListener;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.data.GdtAdData;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.stat.event.AdStatLogger;
import com.melnodex.child.story.stat.event.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiNativeUtils2 {
    /**
     * The slot configured with priority 1, kept out of slotMap and used only as the fallback in
     * loadNext; if several beans have priority 1, the last one built replaces the others.
     */
    private AdSlot topSlot;
    /**
     * Keyed by posid, so a second bean with the same posid replaces the first slot.
     */
    private HashMap<String, AdSlot> slotMap = new HashMap<>();
    /**
     * Ads won by the parallel round; successes that arrive after one has been shown stay here and
     * are served first by the next loadAds.
     */
    private List<AdData> readyAds = new ArrayList<>();
    /**
     * Ads fetched from topSlot by loadNext, consumed head first by showFromPending.
     */
    private List<AdData> pendingAds = new ArrayList<>();
    private AdListener listener;
    public static final String TAG = MultiNativeUtils2.class.getSimpleName();
    /**
     * Receives the delayed message queued after repeated failures, with the posId as obj, and
     * zeroes that slot's failCount so isAvailable lets it be picked again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object posId = msg.obj;
            AdSlot slot = slotMap.get(posId);
            if (slot != null) {
                slot.failCount = 0;
            }
        }
    };
    /**
     * Reused by every pickHighestPriority call; onSlotDone reads it as the set of slots in the
     * current round.
     */
    private List<AdSlot> slotList = new ArrayList<>();
    /**
     * Static cache keyed by buildKey, so callers passing the same posids in the same order share
     * one instance and its queues.
     */
    private static HashMap<String, MultiNativeUtils2> sInstances = new HashMap<>();

    /**
     * Per-round slot state: LOAD when picked, SUCC or FAIL from the callback, SHOW once its
     * success has been delivered.
     */
    enum STATUS {
        LOAD(0), SUCC(1), SHOW(2), FAIL(-1);

        STATUS(int v) {
            value = v;
        }

        int value;
    }

    /**
     * One ad source plus its config and failure counters. The constructor defaults (fail limit 5,
     * no reset, 3 retries) hold only until configure overwrites them.
     */
    public class AdSlot {
        public AdSlot(NativeAdBase adSource) {
            this.adSource = adSource;
            failLimit = 5; // 默认5次
            failResetMinutes = Integer.MAX_VALUE;
            retryCount = 0;
            maxRetry = 3;
        }

        public void incrementRetry() {
            retryCount++;
        }

        /**
         * With failLimit 5, a non-priority-1 slot drops out of picking after its fifth failure and
         * returns when the handler resets failCount.
         */
        public boolean isAvailable() {
            return priority == 1 || failCount < failLimit; //优先级为1的广告位不需要检查失败次数
        }

        public String getPosId() {
            return posId;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setPosId(String posId) {
            this.posId = posId;
        }

        public void configure(PosIdBean bean) {
            failLimit = bean.getFail();
            posId = bean.getPosid();
            srcType = bean.getSrcType();

            // A zero or negative failreset keeps Integer.MAX_VALUE, so the reset message is
            // effectively never delivered.
            if (bean.getFailreset() > 0) {
                failResetMinutes = bean.getFailreset();
            }

            maxRetry = bean.getMaxRetry();
            priority = bean.getPriority();
        }

        NativeAdBase adSource;
        STATUS status;
        int failCount;
        int failLimit;
        int failResetMinutes;
        String posId;
        AdSrcType srcType;
        int priority;
        int retryCount;
        int maxRetry;
    }

    /**
     * The Context of the first call is the one used; later calls with the same key get the
     * existing instance whatever their other bean fields are.
     */
    public static MultiNativeUtils2 getInstance(Context context, List<PosIdBean> posIdBeans) {
        String key = buildKey(posIdBeans);
        if (sInstances.get(buildKey(posIdBeans)) == null) {
            MultiNativeUtils2 instance = new MultiNativeUtils2(context, posIdBeans);
            sInstances.put(key, instance);
        }
        return sInstances.get(key);
    }

    /**
     * Posids are joined with no separator, e.g. "111" and "222" give "111222"; lists ["1","11"]
     * and ["11","1"] both give "111".
     */
    private static String buildKey(List<PosIdBean> posIdBeans) {
        StringBuilder key = new StringBuilder();
        for (PosIdBean posIdBean : posIdBeans) {
            key.append(posIdBean.getPosid());
        }
        return key.toString();
    }

    /**
     * Beans whose source type is not BAIDU, TOUTIAO or GDT produce no slot and are ignored.
     */
    public MultiNativeUtils2(Context context, List<PosIdBean> posIdBeans) {
        for (int i = 0; i < posIdBeans.size(); i++) {
            PosIdBean bean = posIdBeans.get(i);
            AdSlot slot = null;
            switch (bean.getSrcType()) {
                case BAIDU: {
                    slot = new AdSlot(BaiduNativeFactory.create(bean.getAppid(), bean.getPosid(), 0));
                }
                break;
                case TOUTIAO: {
                    slot = new AdSlot(ToutiaoNativeFactory.create(bean.getAppid(), bean.getPosid()));
                }
                break;
                case GDT: {
                    slot = new AdSlot(GdtNativeFactory.create(context, bean.getAppid(), bean.getPosid()));
                }
                break;
            }
            if (slot != null) {
                slot.configure(bean);

                if (slot.priority == 1) {
                    topSlot = slot;
                } else {
                    slotMap.put(bean.getPosid(), slot);
                }
            }
        }
    }

    /**
     * Returns all available slots that share the highest priority and marks them LOAD. With
     * available priorities 2, 3, 3, both 3s are returned. Because the running maximum starts at
     * -1, slots below -1 are never picked. The list is empty when nothing is available.
     */
    private List<AdSlot> pickHighestPriority() {
        slotList.clear();
        int priority = -1;
        Iterator<AdSlot> iterator = slotMap.values().iterator();
        while (iterator.hasNext()) {
            AdSlot slot = iterator.next();
            if (!slot.isAvailable()) {
                continue;
            }

            int p = slot.priority;
            if (priority < p) {
                slotList.clear();
                slotList.add(slot);
                priority = p;
            } else if (priority == p) {
                slotList.add(slot);
            }
        }

        Iterator<AdSlot> it = slotList.iterator();
        while (it.hasNext()) {
            it.next().status = STATUS.LOAD;
        }

        return slotList;
    }

    /**
     * Serves a queued fallback ad if there is one; otherwise it loads topSlot, and both outcomes
     * end in showFromPending, which reports failure when the queue is still empty.
     */
    private void loadNext() {
        if (!ListUtils.isEmpty(pendingAds)) {
            showFromPending();
            return;
        }

        if (topSlot == null) {
            if (listener != null) {
                listener.onAdFailed(0);
            }
            return;
        }

        final AdSlot slot = topSlot;
        slot.adSource.loadAd(new AdListener() {
            @Override
            public void onAdLoaded(AdData ad) {
                ad.setPosId(slot.posId);
                ad.setRetryTime(slot.retryCount);
                ad.setPriority(slot.priority);
                pendingAds.add(ad);
                slot.status = STATUS.SUCC;
                showFromPending();
            }

            @Override
            public void onAdFailed(int errorCode) {
                slot.status = STATUS.FAIL;
                showFromPending();
            }
        });
    }


    /**
     * With no listener the ad stays queued; otherwise the head is logged, delivered, then removed.
     */
    private void showFromPending() {
        if (listener == null) {
            return;
        }
        if (ListUtils.isEmpty(pendingAds)) {
            listener.onAdFailed(0);
        } else {
            reportShown(pendingAds.get(0));
            listener.onAdLoaded(pendingAds.get(0));
            pendingAds.remove(0);
        }
    }

    private void showFromReady() {
        if (listener == null) {
            return;
        }
        if (ListUtils.isEmpty(readyAds)) {
            listener.onAdFailed(0);
        } else {
            reportShown(readyAds.get(0));
            listener.onAdLoaded(readyAds.get(0));
            readyAds.remove(0);
        }
    }

    /**
     * The order of checks matters: a slot already shown ends the round, so later successes only
     * fill readyAds. A success is delivered at once. Failure falls back only after no slot in the
     * round is still LOAD.
     */
    private void onSlotDone(AdSlot slot) {
        if (ListUtils.isEmpty(slotList)) {
            return;
        }
        for (AdSlot s : slotList) { // 如果已经有显示的广告位，直接返回
            if (s.status == STATUS.SHOW) {
                return;
            }
        }

        // 如果当前广告位成功返回，将其显示
        if (slot.status == STATUS.SUCC) {
            slot.status = STATUS.SHOW;
            showFromReady();
            return;
        }

        // 如果还有正在请求的广告位，直接返回
        for (AdSlot s : slotList) {
            if (s.status == STATUS.LOAD) {
                return;
            }
        }

        loadNext();  //从后备队列中读取
    }

    /**
     * Logs only for GDT ads that report a non-empty ECPM level.
     */
    private void reportEcpm(AdData ad) {
        if (!(ad instanceof GdtAdData)) {
            return;
        }

        GdtAdData info = (GdtAdData) ad;
        String ecpm = info.getNativeAdData().getECPMLevel();
        if (TextUtils.isEmpty(ecpm)) {
            return;
        }

        AdStatLogger.logEvent("native_gdt_ecpm", info.getPosId(), ecpm);
    }


    /**
     * Every shown ad logs its type and posId; retry and ECPM stats are added only when its
     * priority is above 0.
     */
    private void reportShown(AdData ad) {
        AppLog.print("AD_DEMO","展示的广告类型是:"+ad.getAdType());
        StatLogger.logEvent("native_ext_type", ad.getAdType()+ad.getPosId());
        if (ad.getPriority() > 0) {
            AdStatLogger.recordRetryShow();

            Map<String, String> map = new HashMap<>();
            String key = ad.getAdType() + ad.getPosId();
            map.put(key, "from_" + ad.getRetryTime());
            AppLog.d("AD_DEMO", "展示的广告（友盟统计）：" + "type: " + key + " retryTime: " + ad.getRetryTime());
            StatLogger.logEventMap("native_ext_retry", map);

            reportEcpm(ad);
        }
    }


    /**
     * The new listener replaces the old one, so callbacks still pending from an earlier round
     * report to it.
     */
    public void loadAds(AdListener listener) {
        this.listener = listener;

        if (!ListUtils.isEmpty(readyAds)) {
            showFromReady();
        } else {  //准备中的广告队列为空，即没有缓存
            List<AdSlot> slots = pickHighestPriority();
            if (ListUtils.isEmpty(slots)) {
                loadNext();
            } else {
                // All picked slots are requested in parallel, and each callback updates its own
                // slot before calling onSlotDone.
                for (int i = 0; i < slots.size(); i++) {
                    final AdSlot slot = slots.get(i);
                    slot.adSource.loadAd(new AdListener() {
                        @Override
                        public void onAdLoaded(AdData ad) {
                            ad.setPosId(slot.posId);
                            ad.setRetryTime(slot.retryCount);
                            ad.setPriority(slot.priority);

                            readyAds.add(ad);
                            slot.status = STATUS.SUCC;
                            onSlotDone(slot);  //广告位加载成功后回调
                        }

                        @Override
                        public void onAdFailed(int errorCode) {
                            slot.failCount++;
                            // Only slots above priority 1 are throttled. With failLimit 5,
                            // failreset 30 and maxRetry 3, the fifth failure schedules a reset in
                            // 1,800,000 ms and sets retryCount to 1; after three such resets no
                            // more are scheduled and the slot stays unavailable.
                            if (slot.priority > 1 && slot.failCount >= slot.failLimit && slot.getRetryCount() < slot.maxRetry) {
                                StatLogger.logEvent("native_ext_fail", slot.srcType + "_" + slot.posId);
                                Message message = handler.obtainMessage();
                                message.obj = slot.posId;
                                // The 60L multiplier makes the product a long, so large minute
                                // values do not overflow the int range.
                                handler.sendMessageDelayed(message, slot.failResetMinutes * 60L * 1000);
                                slot.incrementRetry();
                            }
                            slot.status = STATUS.FAIL;
                            onSlotDone(slot);  //广告位加载失败后回调
                        }
                    });
                }
            }
        }
    }

    /**
     * With the listener cleared, showFromPending and showFromReady return early, so later
     * callbacks deliver nothing.
     */
    public void release() {
        listener = null;
        if (slotMap == null || slotMap.isEmpty()) {
            return;
        }
        for (AdSlot slot : slotMap.values()) {
            if (slot.adSource == null) {
                continue;
            }
            slot.adSource.detach();
        }
    }
}
