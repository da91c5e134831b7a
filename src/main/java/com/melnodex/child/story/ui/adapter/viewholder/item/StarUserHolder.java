/*
 * Inflates the star-user row layout and keeps the avatar, index, name, follow button, fans and
 * works counts, and the top and VIP marks in public fields. newInstance returns a blank holder so
 * that rows do not share views.
 */
package com.melnodex.child.story.ui.adapter.viewholder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.ItemCreator;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.widget.CircleImageView;

public class StarUserHolder implements ItemCreator {
    public CircleImageView avatar;
    public TextView indexText;

    public TextView userName, followButton;
    public TextView userFans, userWorks;
    public ImageView topMark, vipMark;

    @Override
    public ItemCreator newInstance() {
        return new StarUserHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The parent is used for layout params; the list adds the row.
        View contentView = inflater.inflate(R.layout.item_list_star_user, parent, false);

        // A helper from com.melnodex.ui.utils, not this package's ViewHolder; it is used here only
        // to look up child views.
        ViewHolder helper = new ViewHolder(contentView);
        // The avatar must be a CircleImageView in this layout, or the cast throws.
        this.avatar = (CircleImageView) helper.getView(R.id.civ_usr_avatar);
        this.indexText = (TextView) helper.getView(R.id.tv_index);

        this.userName = (TextView) helper.getView(R.id.tv_user_name);
        // The follow button is read as a TextView, so its text can be set directly by the binder.
        this.followButton = (TextView) helper.getView(R.id.tv_follow_btn);
        this.userFans = (TextView) helper.getView(R.id.tv_user_fans);
        this.userWorks = (TextView) helper.getView(R.id.tv_user_works);
        this.topMark = (ImageView) helper.getView(R.id.iv_top_mark);
        this.vipMark = (ImageView) helper.getView(R.id.iv_user_vip);
        return contentView;
    }
}
