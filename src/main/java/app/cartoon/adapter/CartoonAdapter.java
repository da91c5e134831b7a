/*
 * A list adapter that binds CommonBean rows into CartoonItemHolder views through a ListView-style
 * getView. It exposes bind so subclasses can reuse it. getView gets a view and holder through
 * ViewHolder.Builder with the template creator, then calls bind for that position. Subclasses call
 * super.bind first and then overwrite the title or subtitle.
 */
package app.cartoon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.ui.adapter.DuoListAdapter;
import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;
import com.melnodex.child.story.ui.adapter.viewholder.ViewHolder;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import app.home.url.UrlUtils;
import app.core.home.ui.holder.CartoonItemHolder;

public class CartoonAdapter extends DuoListAdapter<CommonBean> implements ItemBinder<CartoonItemHolder,CommonBean> {

    /**
     * Passed as the creator to every ViewHolder.Builder; the holder that getView fills comes back
     * from viewHolder.getCreator().
     */
    private CartoonItemHolder holderTemplate=new CartoonItemHolder();

    public CartoonAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder<CartoonItemHolder> viewHolder = new ViewHolder.Builder<CartoonItemHolder>()
                .setCreator(holderTemplate)
                .build(context, convertView, parent);

        // With no items, the bare view is returned unbound, so bind never runs against an empty
        // list.
        if (items == null || items.size() == 0) {
            return viewHolder.getRootView();
        }
        final CommonBean item = getItem(position);
        CartoonItemHolder holder = viewHolder.getCreator();
        bind(holder,item,position);


        return viewHolder.getRootView();
    }

    @Override
    public void bind(CartoonItemHolder holder, CommonBean item, int position){
        // A 1-based index followed by two spaces; position 0 gives "1  ".
        String index=(position+1)+"  ";
        holder.subtitle.setText(index);
        holder.title.setText(item.mName);
        holder.favourite.setImageResource(FavDataMgr.getInstance().isFavorite(item) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);

        // The position tag lets the shared itemClickListener tell which row's favourite was
        // tapped.
        holder.favourite.setTag(position);
        holder.favourite.setOnClickListener(itemClickListener);

        // The cover URL is the item's cdnhost joined to mImgUrl, unless mImgUrl already contains
        // "http".
        ImageLoaderManager.getInstance().display(holder.cover, UrlUtils.joinUrl(item.cdnhost, item.mImgUrl),
                ImageLoaderManager.roundedOptions(R.drawable.ic_audio_rec_default));

    }
}
