/*
 * A CartoonAdapter variant that overwrites the base texts with an index and the name, and puts the
 * child count formatted by videos_pages in the subtitle.
 */
package app.cartoon.adapter;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

import app.core.home.ui.holder.CartoonItemHolder;

public class VideoIndexAdapter extends CartoonAdapter {

  public VideoIndexAdapter(Context context) {
    super(context);
  }

  @Override
  public void bind(CartoonItemHolder holder, CommonBean item, int position){
    super.bind(holder,item,position);
    // The base bind runs first, so the cover and the favourite wiring stay and only the texts
    // change.
    holder.title.setText(String.format(context.getResources().getString(R.string.book_index_title),position+1,item.mName));
    holder.subtitle.setText(String.format(context.getResources().getString(R.string.videos_pages),item.mChildNum));
  }

}
