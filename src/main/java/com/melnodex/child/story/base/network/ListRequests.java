/*
 * Thin wrappers that forward list paging requests to ApiUrls.getListRequestLite, so their cache
 * names hold only the query, not the host. getRecommendRequest takes the id from the item's mRid
 * and returns null when the item is null.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.data.CommonBean;

public class ListRequests {
    public static RequestParams getRecommendRequest(CommonBean item, int i, int i1) {
        if (item == null)
            return null;
        return ApiUrls.getListRequestLite(item.mRid, i, i1);
    }

    public static RequestParams getListRequestWithFlag(int id, int pg, int ps, boolean flag) {
        return ApiUrls.getListRequestLite(id, pg, ps);
    }

    public static RequestParams getListRequest(int id, int pg, int ps) {
        return ApiUrls.getListRequestLite(id, pg, ps);
    }
}
