/*
 * Null-tolerant helpers over java.util.List, where a null or empty list short-circuits to null, -1
 * or no action. A null filter accepts every element in the search and retain methods but matches
 * nothing in removeMatching, and both of those edit the given list in place.
 */
package com.melnodex.base.utils;

import frame.base.core.callback.Callback;
import frame.base.core.callback.Filter;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
	public static <T> void forEach(List<T> list, Callback<T> visitor) {
		forEach(list, visitor, true);
	}

	/**
	 * Returns null, not the list, when the list is null or empty; otherwise it keeps the accepted
	 * elements and returns the same list.
	 */
	public static <T> List<T> retain(List<T> list, Filter<T> filter) {
		if (list == null || list.size() == 0) {
			return null;
		}

		// i advances only on a keep, because remove(i) shifts the next element into slot i: for
		// [a,b,c] rejecting b, b is removed at index 1 and c is then tested at index 1.
		for (int i = 0; i < list.size();) {
			if (filter == null || filter.accept(list.get(i))) {
				++i;
				continue;
			}

			list.remove(i);
		}
		return list;
	}

	public static <T> T findFirst(List<T> lists, Filter<T> filter) {
		if (lists == null || lists.size() == 0) {
			return null;
		}

		for (T t : lists) {
			if (filter == null || filter.accept(t)) {
				return t;
			}
		}

		return null;
	}

	public static <T> int indexOf(List<T> lists, Filter<T> filter) {
		if (lists == null || lists.size() == 0) {
			return -1;
		}

		int index = 0;
		for (T t : lists) {
			if (filter == null || filter.accept(t)) {
				return index;
			}

			++index;
		}

		return -1;
	}

	/**
	 * The visitor gets each element with a null second argument; forward=false walks by index from
	 * size-1 down to 0.
	 */
	public static <T> void forEach(List<T> lists, Callback<T> visitor,
			boolean forward) {
		if (lists == null || lists.size() == 0 || visitor == null) {
			return;
		}

		if (forward) {
			for (T t : lists) {
				visitor.call(t, null);
			}
		} else {
			for (int i = lists.size() - 1; i >= 0; i--) {
				visitor.call(lists.get(i), null);
			}
		}
	}

	public static <T> boolean isEmpty(List<T> lists) {
		return lists == null || lists.size() == 0;
	}

	public static <T> void removeMatching(List<T> lists, Filter<T> filter) {
		if (lists == null || lists.size() == 0) {
			return;
		}

		for (int i = 0; i < lists.size();) {
			T t = lists.get(i);
			if (filter != null && filter.accept(t)) {
				lists.remove(i);
			} else {
				++i;
			}
		}
	}

	/**
	 * Shallow copy into a new ArrayList: elements are shared with the input, and an empty input
	 * gives an empty list.
	 */
	public static <T> List<T> copyOf(List<T> lists) {
		if (lists == null) {
			return null;
		}

		List<T> result = new ArrayList<T>();
		result.addAll(lists);
		return result;
	}
}
