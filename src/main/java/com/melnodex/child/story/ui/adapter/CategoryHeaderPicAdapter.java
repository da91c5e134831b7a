/*
 * Variant of CategoryHeaderAdapter that passes every constructor argument straight to the parent
 * and differs only in the row layout it returns from getLayoutRes.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

public class CategoryHeaderPicAdapter extends CategoryHeaderAdapter {

  public CategoryHeaderPicAdapter(Context context, int sourcePage, CommonBean header) {
    super(context, sourcePage, header);
  }

  public CategoryHeaderPicAdapter(Context context, int sourcePage, CommonBean header,
                                  ShowType showType) {
    super(context, sourcePage, header, showType);
  }

  @Override protected int getLayoutRes() {
    return R.layout.category_header_item_v2_pic;
  }
}
