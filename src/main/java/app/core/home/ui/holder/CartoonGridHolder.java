package app.core.home.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;

/**
 * Grid cell holder on the album line layout: cover, title, subtitle and favourite (R.id.fav_btn).
 */
public class CartoonGridHolder implements ItemCreator {

    public ImageView cover;
    public TextView title;
    public TextView subtitle;
    public ImageView favourite;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.item_list_album_line, parent, false);
        this.cover = (ImageView) contentView.findViewById(R.id.item_avater);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        this.subtitle = (TextView) contentView.findViewById(R.id.item_subtitle);
        this.favourite = (ImageView) contentView.findViewById(R.id.fav_btn);
        return contentView;
    }

    @Override
    public ItemCreator newInstance() {
        return new CartoonGridHolder();
    }
}
