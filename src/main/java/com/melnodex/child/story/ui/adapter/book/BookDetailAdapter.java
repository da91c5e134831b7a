/*
 * Shows a list of CommonBean cover images in a pager, with one inflated ImageView per page, and
 * reports any tap on a cover through one callback. setItems replaces the list and notifies the
 * pager. Because getItemPosition returns POSITION_NONE, every page is destroyed and built again
 * after each change, so instantiateItem and destroyItem add and remove views from the container in
 * matching pairs. getItems creates an empty list when none is set, so the count is zero until data
 * arrives.
 */
package com.melnodex.child.story.ui.adapter.book;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class BookDetailAdapter extends PagerAdapter {

    private Context context;
    private List<CommonBean> items;
    private OnCoverClickListener listener;

    public BookDetailAdapter(Context context, OnCoverClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated with a null parent, so the root's layout params are not applied.
        // The layout root must be an ImageView or the cast throws.
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_book_detail, null);
        ImageLoaderManager.getInstance().display(view, getItems().get(position).mImgUrl, ImageLoaderManager.roundedOptions(0, 0));
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });
        // The returned view is also the page key, which is why isViewFromObject can compare by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed after notifyDataSetChanged.
        // Covers from a replaced list therefore always reload instead of staying stale.
        return POSITION_NONE;
    }

    public void setItems(List<CommonBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<CommonBean> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public interface OnCoverClickListener {
        void onItemClick();
    }
}
