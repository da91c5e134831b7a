/*
 * Generic ListView adapter base that keeps its rows in a DuoList and offers add, insert, remove,
 * replace and clear operations on it, leaving only getView to subclasses. An optional Filter is
 * applied to incoming items by filterList and filterItem, so rejected items never enter the list.
 * Methods that replace, append or clear call refresh to redraw, while the insert and remove
 * methods change the list without redrawing, leaving refresh to the caller. The layout inflater is
 * built lazily from the given context, or from the application context when none was passed.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.DuoList;
import frame.base.core.callback.Filter;

import java.util.List;

public abstract class DuoListAdapter<T> extends BaseAdapter {
  private LayoutInflater inflater;
  protected Context context;


  /**
   * Null until first filled; getCount and getItem treat null as empty, and getItems creates an
   * empty list on demand.
   */
  protected DuoList<T> items;
  protected View.OnClickListener itemClickListener;

  private Filter<T> filter;
  protected ItemBinder<T> itemBinder;
  protected ListView listView;
  public int selectedPosition;

  public interface ItemBinder<T> {
    void bindView(View convertView, T item);
  }

  public DuoListAdapter(Context context) {
    this.context = context;
  }

  public void setItemBinder(ItemBinder<T> binder) {
    this.itemBinder = binder;
  }

  public void setFilter(Filter<T> filter) {
    this.filter = filter;
  }

  public final boolean removeItem(int index) {
    if (items == null || index < 0 || index >= items.size()) {
      return false;
    }
    items.remove(index);
    return true;
  }

  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  public void refresh() {
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Out-of-range positions give null instead of throwing, so subclasses must handle a null item.
   */
  @Override public T getItem(int position) {
    return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override abstract public View getView(int position, View convertView, ViewGroup parent);

  public void setOnItemClickListener(View.OnClickListener listener) {
    itemClickListener = listener;
  }

  public final boolean removeItemInclusive(int index) {
    // The check rejects index == size, so items.remove(size) is never reached.
    if (items == null || index < 0 || index >= items.size()) {
      return false;
    }
    items.remove(index);
    return true;
  }

  /**
   * The incoming list is copied through filterList, so later changes to the caller's list do not
   * reach the adapter, and a null list becomes an empty one.
   */
  public void setItems(DuoList<T> items) {
    this.items = filterList(items);
    if (this.items != null) {
      onDataPositionChanged(this.items.size());
    }
    refresh();
  }

  /**
   * Empty hook called with the new size whenever setItems or replaceItems installs a list;
   * subclasses may override it.
   */
  public void onDataPositionChanged(int size) {

  }

  /**
   * Removes only the first element the condition accepts and reports whether one was found; the
   * list is not redrawn.
   */
  public final boolean removeItems(Filter<T> cond) {
    if (items == null) {
      return false;
    }
    for (int i = 0; i < items.size(); i++) {
      if (cond.accept(items.get(i))) {
        items.remove(i);
        return true;
      }
    }
    return false;
  }
  public final boolean removeElement (T obj) {
    if (items != null) {
      return items.remove(obj);
    }
    return true;
  }

  public final boolean containsItem (T obj) {
    if (items == null) {
      return false;
    }
    return items.contains(obj);
  }
  public final void removeAllItems (DuoList<T> list) {
    if (null == items) {
      return;
    }
    items.removeAll(list);
  }
  public final void setItemsArray(final T[] items) {
    if (null == items) {
      return;
    }
    setItems(toDuoList(items));
  }

  public final ListView getListView() {
    return listView;
  }

  /**
   * Returns the item when no filter is set or the filter accepts it, otherwise null, which callers
   * take as rejection; with no filter a null item is therefore dropped as well.
   */
  private T filterItem(T item) {
    if (filter == null || filter.accept(item)) {
      return item;
    }
    return null;
  }
  public void insertItem(T item, int position) {
    T t = filterItem(item);
    if (t == null) {
      return;
    }
    if (this.items == null) {
      this.items = new DuoList<>();
    }
    // With 3 items, position 3 inserts at the end through add(3, item), while -1 or 7 append with
    // add(item).
    if (position < 0 || position > this.items.size()) {
      this.items.add(item);
    } else {
      this.items.add(position, item);
    }
  }
  /**
   * A filtered copy is adopted as-is when the adapter holds no list, otherwise appended, and the
   * list is then redrawn.
   */
  public void appendItems(DuoList<T> items) {
    DuoList<T> itemlst = filterList(items);
    if (itemlst == null) {
      return;
    }
    if (this.items == null) {
      this.items = itemlst;
    } else {
      this.items.addAll(itemlst);
    }
    refresh();
  }

  public final DuoList<T> getItems() {
    if (items == null) {
      items = new DuoList<T>();
    }
    return items;
  }

  private DuoList<T> toDuoList(T[] items) {
    DuoList<T> mitems = new DuoList<T>();
    for (T t : items) {
      mitems.add(t);
    }
    return mitems;
  }

  public LayoutInflater getInflater() {
    // Created once and cached, so it keeps the context in force at the first call.
    if (inflater == null) {
      if (context != null) {
        inflater = LayoutInflater.from(context);
      } else {
        inflater = LayoutInflater.from(App.getContext());
      }
    }
    return inflater;
  }

  /**
   * Same bounds rule as insertItem: positions outside 0..size append through appendList; the list
   * is not redrawn.
   */
  public void insertItems(DuoList<T> items, int position) {
    if (this.items == null) {
      this.items = new DuoList<T>();
    }
    items = filterList(items);
    if (position < 0 || position > this.items.size()) {
      this.items.appendList(items);
    } else {
      this.items.addAll(position, items);
    }
  }

  /**
   * Always returns a new list, never null, even for null or empty input.
   */
  private DuoList<T> filterList(List<T> list) {
    DuoList<T> newList = new DuoList<>();
    if (list != null && list.size() > 0) {
      for (T t : list) {
        if (filter != null && !filter.accept(t)) {
          continue;
        }
        newList.add(t);
      }
    }
    return newList;
  }

  public void addItem(T t) {
    t = filterItem(t);
    if (t == null) {
      return;
    }
    if (this.items == null) {
      this.items = new DuoList<T>();
    }
    this.items.add(t);
    refresh();
  }

  public void addItems(T[] items) {
    if (items == null || items.length == 0)
      return;
      addAllItems(toDuoList(items));
    }

    public void addAllItems(DuoList<T> items) {
     items = filterList(items);
    if (items == null) {
      return;
    }
    if (this.items == null) {
      this.items = new DuoList<T>();
    }
    this.items.appendList(items);
    refresh();
  }

  public void clearItems() {
    if (items != null) {
      items.clear();
    }
    refresh();
  }

  public void replaceItems (List<T> list) {
    this.items = filterList(list);
    if (this.items != null) {
      onDataPositionChanged(this.items.size());
    }
    refresh();
  }

  /**
   * Also attaches this adapter to the given ListView, so the view must not be null.
   */
  public void setListView (ListView listView) {
    this.listView = listView;
    this.listView.setAdapter(this);
  }
}
