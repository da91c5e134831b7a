/*
 * A CartoonAdapter variant that, after the base bind, replaces the title with an index and the
 * name and the subtitle with the child count formatted as pages.
 */
package app.book.adapter;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

import app.cartoon.adapter.CartoonAdapter;
import app.core.home.ui.holder.CartoonItemHolder;

public class BookIndexAdapter extends CartoonAdapter {



    public BookIndexAdapter(Context context) {
        super(context);

    }

    @Override
    public void bind(CartoonItemHolder holder, CommonBean item, int position){
        super.bind(holder,item,position);
        // Adding 1 to position makes the first row read index 1.
        holder.title.setText(String.format(context.getResources().getString(R.string.book_index_title),position+1,item.mName));
        holder.subtitle.setText(String.format(context.getResources().getString(R.string.book_pages),item.mChildNum));



    }

}
