/*
 * A list adapter that fills AlbumLineHolder rows with a numbered title, an episode count, an
 * avatar image and a favourite toggle. getView builds or reuses the view through
 * ViewHolder.Builder with the template creator. It skips binding when there are no items and
 * otherwise calls bind for the position.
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
import com.melnodex.child.story.ui.adapter.viewholder.item.AlbumLineHolder;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.Locale;

import app.home.url.UrlUtils;

public class CartoonGridAdapter extends DuoListAdapter<CommonBean> implements ItemBinder<AlbumLineHolder,CommonBean> {

    private AlbumLineHolder holderTemplate=new AlbumLineHolder();

    public CartoonGridAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        final ViewHolder<AlbumLineHolder> viewHolder = new ViewHolder.Builder<AlbumLineHolder>()
                .setCreator(holderTemplate)
                .build(context, convertView, parent);

        if (items == null || items.size() == 0) {
            return viewHolder.getRootView();
        }
        final CommonBean item = getItem(mPosition);
        // mPosition is set here and again in bind, so beans bound by either path carry their row
        // index.
        item.mPosition=mPosition;
        AlbumLineHolder holder = viewHolder.getCreator();
        bind(holder,item,mPosition);


        return viewHolder.getRootView();
    }

    @Override
    public  void   bind(AlbumLineHolder holder, CommonBean item, int position){
        item.mPosition = position;
        ImageLoaderManager.getInstance().load4(holder.avatar, UrlUtils.joinUrl(item.cdnhost, item.mImgUrl));
        // Numbering is 1-based, so position 0 reads "1. name".
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, item.mName));
        holder.favButton.setImageResource(FavDataMgr.getInstance().isFavorite(item) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);

        // Tagging with the position lets the shared itemClickListener find the row of the tapped
        // favourite button.
        holder.favButton.setTag(position);
        holder.favButton.setOnClickListener(itemClickListener);
        // Shows the child count inside a fixed Chinese episode-count phrase.
        holder.subtitle.setText("共"+item.mChildNum+"集");
    }
}
