/*
 * Declares the store for cached CommonBean media, keyed by bean and quality string: listing and
 * counting entries, resolving a cached file to a Uri, checking playability, and recording, testing
 * and deleting downloaded copies. Setup and teardown come from ComponentLifecycle.
 */
package com.melnodex.child.story.mvcache.cache;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.h.ComponentLifecycle;

import java.util.List;

public interface CacheStore extends ComponentLifecycle {
    List<CommonBean> getItems();

    CommonBean getBean(CommonBean defaultBean, String forceQuality);

    Uri getCacheUri(CommonBean bean, String quality);

    int size();

    boolean containsBean(CommonBean cur, String url, String quality);

    void delete(CommonBean bean, String quality);

    boolean isPlayable(CommonBean bean, String requestedQuality);

    CommonBean peekBean(CommonBean val, String forceQuality);

    boolean isDownloaded(CommonBean bean, String quality);

    void addDownload(CommonBean bean, String quality, String path);

    void deleteDownload(CommonBean bean, String quality);
}
