/*
 * Builds one list row from item_list_cartoon and keeps its four child views in public fields for
 * the adapter to fill. newInstance gives each row its own holder, so those fields are never shared
 * between rows.
 */
package app.core.home.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;

/**
 * List row holder with cover, title, subtitle and favourite button (R.id.iv_coll).
 */
public class CartoonItemHolder implements ItemCreator {

    public ImageView cover;
    public TextView title;
    public TextView subtitle;
    public ImageView favourite;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false because the adapter, not the inflater, adds the row to parent;
        // parent only supplies the layout params.
        View contentView = inflater.inflate(R.layout.item_list_cartoon, parent, false);
        this.cover = (ImageView) contentView.findViewById(R.id.item_cover);
        this.title = (TextView) contentView.findViewById(R.id.item_title);
        this.subtitle = (TextView) contentView.findViewById(R.id.item_subtitle);
        this.favourite = (ImageView) contentView.findViewById(R.id.iv_coll);
        return contentView;
    }

    @Override
    public ItemCreator newInstance() {
        return new CartoonItemHolder();
    }
}
