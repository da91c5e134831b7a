/*
 * Fills list rows for a set of audio entries: each row shows a 1-based index, the entry name and a
 * favourite icon whose state comes from FavDataMgr. getView builds a row through
 * ViewHolder.Builder with the one SimpleCategoryHolder creator made in the constructor, then takes
 * the creator back from the holder and passes it to bind. Taps on the favourite icon go to the
 * inherited itemClickListener, which can read the row position from the view tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;
import com.melnodex.child.story.ui.adapter.viewholder.ViewHolder;
import com.melnodex.child.story.ui.adapter.viewholder.item.SimpleCategoryHolder;

public class AudioSetAdapter extends DuoListAdapter<CommonBean> implements
        ItemBinder<SimpleCategoryHolder, CommonBean> {

    private SimpleCategoryHolder creator;

    public AudioSetAdapter(Context context) {
        super(context);
        creator = new SimpleCategoryHolder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder.Builder<SimpleCategoryHolder>()
                .setCreator(creator)
                .build(context, convertView, parent);
        // With no items the row is returned unbound, so getItem is not called on an empty list.
        if (items == null || items.size() == 0) {
            return viewHolder.getRootView();
        }
        CommonBean simpleCategroyBean = getItem(position);
        bind((SimpleCategoryHolder) viewHolder.getCreator(), simpleCategroyBean, position);
        return viewHolder.getRootView();
    }


    @Override
    public void bind(SimpleCategoryHolder item, CommonBean data, int position) {
        String numStr = (position + 1) + "  ";
        item.indexText.setText(numStr);
        item.title.setText(data.mName);
        item.favButton.setImageResource(FavDataMgr.getInstance().isFavorite(data) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        item.favButton.setTag(position);
        item.favButton.setOnClickListener(itemClickListener);

    }
}
