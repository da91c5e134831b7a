/*
 * Binds CommonBean books into a BaseQuickAdapter list and marks the row whose mRid matches
 * selectedBook as selected. setSelectedBook only stores the bean, so rows show the change when
 * they are next bound, and callers must refresh the adapter themselves.
 */
package com.melnodex.child.story.ui.adapter.book;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.List;

public class BookSelectAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public CommonBean selectedBook;

    public BookSelectAdapter(int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    private boolean isSameBook(CommonBean bean) {
        // Books are matched by mRid, not by reference, so a different object for the same book
        // still matches. A null on either side means no match.
        return selectedBook != null && bean != null && selectedBook.mRid == bean.mRid;
    }

    public void setSelectedBook(CommonBean bean) {
        selectedBook = bean;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        // book_item is registered for the adapter's child-click callback.
        helper.addOnClickListener(R.id.book_item).setText(R.id.book_item_title, item.mName);
        helper.getView(R.id.book_item).setSelected(isSameBook(item));
        ImageView imageView = (ImageView) helper.getView(R.id.book_item_img);

        ImageLoaderManager.getInstance().display(imageView, item.mImgUrl, ImageLoaderManager.roundedOptions(R.drawable.default_picture, 8));
    }
}
