/*
 * List adapter showing each CommonBean name beside its 1-based position in item_common_textview
 * rows. A row is inflated only when convertView is null, and its TextHolder is kept in the view
 * tag, so reused rows skip findViewById.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

public class IndexedTextAdapter extends DuoListAdapter<CommonBean> {


	public IndexedTextAdapter(Context context) {
		super(context);
	}

	public class TextHolder {
		public TextView indexView;
		public TextView contentView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = (View) getInflater().inflate(
					R.layout.item_common_textview, parent, false);
			TextHolder holder = new TextHolder();
			holder.indexView = (TextView) view.findViewById(R.id.tv_index);
			holder.contentView = (TextView) view.findViewById(R.id.content_tv);
			view.setTag(holder);
		}
		TextHolder holder = (TextHolder) view.getTag();
		// With no items the view is returned without text, so getItem is not reached.
		if (items == null || items.size() == 0) {
			return view;
		}
		CommonBean cb = getItem(position);
		holder.contentView.setText(cb.mName);
		holder.indexView.setText((position + 1) + "");
		return view;
	}
}
