/*
 * Shows album entries as numbered lines built through the ViewHolder builder, with AlbumLineHolder
 * as the creator. getView gets or reuses the row root from the builder and passes the entry to
 * bind, which fills the cover, numbered title, favorite state, VIP mark and episode count.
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
import com.melnodex.child.story.ui.adapter.viewholder.item.AlbumLineHolder;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.Locale;

import app.home.url.UrlUtils;

public class AlbumGridAdapter extends DuoListAdapter<CommonBean> implements ItemBinder<AlbumLineHolder, CommonBean> {

    /**
     * The same AlbumLineHolder instance is handed to the builder as creator for every row.
     */
    private AlbumLineHolder holder = new AlbumLineHolder();
    public AlbumGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        ViewHolder<AlbumLineHolder> vhHolder = new ViewHolder.Builder<AlbumLineHolder>()
                .setCreator(holder)
                .build(context,convertView,parent);
        // With no data the row root is returned without binding.
        if (items == null || items.size() == 0) {
            return vhHolder.getRootView();
        }
        CommonBean bean = getItem(mPosition);
        // The position is stored on the bean here and again inside bind.
        bean.mPosition = mPosition;
        bind(vhHolder.getCreator(),bean,mPosition);
        return vhHolder.getRootView();
    }

    @Override
    public void bind(final AlbumLineHolder holder, CommonBean data, int mPosition) {
        data.mPosition = mPosition;
        ImageLoaderManager.getInstance().load4(holder.avatar, UrlUtils.joinUrl(data.cdnhost, data.mImgUrl));
        // Titles are one-based: the entry at position 0 reads "1. name".
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", mPosition + 1, data.mName));
        // The favorite icon reflects FavDataMgr's state at bind time; a change shows only after
        // the row is bound again.
        holder.favButton.setImageResource(FavDataMgr.getInstance().isFavorite(data) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        // The button's tag is the position, which the shared itemClickListener reads back on
        // click.
        holder.favButton.setTag(mPosition);
        holder.favButton.setOnClickListener(this.itemClickListener);
        holder.vipMark.setVisibility(data.isVip ? View.VISIBLE : View.GONE);
        // Subtitle reads "共N集" with N the child count.
        holder.subtitle.setText("共"+data.mChildNum+ "集");

    }
}
