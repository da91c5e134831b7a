/*
 * Layout styles, each mapped to a fixed integer code that getStyle returns.
 */
package com.melnodex.child.story.data;

public enum ViewStyle {
	CARTOON(2), WATERFALLS_FLOW(3), COMPLEX(4), FEATURED(5);

	private int mStyle = 0;

	private ViewStyle(int style) {
		mStyle = style;
	}

	public int getStyle() {
		return mStyle;
	}
}
