/*
 * A CartoonAdapter variant whose rows show the item name as the title and the child count,
 * formatted by the book_counts string, as the subtitle. The base bind sets the cover and the
 * favourite first.
 */
package app.book.adapter;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

import app.cartoon.adapter.CartoonAdapter;
import app.core.home.ui.holder.CartoonItemHolder;

public class BookCountAdapter extends CartoonAdapter {



  public BookCountAdapter(Context context) {
    super(context);
  }

  @Override
  public void bind(CartoonItemHolder holder, CommonBean item, int position){
    super.bind(holder,item,position);
    holder.title.setText(item.mName);
    holder.subtitle.setText(String.format(context.getResources().getString(R.string.book_counts),item.mChildNum));
  }

}
