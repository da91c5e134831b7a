/*
 * A callback that fills a holder of type T from a bean of type V at the given list position.
 */
package com.melnodex.child.story.ui.adapter.viewholder;

public interface ItemBinder<T, V> {
    void bind(T holder, V bean, int position);
}
