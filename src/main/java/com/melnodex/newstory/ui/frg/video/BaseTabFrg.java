/*
 * Abstract base for tab pages that keep local data, show a plain white list without whole-row
 * click handling, and take their title from the category only when useCategoryName is set. Pages
 * are requested by category rid: page 0 on refresh and page loadCount otherwise.
 */
package com.melnodex.newstory.ui.frg.video;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.util.DensityUtil;

public abstract class BaseTabFrg extends DuoHomeListViewFrg {
    /**
     * When false, getTitle returns an empty string even if commonBean is set.
     */
    protected boolean useCategoryName;

    @Override
    protected boolean hasLocalData() {
        return true;
    }

    @Override
    protected void setupPlayCtrl(View v) {
        // With no item listener and a transparent selector, the list neither highlights rows on
        // tap nor calls onItemClick.
        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setBackgroundColor(Color.WHITE);
    }

    // Position stored in the view's tag, or -1
    protected int getItemPosition(View v){
        if (v != null) {
            if (v.getTag() != null) {
                // A tag that is not an integer string makes parseInt throw NumberFormatException.
                return Integer.parseInt(v.getTag().toString());
            }
        }
        return -1;
    }

    private DuoList<CommonBean> isPlayRequest(){
        return DataManager.getInstance().getHistoryHelper().getByRootId(commonBean != null ? commonBean.mRootId:-1);
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        // These paddings are set before calling super, which builds the view: 4 dp on top, 12 dp
        // at the bottom, none at the sides.
        paddingLeft = 0;
        paddingTop = DensityUtil.dpToPx(getHostActivity(), 4.0F);
        paddingRight = 0;
        paddingBottom = DensityUtil.dpToPx(getHostActivity(), 12.0F);
        return super.createContentView2(container);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    public String getTitle() {
        return useCategoryName && commonBean != null ? commonBean.mName : "";
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        if (isRefresh) {
            return ApiUrls.getListRequestLite(commonBean.mRid, 0, pageSize);
        } else {
            return ApiUrls.getListRequestLite(commonBean.mRid, loadCount, pageSize);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.common_listview_fragment_video;
    }
}
