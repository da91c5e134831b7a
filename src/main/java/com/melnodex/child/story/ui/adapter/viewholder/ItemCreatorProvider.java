/*
 * A factory that returns a new creator of type T on each call.
 */
package com.melnodex.child.story.ui.adapter.viewholder;

public interface ItemCreatorProvider<T extends ItemCreator> {
    T newInstance();
}
