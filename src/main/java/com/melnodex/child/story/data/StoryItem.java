/*
 * List-row wrapper around a CommonBean that adds per-row display and selection state. toBeans and
 * fromBeans convert between lists of rows and lists of beans, and a single static tag is shared by
 * every instance.
 */
package com.melnodex.child.story.data;

import android.text.TextUtils;

import java.util.List;

public class StoryItem {

	public String title;

	public int style;

	public int rank;

	private int level;

	public int count;

	private boolean locked;

	private boolean hidden;

	public boolean checked;

	public int position;

	public boolean pinned;

	public int offset;

	private CommonBean bean;

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public StoryItem(CommonBean bean) {
		this.bean = bean;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

	public StoryItem() {
	}

	/**
	 * Static, so setting it from any caller changes the value that every other caller sees.
	 */
	private static String globalTag;

	public static void setGlobalTag(String tag) {
		globalTag = tag;
	}

	public static String getGlobalTag() {
		return globalTag;
	}

	/**
	 * A null or empty input gives an empty DuoList with default paging state. Rows without a bean
	 * contribute null entries.
	 */
	public static DuoList<CommonBean> toBeans(List<StoryItem> items) {
		DuoList<CommonBean> beans = new DuoList<CommonBean>();
		if (items != null && items.size() > 0) {
			for (StoryItem item : items) {
				beans.add(item.getBean());
			}
		}
		return beans;
	}

	/**
	 * Each bean gets a new row that carries only the bean, so titles, ranks and flags start at
	 * their defaults.
	 */
	public static DuoList<StoryItem> fromBeans(List<CommonBean> beans) {
		DuoList<StoryItem> items = new DuoList<StoryItem>();
		if (beans != null && beans.size() > 0) {
			for (CommonBean bean : beans) {
				items.add(new StoryItem(bean));
			}
		}
		return items;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public StoryItem(CommonBean bean, String title) {
		this.bean = bean;
		this.title = title;
	}

	public StoryItem(CommonBean bean, String title, int style) {
		this.bean = bean;
		this.title = title;
		this.style = style;
	}

	public CommonBean getBean() {
		return bean;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * An empty or null explicit title falls back to the bean's mName, and to an empty string when
	 * no bean is set.
	 */
	public String getTitle() {
		if (!TextUtils.isEmpty(title)) {
			return title;
		}
		if (getBean() == null) {
			return "";
		}
		return getBean().mName;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

}
