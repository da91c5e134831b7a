/*
 * Binds a plain numbered list of history audio rows, each with a 1-based index and the item's
 * title. In select mode the checkbox takes the index's place, and outside it the index is shown.
 * Each bind also writes the row position back into the bean's mPosition, so the shared data object
 * carries the current list order.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;

import java.util.Locale;

@Deprecated
public class AudioHisAdapter extends BaseAudioAdapter<AudioHisAdapter.AudioHisHolder> {



    public AudioHisAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioHisHolder holder, int mPosition) {
        StoryItem storyItem = getItem(mPosition);
        CommonBean bean = storyItem.getBean();
        bindItemClick(holder.itemView, mPosition);

        // The bean is changed here, so its mPosition follows the adapter position of its most
        // recent bind.
        bean.mPosition = mPosition;
        // The index is 1-based and formatted with the default locale, so position 0 shows 1.
        holder.indexView.setText(String.format(Locale.getDefault(), "%d", mPosition + 1));
        holder.titleView.setText(storyItem.getTitle());

        updateSelectState(holder, mPosition);

    }


    @NonNull
    @Override
    public AudioHisHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(context).inflate(R.layout.item_audio_his, parent, false);

        return new AudioHisHolder(header);
    }

    @Override
    protected void updateSelectState(AudioHisHolder holder, int position) {
        StoryItem item = getItem(position);
        if (selectMode) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(item.pinned ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            // INVISIBLE rather than GONE keeps the index's space reserved, so the title does not
            // shift when the checkbox swaps in.
            holder.indexView.setVisibility(View.INVISIBLE);
        } else {
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.indexView.setVisibility(View.VISIBLE);
        }
    }

    class AudioHisHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public ImageView playingIcon;
        public ImageView playButton;

        public AudioHisHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_index);
            titleView = itemView.findViewById(R.id.item_title);
            playingIcon = itemView.findViewById(R.id.icon_playing);
            playButton = itemView.findViewById(R.id.iv_play);
        }
    }
}
