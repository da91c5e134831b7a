/*
 * Lists the books of one category through BookIndexAdapter. Tapping a row opens the picture story
 * for that item, passing the whole list and the position, and the favourite icon goes to
 * ContentActionHelper. The title comes from the category bean, with a fixed fallback, and no local
 * data is reported.
 */
package com.melnodex.newstory.ui.frg.book;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayManager;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;

import app.book.adapter.BookIndexAdapter;

public class BookNormalListFrg extends DuoHomeListViewFrg {

    private BookIndexAdapter adapter2;

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Created once and reused, so adapter2 and the list share one instance.
        if (adapter2 == null) {
            adapter2 = new BookIndexAdapter(getHostActivity());
        }
        return adapter2;
    }

    @Override
    public void onClick(View v) {
        // Only the favourite icon is handled; clicks on any other view are ignored.
        if (v.getId() == R.id.iv_coll) {
            ContentActionHelper.onFavoriteClicked(adapter2, v, commonBean,
                    listView, getHostActivity(), commonBean.mRequestType);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        CommonBean data = adapter2.getItem(pos);
        // A position with no item does nothing.
        if (data == null)
            return;
        PlayManager.getInstance().openPictureStory(getActivity(), data,commonBean, adapter2.getItems(), pos);
    }

    @Override
    protected String getTitle() {
        // The fixed fallback title is used when there is no category bean.
        if (this.commonBean == null)
            return "未知分类";
        return this.commonBean.mName;
    }

    @Override
    protected boolean hasLocalData() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.common_listview_fragment_book_list;
    }
}
