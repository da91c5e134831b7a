/*
 * Page that shows a page bean's children in a grid through AlbumGridAdapter, built on
 * DuoHomeListViewFrg. The factory methods set commonBean, useItemNameAsTitle and showHeader
 * straight after construction, so they are in place before any lifecycle call. The favourite
 * button delegates to ContentActionHelper with the page's own bean. Item clicks copy the page
 * bean's root id and path onto the clicked item.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.AlbumGridAdapter;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;

/**
 * 套系首页
 */
public class SetHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    private final String pageName = "PictureHomeFrg";

    public SetHomeFrg() {
        super();
    }

    public static SetHomeFrg newInstance(CommonBean bean) {
        // Defaults: the item name is not used as the title and the header is shown.
        return newInstanceWithOptions(bean, false, true);
    }

    public static SetHomeFrg newInstanceWithOptions(CommonBean commonBean, boolean useItemAsTitle, boolean showHeader) {
        SetHomeFrg frg = new SetHomeFrg();
        frg.commonBean = commonBean;
        frg.useItemNameAsTitle = useItemAsTitle;
        frg.showHeader = showHeader;
        return frg;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        return new AlbumGridAdapter(getHostActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fav_btn:
                // Passes the page's own request type, so commonBean must be set, as the factory
                // methods do.
                ContentActionHelper.onFavoriteClicked(adapter, v, commonBean, listView, getHostActivity(), commonBean.mRequestType);
                break;

            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored; otherwise the item inherits the page's mRootId and mFrPath,
        // which requires commonBean to be non-null.
        CommonBean bean = adapter.getItem(position);
        if (bean == null) {
            return;
        }

        if (null != bean) {
            bean.mRootId = commonBean.mRootId;
            bean.mFrPath = commonBean.mFrPath;
        }
    }
}
